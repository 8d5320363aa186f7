/*
 * Shows a list of notices in a ConnectListView backed by NoticeAdapter, and starts a top load as
 * soon as the screen is created. Each top load first passes the current item count to the adapter,
 * then posts message 80 to a NoticeTabHandler built with this activity. refresh only scrolls back
 * to the first row.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;

import cn.com.prinofen.connect.adapter.NoticeAdapter;
import cn.com.prinofen.connect.ui.ConnectListView;
import cn.com.prinofen.connect.ui.TopLoadListener;

/**
 * 公告
 */
public class NoticeActivity extends ConnectTabActivityItem implements TopLoadListener{
    private NoticeAdapter adapter;
    private NoticeTabHandler handler = new NoticeTabHandler(this);
    private ConnectListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fetionconnect_list); 
        listView = (ConnectListView) findViewById(R.id.fetionconnect_list);
        adapter = new NoticeAdapter(this);
        listView.setAdapter(adapter);
        listView.setTopLoadListener(this);
        // The adapter also receives the list's scroll-state changes.
        listView.setScrollStateListener(adapter);
        listView.startTopLoad();
    }

    @Override
    public final void refresh() {
        listView.setSelection(0);
    }

    @Override
    public final void onTopLoad(final int adapterCount) {
        adapter.onTopLoad(adapterCount);
        handler.sendEmptyMessage(80);
    }
}
