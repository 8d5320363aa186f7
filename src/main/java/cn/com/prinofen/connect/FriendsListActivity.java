/*
 * Lists a user's friends and opens a tapped friend's profile through a view intent. The user id
 * comes from the "userId" intent extra and falls back to the logged-in user's id from the
 * application. initViews wires the FriendsListAdapter as the header-refresh and scroll listener,
 * then starts a pull refresh to load it. The adapter observes data only between onResume and
 * onPause.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.com.prinofen.connect.adapter.FriendsListAdapter;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.Friend;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.ItemClickListener;

import com.mobclick.android.MobclickAgent;

/**
 * 个人好友列表界面
 */
public class FriendsListActivity extends BtnTemplateActivity implements
		ItemClickListener {
	private ConnectListView listView;
	private FriendsListAdapter adapter;
	private PrinofenConnectApplication app;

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
		MobclickAgent.onEvent(this, "other", "friend_list");
		getTitleView().setText("好友");
		listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
		// 得到Intent传过来的userId
		String userId = getIntent().getStringExtra("userId");
		// A missing extra means the logged-in user's own friends are shown.
		if (userId != null) {
			adapter = new FriendsListAdapter(this, userId);
		} else {
			adapter = new FriendsListAdapter(this, app.getLoginInfo()
					.getUserId());
		}
		listView.setAdapter(adapter);
		listView.setHeaderRefreshListener(adapter);
		listView.setScrollStateListener(adapter);
		listView.setItemClickListener(this);
		listView.startHeaderPullRefresh();
	}

	/**
	 * 得到Application实例
	 */
	@Override
	public final PrinofenConnectApplication getPrinofenApp() {
		return (PrinofenConnectApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (PrinofenConnectApplication) getApplication();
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

	@Override
	public final void onItemClick(View view, int position) {
		Object obj = adapter.getItem(position);
		// A null item makes the tap do nothing.
		if (obj != null) {
			Friend friend = (Friend) obj;
			String userName = friend.getNickname();
			ConnectResource icon = friend.getPortrait();
			Uri uri = Uri
					.withAppendedPath(
							Uri.parse("prinofen://cn.com.prinofen.connect/user/"),
							String.valueOf(friend.getUserId()));
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			 intent.setData(uri);
			 // The nickname and portrait go along as extras next to the address.
			 intent.putExtra("userName", userName);
			 intent.putExtra("icon", icon);
			 this.startActivity(intent);
		}
	}
}
