/*
 * Lets the user tick friends in a list and hands the ticked friends back to the screen that opened
 * it. initViews wires the list to a FriendSelectorAdapter, which also listens for header refresh
 * and scroll, then starts a pull refresh to load the friends. Each tap flips that row's checkbox
 * and keeps the adapter's selected list in step. The right title button returns that list as the
 * result and finishes. The adapter's observer is registered only between onResume and onPause.
 */
package cn.com.prinofen.connect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.prinofen.connect.adapter.ViewHolder;
import cn.com.prinofen.connect.adapter.FriendSelectorAdapter;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.ItemClickListener;

import com.mobclick.android.MobclickAgent;

public class FriendSelectorActivity extends BtnTemplateActivity implements
		View.OnClickListener, ItemClickListener {

	private ConnectListView listView;
	private FriendSelectorAdapter adapter = null;

	@Override
	public final void onDataChanged(int what) {
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fetionconnect_list;
	}

	@Override
	protected final void initViews() {
		// 添加友盟统计代码
		MobclickAgent.onEvent(this, "feed_handler", "mentions_friends");
		setTitleText("选择@的好友");
		setRightButtonListener(this);
		listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
		adapter = new FriendSelectorAdapter(this);
		listView.setAdapter(adapter);
		listView.setHeaderRefreshListener(adapter);
		listView.setScrollStateListener(adapter);
		listView.setItemClickListener(this);
		listView.startHeaderPullRefresh();
		// Multiple choice lets several rows stay checked at once, which the selection list below
		// depends on.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.setRightButtonImage(R.drawable.btn_enter_seletor);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlerightButton) {
			// 将选择的好友返回给调用界面
			Intent intent = new Intent();
			intent.setAction("add");
			// The caller must read the list under this extra key; the intent also carries the
			// action "add".
			intent.putParcelableArrayListExtra("FriendSelectorActivity",
					adapter.getSelected());
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	public final void onItemClick(View view, int position) {
		// The tag must be the ViewHolder the adapter attached to the row. The state after toggle
		// decides between add and remove, so the selected list always matches the checkboxes on
		// screen.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.checkBox.toggle();
		if (holder.checkBox.isChecked()) {
			adapter.getSelected().add(
					(Friend) adapter.getItem(position));
			
		} else {
			adapter.getSelected().remove(
					(Friend) adapter.getItem(position));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.unregisterObserver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.registerObserver();
	}
}
