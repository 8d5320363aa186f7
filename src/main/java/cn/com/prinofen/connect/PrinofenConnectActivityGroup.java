/*
 * Hosts the main tab screen: five tabs, each running a child activity, plus a title bar and unread
 * badges on the first four tabs. Status messages with new counts arrive through the autoload
 * broadcast or are restored from local storage in onResume. dispatchStatusMessage posts each one
 * as message 11 to update the badges and stores it, so a later resume can restore it. On the first
 * run, chosen by isNewSetup, the group registers itself with the application, schedules
 * GroupNavigateRunnable after 500 ms and turns on auto loading; on later runs it submits
 * LoadResourceTask instead. Activity results and the refresh menu item are passed on to the
 * current child, which must be a ConnectTabActivityItem.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.ConnectTarget;
import cn.com.prinofen.connect.model.StatusMessage;
import cn.com.prinofen.connect.ui.PrinofenConnectTabActivity;

import java.util.HashMap;
import java.util.Map;

public class PrinofenConnectActivityGroup extends PrinofenConnectTabActivity
		implements Handler.Callback, View.OnClickListener {
	TabHost tabHost;
	/**
	 * Maps a tab index, keyed as Byte, to its unpressed icon; selectTab looks it up with
	 * currentTab, which is also a Byte, so the keys match.
	 */
	private static Map tabIconMap;
	private TabWidget tabWidget;
	private StatusMessageReceiver statusReceiver;
	/**
	 * Index of the highlighted tab, starting at 0 to match the first selectTab call.
	 */
	Byte currentTab = Byte.valueOf((byte) 0);
	PrinofenConnectApplication app;
	private ImageButton titleRightButton;
	/**
	 * Read by reloadTarget and by dialog 99, so it must be set before either runs.
	 */
	ConnectTarget updateInfo = null;
	Handler handler = new Handler(this);
	Runnable delayedTask = new GroupNavigateRunnable(this);
	static {
		tabIconMap = new HashMap();
		tabIconMap.put(Byte.valueOf((byte) 0), R.drawable.icon_tab_home_m);
		tabIconMap.put(Byte.valueOf((byte) 1), R.drawable.icon_tab_at_m);
		tabIconMap.put(Byte.valueOf((byte) 2), R.drawable.icon_tab_comment_m);
		tabIconMap.put(Byte.valueOf((byte) 3), R.drawable.icon_tab_msg_m);
		tabIconMap.put(Byte.valueOf((byte) 4), R.drawable.icon_tab_more_m);

	}

	// Starts loading the update package as a resource. It is not registered in the store, whose
	// one ConnectResource slot is the start page.
	static void downloadUpgrade(PrinofenConnectApplication app, ConnectTarget updateInfo) {
		ConnectResource resource = new ConnectResource(updateInfo.getDownloadUri().toString(),
				ConnectResource.TYPE_OTHER);
		app.getResourceManager().requestDownload(resource);
	}

	// Registers the new start page and starts loading it, so the next splash shows it.
	final void reloadTarget() {
		ConnectResource resource = new ConnectResource(updateInfo.getStartPageUrl(), ConnectResource.TYPE_START);
		app.getResourceManager().requestDownload(resource);
		app.getLocalDataManager().saveItem(resource);
	}

	/**
	 * The previous tab's icon is reset using currentTab before it is overwritten at the end, so
	 * selecting the same tab resets and then presses the same icon.
	 */
	public final void selectTab(int index) {
		View previousTab = this.tabWidget.getChildAt(currentTab.byteValue());
		((ImageView) previousTab.findViewById(R.id.tab_img))
				.setImageResource(((Integer) tabIconMap.get(currentTab))
						.intValue());
		View selectedTab = this.tabWidget.getChildAt(index);
		ImageView tabIcon = (ImageView) selectedTab
				.findViewById(R.id.tab_img);
		TextView titleView = (TextView) findViewById(R.id.titleText);
		switch (index) {
		case 0:
			tabIcon.setImageResource(R.drawable.icon_tab_home_press);
			titleView.setText(R.string.info);
			this.tabHost.setCurrentTab(0);
			break;
		case 1:
			tabIcon.setImageResource(R.drawable.icon_tab_at_press);
			titleView.setText(R.string.mysefl);
			this.tabHost.setCurrentTab(1);
			break;
		case 2:
			tabIcon.setImageResource(R.drawable.icon_tab_comment_press);
			titleView.setText(R.string.comment);
			this.tabHost.setCurrentTab(2);
			break;
		case 3:
			tabIcon.setImageResource(R.drawable.icon_tab_msg_press);
			titleView.setText(R.string.notify);
			this.tabHost.setCurrentTab(3);
			break;
		case 4:
			tabIcon.setImageResource(R.drawable.icon_tab_more_press);
			titleView.setText(R.string.more);
			this.tabHost.setCurrentTab(4);
			break;
		default:
			break;
		}

		// The int is narrowed to a byte; tab indexes 0 to 4 fit without change.
		this.currentTab = Integer.valueOf(index).byteValue();
	}

	/**
	 * Badge text is capped: 7 shows 7, 150 shows n, and zero or a negative count hides the badge.
	 */
	public final void setUnreadCount(int index, int count) {
		TextView countView = (TextView) this.tabWidget.getChildAt(index)
				.findViewById(R.id.new_msg_count);
		if (count > 0) {
			countView.setVisibility(View.VISIBLE);
			if (count > 99)
				countView.setText("n");
			else
				countView.setText("" + count);

		} else {
			countView.setText("0");
			countView.setVisibility(View.GONE);
		}
	}

	/**
	 * Posting to the handler moves the badge update onto the handler's thread, and saving the
	 * message lets onResume show the counts again later.
	 */
	public final void dispatchStatusMessage(StatusMessage message) {
		Message msg = handler.obtainMessage(11, message);
		handler.sendMessage(msg);
		app.getLocalDataManager().saveItem(message);
	}

	/**
	 * Message 11 fills the badges for tabs 0 to 3 from one status message; the more tab gets none.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	public boolean handleMessage(Message message) {

		switch (message.what) {
		case 11:
			if (message.obj instanceof StatusMessage) {
				StatusMessage statusMessage = (StatusMessage) message.obj;
				this.setUnreadCount(0, statusMessage.getNewFeedCount());
				this.setUnreadCount(1, statusMessage.getNewAtCount());
				this.setUnreadCount(2, statusMessage.getNewCommentCount());
				this.setUnreadCount(3, statusMessage.getNewFriendInviteCount());
			}
			break;
		}

		return false;
	}

	/**
	 * Results go to the current child instead of this activity, so each tab's screen receives the
	 * results of the screens it started.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((ConnectTabActivityItem) this.getLocalActivityManager()
				.getCurrentActivity()).dispatchActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlerightButton:
			Intent intent = new Intent(getLocalActivityManager()
					.getCurrentActivity(), PublishActivity.class);
			// The publish screen is started from the current child activity with request code 5.
			getLocalActivityManager().getCurrentActivity()
					.startActivityForResult(intent, 5);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		// The content view must be set before getTabHost, and tabs are added in order 0 to 4 so
		// their positions match the indexes in tabIconMap and selectTab.
		setContentView(R.layout.fetionconnect_top_tab);

		tabHost = this.getTabHost();
		tabWidget = tabHost.getTabWidget();

		addTab(R.drawable.icon_tab_home_m, FriendsFeedListActivity.class, 0);
		addTab(R.drawable.icon_tab_at_m, MentionsMeListActivity.class, 1);
		addTab(R.drawable.icon_tab_comment_m,
				MyselfCommentsListActivity.class, 2);
		addTab(R.drawable.icon_tab_msg_m, NoticeActivity.class, 3);
		addTab(R.drawable.icon_tab_more_m, MoreActivity.class, 4);
		this.tabHost.setOnTabChangedListener(new TabChangeListener(this));
		// Only the first four tabs get their own click listeners; the more tab uses the default
		// tab switching.
		tabWidget.getChildAt(0).setOnClickListener(new HomeTabListener(this));
		tabWidget.getChildAt(1).setOnClickListener(new MentionsTabListener(this));
		tabWidget.getChildAt(2).setOnClickListener(
				new CommentsTabListener(this));
		tabWidget.getChildAt(3).setOnClickListener(
				new NoticeTabListener(this));
		titleRightButton = (ImageButton) findViewById(R.id.titlerightButton);
		titleRightButton.setOnClickListener(this);
		this.selectTab(0);

		this.app = (PrinofenConnectApplication) this.getApplication();
		// The first-run branch marks setup done so later launches take the other branch.
		if (!app.isNewSetup()) {

			app.markNewSetup();
			app.setActivityGroup(this);
			this.handler.postDelayed(delayedTask, 500L);

			// The saved timer setting and the scheduled auto load interval use the same value, 2.
			app.saveTimerSetting("2");
			app.scheduleAutoLoad(2);
			app.enableAutoLoadNews();
			app.setAutoLoadNews(true);

		} else {
			app.submitTask(new LoadResourceTask(this));
		}
		IntentFilter filter = new IntentFilter(
				"cn.com.prinofen.connect.autoload");
		this.statusReceiver = new StatusMessageReceiver(this);
		// Registered for the whole lifetime of the activity and unregistered in onDestroy.
		registerReceiver(this.statusReceiver, filter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialog 99 shows the change log from updateInfo, with upgrade and postpone buttons.
		if (id == 99) {

			LinearLayout logContainer = (LinearLayout) View.inflate(this,
					R.layout.change_log, null);
			TextView logView = (TextView) logContainer
					.findViewById(R.id.changelog);
			logView.setText(updateInfo.getChangeLog());
			return new AlertDialog.Builder(this)
					.setTitle("有新版本可用，请升级").setView(logContainer)
					.setPositiveButton("现在升级", new UpgradeClickListener(this))
					.setNegativeButton("下次再说", new GroupDialogListener(this))
					.create();

		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_group, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(statusReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_top:
			((ConnectTabActivityItem) this.getLocalActivityManager()
					.getCurrentActivity()).refresh();
			break;
		case R.id.menu_publish_new:
			Intent i = new Intent();
			i.setClass(this, PublishActivity.class);
			startActivity(i);
			break;
		// Logout clears the session and returns to the login screen, closing this group.
		case R.id.menu_logout:
			this.app.logout();

			Intent intent = new Intent();
			intent.setClass(this, ConnectLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_exit:

			((PrinofenConnectApplication) getApplication()).showExitDialog(this);
			break;

		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.app.pause();
	}

	/**
	 * After resuming, a stored status message is shown again only when it reports new items.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.app.resume();

		// 恢复状态信息
		StatusMessage statusMessage = (StatusMessage) this.app.getLocalDataManager().createItem(
				StatusMessage.class);
		if (statusMessage != null && statusMessage.hasNew()) {
			this.dispatchStatusMessage(statusMessage);
		}
	}

	/**
	 * Receives autoload broadcasts and forwards their status message to the group; the activity
	 * reference is fixed when the receiver is created.
	 */
	public static class StatusMessageReceiver extends BroadcastReceiver {

		private PrinofenConnectActivityGroup activity;

		public StatusMessageReceiver(PrinofenConnectActivityGroup activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a StatusMessage parcel under the StatusMessageService key; only messages
			// with new items are dispatched.
			StatusMessage message = intent.getParcelableExtra("StatusMessageService");
			if (message.hasNew()) {
				activity.dispatchStatusMessage(message);
			}

		}

	}

}
