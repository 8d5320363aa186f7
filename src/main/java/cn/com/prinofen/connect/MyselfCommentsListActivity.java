/*
 * List tab of comments. As in the mentions tab, the list view starts a top load in onCreate, and
 * onTopLoad passes its count to the adapter and sends message 80 to the tab handler. Bottom loads
 * and scroll state go straight to the adapter. Tapping a comment opens a menu of actions bound to
 * that comment.
 */
package cn.com.prinofen.connect;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.prinofen.connect.adapter.CommentListAdapter;
import cn.com.prinofen.connect.model.Comment;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.ItemClickListener;
import cn.com.prinofen.connect.ui.TopLoadListener;

public class MyselfCommentsListActivity extends ConnectTabActivityItem
        implements ItemClickListener, TopLoadListener {
    private LayoutInflater inflater;
    PrinofenConnectApplication app;
    private ConnectListView listView;
    private LinearLayout headerView = null;
    private LinearLayout container = null;
    private CommentsTabHandler handler;
    private CommentListAdapter adapter;

    public MyselfCommentsListActivity() {
        // Created in the constructor, so it exists before the first top load reports back.
        handler = new CommentsTabHandler(this);
    }

    @Override
    public final void refresh() {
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
        final Comment comment = (Comment) adapter.getItem(position);
        // Menu entries come from the select_dialog_items array; the chosen index goes to a
        // CommentMenuListener that holds the tapped comment.
        new AlertDialog.Builder(this).setItems(R.array.select_dialog_items,
                new CommentMenuListener(this, comment)).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fetionconnect_list);
        listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
        inflater = this.getLayoutInflater();
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        app = (PrinofenConnectApplication) this.getApplication();
        // Marked as refreshing before the header and adapter are attached and the top load starts.
        listView.setRefreshing();

        adapter = new CommentListAdapter(this);

        headerView = (LinearLayout) inflater
                .inflate(R.layout.list_header, null);
        listView.setHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setItemClickListener(this);
        listView.setTopLoadListener(this);
        listView.setBottomLoadListener(adapter);
        listView.setScrollStateListener(adapter);
        listView.startTopLoad();
    }

}
