/*
 * Lists feeds published by one user in a list backed by FriendFeedListAdapter. The user id and
 * optional name come from the launching intent. The header reads "<name> published" or, without a
 * name, "My posts". Tapping a feed opens its detail for a result, and on return the clicked feed's
 * comment, favour and forward counts are updated from the returned feed when its id matches.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.prinofen.connect.adapter.FriendFeedListAdapter;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.ItemClickListener;

import com.mobclick.android.MobclickAgent;

public class UserFeedsListActivity extends BtnTemplateActivity implements
		ItemClickListener {
	private ConnectListView listView;
	private FriendFeedListAdapter feedAdapter;
	/**
	 * -1 means no feed is waiting for a detail result; onItemClick sets it and onActivityResult
	 * clears it.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onDataChanged(int from) {

	}

	@Override
	public final void onItemClick(View v, int position) {
		Feed feed = (Feed) feedAdapter.getItem(position);
		this.selectedPosition = position;
		Intent intent = new Intent(UserFeedsListActivity.this,
				FeedDetailActivity.class);
		intent.putExtra("FeedDetailActivity", feed);
		// Request code 11 is the one onActivityResult checks before syncing counts.
		startActivityForResult(intent, 11);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fetionconnect_list;
	}

	@Override
	protected final void initViews() {
		MobclickAgent.onEvent(this, "other", "friend_feed_list");
		// userId is null when the extra is absent and is passed on to the adapter as is.
		String userId = this.getIntent().getStringExtra("userId");
		String userName = this.getIntent().getStringExtra("userName");
		if (userName != null) {
			setHeaderText(userName + "发布的");
		} else {
			setHeaderText("我发布的");
		}
		this.listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
		// The adapter gets a new ResourceQueue of its own along with the user id.
		this.feedAdapter = new FriendFeedListAdapter(this,
				new ResourceQueue(), userId);
		this.listView.setAdapter(feedAdapter);
		this.listView.setTopLoadListener(feedAdapter);
		this.listView.setBottomLoadListener(feedAdapter);
		this.listView.setScrollStateListener(feedAdapter);
		this.listView.setItemClickListener(this);
		// Unlike the topic list, this list loads from the top through setTopLoadListener and
		// startTopLoad instead of a header pull refresh.
		this.listView.startTopLoad();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && data != null && data.getExtras() != null
				&& selectedPosition != -1
				&& feedAdapter.getItem(selectedPosition) != null) {
			Feed clickFeed = (Feed) feedAdapter.getItem(selectedPosition);
			Feed feed = data
					.getParcelableExtra("FeedDetailActivity");
			// Example: feed 5 is clicked at position 3 and the detail screen returns feed 5 with 4
			// comments, so the item at position 3 now holds 4 comments and the position resets to
			// -1.
			if (clickFeed.getFeedId().equals(feed.getFeedId())) {
				clickFeed.setCommentCount(feed.getCommentCount());
				clickFeed.setFavourCount(feed.getFavourCount());
				clickFeed.setForwardCount(feed.getForwardCount());
			}
			selectedPosition = -1;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
