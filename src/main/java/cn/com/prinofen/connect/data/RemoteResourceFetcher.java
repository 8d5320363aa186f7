/*
 * Queues remote resources and has one FetchWorker download them in the background through the
 * shared queue, client and storage. The worker is submitted once at construction and again
 * whenever enqueue finds it has stopped. Completed downloads are broadcast to Observers with the
 * resource hash code.
 */
package cn.com.prinofen.connect.data;

import android.util.Log;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.http.EntityFetcher;
import cn.com.prinofen.connect.model.ConnectResource;

import java.util.Observable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class RemoteResourceFetcher extends Observable {

    EntityFetcher client;

    ResourceStorage storage;

    /**
     * Number of empty-queue polls by the worker; -1 means the worker has exited and must be
     * resubmitted.
     */
    AtomicInteger idleCount = new AtomicInteger(0);
    Queue<ConnectResource> queue = new ConcurrentLinkedQueue<ConnectResource>();

    private PrinofenConnectApplication application;

    private Runnable worker;

    /**
     * Starts the worker at once, so fields must all be set before submitRunnable.
     */
    public RemoteResourceFetcher(PrinofenConnectApplication application,EntityFetcher httpClient, ResourceStorage stor) {
        this.client = httpClient;
        this.storage = stor;
        this.application = application;
        this.worker = new FetchWorker(this);
        application.submitRunnable(worker);
    }

    public final void clearPending() {
        queue.clear();
    }

    public final void enqueue(ConnectResource resource) {
        // Duplicates are rejected by equals through a linear contains scan.
        if(!queue.contains(resource)){
            queue.offer(resource);
        }
        // Restarts the worker only after it has exited. While it is idling, the new item is picked
        // up by its next poll.
        if (idleCount.get() == -1) {
            application.submitRunnable(worker);
        }
        Log.d("RemoteResourceFetcher", "called" + resource.getPath());
    }

    @Override
    public final void notifyObservers(Object data) {
        // Observable ignores notifyObservers unless setChanged was called first, so every call
        // here reaches observers.
        this.setChanged();
        super.notifyObservers(data);
    }

}
