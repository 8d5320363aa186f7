/*
 * List tab of feeds that mention the user. The list view drives loading: it starts a top load in
 * onCreate and reports it through onTopLoad, which passes the count to the adapter and sends
 * message 80 to the tab handler. Bottom loads and scroll state go straight to the adapter. Tapping
 * a feed opens its detail screen, and the counts that screen returns are copied back into the list
 * entry.
 */
package cn.com.prinofen.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.prinofen.connect.adapter.MentionsMeListAdapter;
import cn.com.prinofen.connect.model.Feed;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.ItemClickListener;
import cn.com.prinofen.connect.ui.TopLoadListener;

public class MentionsMeListActivity extends ConnectTabActivityItem
        implements ItemClickListener, TopLoadListener {
    private ConnectListView listView;
    private MentionsMeListAdapter adapter;
    /**
     * Index of the feed opened for detail, or -1 when none is pending.
     */
    private int selectedPosition = -1;
    private MentionsTabHandler handler;

    public MentionsMeListActivity() {
        // Built in the constructor, so it exists before any list callback.
        handler = new MentionsTabHandler(this);
    }

    @Override
    public final void refresh() {
        // Scrolls back to the first entry; an empty list is left alone.
        if (listView.getCount() > 0)
            listView.setSelection(0);

    }

    @Override
    public final void onTopLoad(int loadCount) {
        adapter.onTopLoad(loadCount);
        handler.sendEmptyMessage(80);
    }

    @Override
    public final void onItemClick(View view, int position) {
        Feed feed = (Feed) adapter.getItem(position);
        selectedPosition = position;
        Intent intent = new Intent(this, FeedDetailActivity.class);
        intent.putExtra(FeedDetailActivity.class.getSimpleName(), feed);
        // Started through the parent activity with request code 10. The feed travels under the
        // detail class's simple name, the same key onActivityResult reads back.
        this.getParent().startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 10 with extras, while an opened feed is remembered, updates
        // the list. The feed ids must match before the comment, forward and favour counts are
        // copied. The pending position is cleared after any such result.
        if (requestCode == 10 && data != null && data.getExtras() != null && selectedPosition != -1
                && adapter.getItem(selectedPosition) != null) {
            Feed selectedFeed = (Feed) adapter.getItem(selectedPosition);
            Feed f = data.getParcelableExtra(FeedDetailActivity.class
                    .getSimpleName());
            if (selectedFeed.getFeedId().equals(f.getFeedId())) {
                selectedFeed.setCommentCount(f.getCommentCount());
                selectedFeed.setForwardCount(f.getForwardCount());
                selectedFeed.setFavourCount(f.getFavourCount());
            }
            selectedPosition = -1;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fetionconnect_list);
        listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
        adapter = new MentionsMeListAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemClickListener(this);
        listView.setBottomLoadListener(adapter);
        listView.setTopLoadListener(this);
        listView.setScrollStateListener(adapter);
        listView.startTopLoad();
    }

}
