package cn.com.prinofen.connect.adapter;

import java.util.Observable;
import java.util.Observer;

/**
 * 资源缓存通知后标记资源并刷新列表
 * 
 */
final class AdapterRefreshObserver implements Observer {
    private BindingServiceAdapter adapter;

    AdapterRefreshObserver(BindingServiceAdapter adapter) {
        this.adapter = adapter;
    }

    
    @Override
    public final void update(Observable o, Object arg) {
        // arg must be the Integer hash of a resource in dataList. The refresh is posted to the adapter's
        // handler, so it runs on the thread that created the adapter.
        adapter.dataList.markDone(((Integer) arg).intValue());
        adapter.handler.post(adapter.refreshTask);
    }
}
