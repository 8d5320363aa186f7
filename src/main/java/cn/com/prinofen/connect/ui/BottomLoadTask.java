/*
 * Runs the bottom-load listener and shows a thrown PrinofenException as a toast through message 7.
 * It then posts resetTask and sends message 4, which removes the footer and clears loading.
 */
package cn.com.prinofen.connect.ui;

import android.widget.HeaderViewListAdapter;

import cn.com.prinofen.connect.error.PrinofenException;

final class BottomLoadTask implements Runnable {

    private final BottomLoadListener listener;

    private ConnectListView listView;

    BottomLoadTask(ConnectListView listView, BottomLoadListener listener) {
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            try {
                // Passes the wrapped adapter's last index: 20 items give 19, none give -1.
                listener.onBottomLoad(((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount() - 1);
            } catch (PrinofenException e) {
                listView.handler.obtainMessage(7, e.describe()).sendToTarget();
            }
            listView.handler.post(listView.resetTask);
            listView.handler.sendEmptyMessage(4);
        }
    }
}
