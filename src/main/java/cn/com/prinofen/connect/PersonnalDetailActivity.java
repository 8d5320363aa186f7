/*
 * Displays one user's profile, taking the user id from the last path segment of the launching
 * Intent's data Uri. initViews binds the views and puts the screen in a loading state: progress
 * bar shown, refresh button hidden, action buttons disabled and a default head image. It then
 * starts three load tasks, and the static onTaskFinished restores the refresh button once the
 * count it is given reaches 3. The refresh button resets finishedLoads and starts fresh task
 * instances. A portrait that arrives later is reported through onDataChanged and drawn by message
 * 1 on the Handler created in onCreate. The setting button edits the user's own profile or asks to
 * add or delete a friend, and the other buttons open feed, friend and service lists for the same
 * user id.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.UserInfo;
import cn.com.prinofen.connect.util.BitmapHelper;

/**
 * 
 * 个人详情
 * */

public class PersonnalDetailActivity extends BtnTemplateActivity implements
		Handler.Callback, View.OnClickListener {

	private final static String TAG = "PersonnalDetailActivity";
	private Handler handler;

	String userId;
	UserInfo userInfo;
	String userName = null;

	ImageButton middleButton;
	ProgressBar progressBar;
	PrinofenConnectApplication application;

	ImageView iconView;
	TextView nameView;
	TextView prinofenIdView;
	TextView infoView;
	TextView newInfoView;
	Button feedButton;
	Button closeFriendsButton;
	Button badgesButton;
	Button settingButton;

	private Bitmap defaultIcon;

	/**
	 * Completed-load counter for the current round; the refresh button sets it back to 0 before
	 * restarting the three tasks.
	 */
	int finishedLoads = 0;

	/**
	 * Read by the setting button to choose between the add and delete confirmations; it starts
	 * false, so the add dialog is the default.
	 */
	boolean isFriend = false;
	private Drawable editDrawable = null;
	Drawable delDrawable = null;
	Drawable addDrawable = null;

	/**
	 * Task instances for the first load round only; the refresh button builds new instances
	 * instead of reusing these fields.
	 */
	private UserInfoLoadTask userInfoTask = new UserInfoLoadTask(this);
	private PersonalFeedTask feedsTask = new PersonalFeedTask(this);
	private PersonalStatusTask friendsTask = new PersonalStatusTask(this);

	// 根据好友关系更新设置按钮
	static void updateFriendButton(PersonnalDetailActivity activity, Boolean isFriend) {
		// Three cases: a friend gets the delete icon and label, any other user who is not the
		// logged-in one gets the add icon and label, and the logged-in user's own profile takes
		// the last branch. The drawables come from initViews, which must have run first.
		if (isFriend) {
			activity.settingButton.setCompoundDrawablesWithIntrinsicBounds(
					activity.delDrawable, null, null, null);
			activity.settingButton.setText("删除好友");
		} else if (!activity.userId.equals(activity.application.getLoginInfo().getUserId())) {
			activity.settingButton.setCompoundDrawablesWithIntrinsicBounds(
					activity.addDrawable, null, null, null);
			activity.settingButton.setText("加为好友");
		} else {
			activity.settingButton.setBackgroundDrawable(null);
			activity.settingButton.setCompoundDrawables(null, null, null, null);
			activity.settingButton.setVisibility(View.GONE);
		}
		activity.settingButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds an OK/Cancel dialog. deleteFriend and this activity are handed to
	 * PersonalDetailDialogListener for the OK button, and cancel goes to
	 * PersonalDetailDismissListener.
	 */
	private void showConfirmDialog(String message, final boolean deleteFriend) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setMessage(message);
		dialog.setTitle("提示")
				.setPositiveButton("确定",
						new PersonalDetailDialogListener(this, deleteFriend));

		dialog.setNegativeButton("取消", new PersonalDetailDismissListener(this));

		dialog.create().show();

	}

	// 三个加载任务都完成后恢复刷新按钮
	static void onTaskFinished(PersonnalDetailActivity activity, int finishedCount) {
		// Exact match: counts 1 and 2 leave the progress bar spinning, and 3 swaps it back for the
		// refresh button.
		if (finishedCount == 3) {
			activity.middleButton.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onDataChanged(int resourceId) {

		// Resources are identified by the hash code of their key, so only a change whose id equals
		// the portrait's hash is relevant. The bitmap is not set here. The id is posted as message
		// 1 so the ImageView is updated on the thread that owns the handler, which onCreate
		// creates on the main thread.
		if (userInfo != null && userInfo.getPortrait() != null
				&& userInfo.getPortrait().hashCode() == resourceId) {

			handler.obtainMessage(1, resourceId).sendToTarget();

		}
	}

	@Override
	public final int getLayoutId() {
		return R.layout.personnal_detail;
	}

	@Override
	protected final void initViews() {
		application = (PrinofenConnectApplication) getApplication();

		this.userId = getIntent().getData().getLastPathSegment();

		// Forwarded to the feed list only when the profile belongs to someone else.
		this.userName = getIntent().getStringExtra("userName");
		getTitleView().setText("个人详情");
		iconView = (ImageView) findViewById(R.id.detail_icon);
		nameView = (TextView) findViewById(R.id.detail_name);
		prinofenIdView = (TextView) findViewById(R.id.detail_fetionid);
		feedButton = (Button) findViewById(R.id.detail_feed);
		closeFriendsButton = (Button) findViewById(R.id.detail_closefriends);
		badgesButton = (Button) findViewById(R.id.detail_badges);
		settingButton = (Button) findViewById(R.id.detail_setting);
		infoView = (TextView) findViewById(R.id.detail_info);
		newInfoView = (TextView) findViewById(R.id.detail_newinfo);
		middleButton = (ImageButton) findViewById(R.id.titlemiddleButton);
		progressBar = (ProgressBar) findViewById(R.id.title_progress);

		// Loaded before any task starts, because updateFriendButton swaps these drawables onto the
		// setting button.
		editDrawable = getResources().getDrawable(
				R.drawable.personal_detail_edit);
		delDrawable = getResources()
				.getDrawable(R.drawable.personal_detail_del);
		addDrawable = getResources()
				.getDrawable(R.drawable.personal_detail_add);

		// Loading state: the setting button is hidden, progress replaces the refresh button, and
		// all four action buttons are disabled.
		settingButton.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);
		middleButton.setVisibility(View.GONE);

		prinofenIdView.setText("飞信号： ");
		feedButton.setText("动态\n");
		closeFriendsButton.setText("好友\n");
		badgesButton.setText("服务\n");

		settingButton.setEnabled(false);
		feedButton.setEnabled(false);
		closeFriendsButton.setEnabled(false);
		badgesButton.setEnabled(false);

		defaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.male_head);
		iconView.setImageBitmap(defaultIcon);

		settingButton.setOnClickListener(this);
		feedButton.setOnClickListener(this);
		closeFriendsButton.setOnClickListener(this);
		badgesButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		// First round of loads; the refresh button repeats the same three kinds of task with new
		// instances.
		runTask(friendsTask);
		runTask(userInfoTask);
		runTask(feedsTask);

	}

	/**
	 * Wraps the toast's default view in a new horizontal LinearLayout before showing it; the text
	 * and the short duration are unchanged.
	 */
	public final void showToast(String textContent) {
		Toast toast = Toast.makeText(this, textContent, Toast.LENGTH_SHORT);

		// 获取系统布局的提示内容
		View view = toast.getView();
		// 由于我们想要提示内容水平排列，因此这里需要创建新的线性布局
		LinearLayout myView = new LinearLayout(this);
		myView.setOrientation(LinearLayout.HORIZONTAL); // 水平排列
		myView.addView(view);
		// 将自定义布局的线性布局容器添加到toast中
		toast.setView(myView);

		toast.show();

	}

	@Override
	public final PrinofenConnectApplication getPrinofenApp() {
		return (PrinofenConnectApplication) getApplication();
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Only message 1 (portrait ready) is handled. A failed bitmap load is only logged, and the
		// default head image stays. Returning false lets the Handler also run its own
		// handleMessage.
		switch (msg.what) {

		case 1:
			if (iconView != null) {
				try {
					iconView.setImageBitmap(application.getResourceManager().loadBitmap(
									userInfo.getPortrait()));
				} catch (PrinofenException e) {
					Log.d(TAG, e.getMessage());
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
				}
			}
			break;
		}
		return false;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.detail_setting: { // 编辑
			// Comparing with the logged-in user's id decides between editing one's own information
			// and sending a friend request.
			if (userId.equals(application.getLoginInfo().getUserId())) {

				Intent it = new Intent();
				it.setClass(this, SetInformationActivity.class);
				startActivity(it);
			} // 加好友，删除好友
			else {
				// 加好友

				if (!isFriend) {
					// isFriend is passed as deleteFriend, so it is false here and true in the
					// delete branch below.
					showConfirmDialog("确定要加为好友吗?", isFriend);

				}
				// 删除好友
				else {
					showConfirmDialog("确定要删除该好友吗?", isFriend); // 弹出对话框

				}
			}
			break;
		}
		// 进入个人动态
		case R.id.detail_feed: {
			Intent it = new Intent();
			it.putExtra("userId", userId);
			if (!userId.equals(application.getLoginInfo().getUserId())) {
				it.putExtra("userName", userName);
			}
			it.setClass(this, UserFeedsListActivity.class);
			startActivity(it);
			break;
		}

		case R.id.detail_closefriends: {
			Intent it = new Intent();

			it.putExtra("userId", userId);
			it.setClass(this, FriendsListActivity.class);
			startActivity(it);

			break;
		}
		case R.id.detail_badges: {
			Intent it = new Intent();
			it.putExtra("userId", userId);
			it.setClass(this, BadgesActivity.class);
			startActivity(it);
			break;

		}

		case R.id.titlemiddleButton: {

			// Starting a new round: the counter goes back to 0 and the title bar switches to
			// progress before the new tasks are started.
			finishedLoads = 0;

			// 显示进度条

			middleButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
            // 更新获取信息
            runTask(new PersonalStatusTask(this));
            runTask(new UserInfoLoadTask(this));
            runTask(new PersonalFeedTask(this));
			break;
		}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here with this activity as callback; onDataChanged and handleMessage depend on
		// it.
		handler = new Handler(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_feed_detail, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent it = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_feeddetail_myhost:
			
			Uri uri = Uri.withAppendedPath(Uri.parse("prinofen://cn.com.prinofen.connect/user/"), application.getLoginInfo().getUserId());
			Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);
			profileIntent.setData(uri);
			startActivity(profileIntent);
			
			break;
		  case R.id.menu_feeddetail_back:
			  it.setClass(this, PrinofenConnectActivityGroup.class);
			  // If the group is already in the task, the activities above it are finished and it
			  // comes to the front instead of a new copy being stacked.
			  it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			  startActivity(it);
			  break;

		default:
			break;
		}
		return true;
	}

}
