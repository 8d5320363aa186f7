/*
 * Shows the friends' feed list, seeded with up to 20 feeds cached locally so rows appear before
 * any network load. The activity registers itself as the application's listener, so the
 * application's pause() calls onRefresh, which replaces the cache with the newest adapter items.
 * Tapping a feed opens FeedDetailActivity with request code 12. When that result comes back, its
 * counts are copied onto the row remembered in selectedPosition. A top load starts at creation
 * when auto load is on or a one-shot pending load is waiting.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.prinofen.connect.adapter.FeedListAdapter;
import cn.com.prinofen.connect.api.ResourceListener;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.ItemClickListener;
import cn.com.prinofen.connect.ui.TopLoadListener;

import java.util.List;

/**
 * 好友动态列表界面
 */
public class FriendsFeedListActivity extends ConnectTabActivityItem implements
		ResourceListener, ItemClickListener, TopLoadListener {
	private ConnectListView listView;
	private FeedListAdapter adapter;
	private ResourceQueue queue;
	private PrinofenConnectApplication app;
	/**
	 * -1 means no detail screen is open. It is set on each click and reset once a matching result
	 * has been applied.
	 */
	private int selectedPosition = -1;
	private FriendsFeedHandler handler = new FriendsFeedHandler(this);

	@Override
	public final void refresh() {
		if (listView.getCount() > 0) {
			listView.setSelection(0);
		}
	}

	@Override
	public final void onTopLoad(int what) {
		adapter.onTopLoad(what);
		handler.sendEmptyMessage(80);
	}

	@Override
	public final void onItemClick(View view, int position) {
		selectedPosition = position;
		Feed feed = (Feed) adapter.getItem(position);
		Intent intent = new Intent(this, FeedDetailActivity.class);
		intent.putExtra("FeedDetailActivity", feed);
		// Request code 12 is the value onActivityResult checks before it applies the returned
		// counts.
		getParent().startActivityForResult(intent, 12);
	}

	@Override
	public final void onRefresh() {
		// With an empty adapter the old cache is kept rather than wiped.
		if (adapter.getCount() != 0) {
			app.getLocalDataManager().deleteAll(Feed.class);
			// Only the head of the list is saved. With 35 items 20 are stored; with 7 items all 7
			// are. The delete above ensures the cache holds just this set.
			List<Feed> saveFeedList = adapter
					.headItems(adapter.getCount() >= 20 ? 20 : adapter
							.getCount());
			app.getLocalDataManager().insertAll(saveFeedList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12 && data != null && data.getExtras() != null
				&& selectedPosition != -1
				&& adapter.getItem(selectedPosition) != null) {
			Feed selectedFeed = (Feed) adapter.getItem(selectedPosition);
			Feed returnedFeed = data.getParcelableExtra("FeedDetailActivity");
			// Counts are copied only when the ids match, so a list that changed while the detail
			// screen was open is not given another feed's numbers.
			if (selectedFeed.getFeedId().equals(returnedFeed.getFeedId())) {
				selectedFeed.setCommentCount(returnedFeed.getCommentCount());
				selectedFeed.setFavourCount(returnedFeed.getFavourCount());
				selectedFeed.setForwardCount(returnedFeed.getForwardCount());
			}
			selectedPosition = -1;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fetionconnect_list);
		listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
		this.app = (PrinofenConnectApplication) getApplication();
		List<Feed> localList = app.getLocalDataManager().loadRecords(20,
				Feed.class);
		if (localList != null && localList.size() > 0) {
			queue = new ResourceQueue(localList);
			adapter = new FeedListAdapter(this, queue);
		} else {
			adapter = new FeedListAdapter(this, new ResourceQueue());
		}
		listView.setAdapter(adapter);
		listView.setItemClickListener(this);
		listView.setTopLoadListener(this);
		listView.setBottomLoadListener(adapter);
		listView.setScrollStateListener(adapter);
		app.setListener(this);
		// The || short-circuits: when auto load is on, consumePendingLoad is not called, so the
		// pending flag stays set for a later check.
		if (app.isAutoLoadNews() || app.consumePendingLoad()) {
			listView.startTopLoad();
		}
	}
}
