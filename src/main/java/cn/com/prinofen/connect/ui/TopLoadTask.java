/*
 * Follows the same flow as HeaderRefreshTask but calls the top-load listener with position 0:
 * resetTask is posted only on success, a PrinofenException becomes a toast, and message 2 is sent
 * in every case.
 */
package cn.com.prinofen.connect.ui;

import cn.com.prinofen.connect.error.PrinofenException;

final class TopLoadTask implements Runnable {

    private ConnectListView listView;

    private final TopLoadListener listener;

    TopLoadTask(ConnectListView listView, TopLoadListener listener) {
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            listener.onTopLoad(0);
            listView.handler.post(listView.resetTask);
        } catch (PrinofenException e) {
            listView.handler.obtainMessage(7, e.describe()).sendToTarget();
        }
        listView.handler.sendEmptyMessage(2);
    }

}
