/*
 * Lists the feeds of one topic in a refreshable list backed by TopicFeedsAdapter. The topic comes
 * from the last path segment of the launching intent's data URI. Tapping a feed opens its detail
 * screen for a result, and on return the clicked feed's comment, favour and forward counts are
 * copied from the returned feed. The right title button opens the publish screen with this topic's
 * id.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.view.View;

import cn.com.prinofen.connect.adapter.TopicFeedsAdapter;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.ItemClickListener;

import com.mobclick.android.MobclickAgent;

public class TopicListActivity extends BtnTemplateActivity implements
		View.OnClickListener, ItemClickListener {
	private TopicFeedsAdapter feedAdapter;
	private ConnectListView listView;
	private String topicId;
	/**
	 * Position of the feed opened for detail, or -1 when no result is pending; onActivityResult
	 * reads it and resets it.
	 */
	private int selectedPosition = -1;

	@Override
	public final void onDataChanged(int from) {

	}

	@Override
	public final void onItemClick(View v, int position) {
		Feed feed = (Feed) feedAdapter.getItem(position);
		this.selectedPosition = position;
		Intent intent = new Intent(this, FeedDetailActivity.class);
		intent.putExtra("FeedDetailActivity", feed);
		// Request code 33 is the one onActivityResult checks before syncing counts back into the
		// list.
		startActivityForResult(intent, 33);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fetionconnect_list;
	}

	@Override
	protected final void initViews() {
		// The launching intent must carry a data URI; for example, a URI whose path ends in /42
		// gives topicId "42".
		this.topicId = this.getIntent().getData().getLastPathSegment();
		MobclickAgent.onEvent(this, "other", "friend_feed_list");
		setHeaderText("话题");
		this.listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
		this.feedAdapter = new TopicFeedsAdapter(this, this.topicId);

		this.setRightButtonListener(this);
		this.listView.setAdapter(feedAdapter);
		// The adapter is also the header refresh, bottom load and scroll listener, so refreshes
		// and paging from the list are handled there.
		this.listView.setHeaderRefreshListener(feedAdapter);
		this.listView.setBottomLoadListener(feedAdapter);
		this.listView.setScrollStateListener(feedAdapter);
		this.listView.setItemClickListener(this);
		this.listView.startHeaderPullRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All checks must pass: the matching request code, extras present, a pending position, and
		// an item still at that position.
		if (requestCode == 33 && data != null && data.getExtras() != null
				&& selectedPosition != -1
				&& feedAdapter.getItem(selectedPosition) != null) {
			Feed clickFeed = (Feed) feedAdapter.getItem(selectedPosition);
			Feed feed = data
					.getParcelableExtra("FeedDetailActivity");
			// Counts are copied only when the feed ids match, and the pending position is cleared
			// either way.
			if (clickFeed.getFeedId().equals(feed.getFeedId())) {
				clickFeed.setCommentCount(feed.getCommentCount());
				clickFeed.setFavourCount(feed.getFavourCount());
				clickFeed.setForwardCount(feed.getForwardCount());
			}
			selectedPosition = -1;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlerightButton) {
			Intent publishIntent = new Intent();
			publishIntent.setClass(this, PublishActivity.class);
			publishIntent
					.putExtra("PublishActivity", topicId);
			publishIntent.putExtra("PublishType", 35);
			startActivity(publishIntent);
		}

	}
}
