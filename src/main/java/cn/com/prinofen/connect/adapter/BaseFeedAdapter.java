package cn.com.prinofen.connect.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.data.ResourceQueue;
import cn.com.prinofen.connect.model.ConnectResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseFeedAdapter extends BaseAdapter implements Observer {

    private Handler handler;
    private Runnable notifyRunnable;
    protected ResourceQueue items;
    protected PrinofenConnectApplication application;
    protected Map pendingResources = new HashMap();
    /** Changes to the rows made by a load on a pool thread, kept until the UI thread notifies. */
    private final List<Runnable> rowChanges = new ArrayList<>();

    public BaseFeedAdapter(Context context) {
        this(context, new ResourceQueue());
    }

    public BaseFeedAdapter(Context context, ResourceQueue resourceQueue) {
        handler = new Handler();
        notifyRunnable = new NotifyRunnable(this);

        items = resourceQueue;

        // The context must be an Activity. Registering keeps this adapter reachable from the
        // resource manager until unregisterObserver is called.
        application = (PrinofenConnectApplication) ((Activity) context)
                .getApplication();
        application.getResourceManager().addObserver(this);
    }

    public final void addItems(Collection collection) {
        changeRows(() -> items.addAll(collection));
    }

    /** Clears the rows in the next notifyDataSetChanged, as addItems adds them. */
    public final void clearItems() {
        changeRows(items::clear);
    }

    /**
     * Keeps a change to the rows for notifyDataSetChanged, which makes it on the UI thread in the
     * same step as it tells the list, so the list is never laid out over a count it was not told.
     */
    protected final void changeRows(Runnable change) {
        synchronized (rowChanges) {
            rowChanges.add(change);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        synchronized (rowChanges) {
            for (Runnable change : rowChanges) {
                change.run();
            }
            rowChanges.clear();
        }
        super.notifyDataSetChanged();
    }

    public final List headItems(int count) {
        return items.subList(0, count);
    }

    public final void unregisterObserver() {
        application.getResourceManager().deleteObserver(this);
    }

    public final void registerObserver() {
        application.getResourceManager().addObserver(this);
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    /** Observer implementation */
    @Override
    public void update(Observable observable, Object hash) {
        if (pendingResources.containsKey(hash)) {
            ((ConnectResource) pendingResources.get(hash))
                    .setState((byte) 2);
        }

        items.markDone(((Integer) hash).intValue());
        // Posted to the Handler made in the constructor, so the runnable runs on the constructing
        // thread's looper, not the notifying thread.
        handler.post(notifyRunnable);
    }

}
