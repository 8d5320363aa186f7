/*
 * Background loop for RemoteResourceFetcher, sharing its queue, idle counter, HTTP client and
 * storage. Each polled resource that has a URI is downloaded, its content is saved under the
 * resource path, and observers are notified with the resource hash. When the queue stays empty
 * long enough, the loop marks itself stopped with -1 so that enqueue can resubmit it.
 */
package cn.com.prinofen.connect.data;

import android.util.Log;

import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.NoSuchElementException;

import org.apache.http.HttpEntity;

final class FetchWorker implements Runnable {

    private RemoteResourceFetcher fetcher;

    FetchWorker(RemoteResourceFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void run() {
        while (true) {
            if (fetcher.queue.isEmpty()) {
                try {
                    // Each empty check sleeps 250 ms and advances the counter, so 400 empty checks
                    // give about 100 s of idling before exit. The counter is not reset when work
                    // arrives, so idle checks accumulate over one run.
                    if (fetcher.idleCount.getAndIncrement() < 400) {
                        Thread.sleep(250);
                        continue;
                    } else {
                        // -1 is the stopped flag that RemoteResourceFetcher.enqueue tests before
                        // resubmitting this worker.
                        fetcher.idleCount.set(-1);
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            try {
                // poll returns null if the queue emptied after the isEmpty check, and that case
                // simply loops again.
                ConnectResource resource = fetcher.queue.poll();
                if (resource != null) {
                    Log.d("RemoteResourceFetcher", "Requesting: " + resource.getPath());
                    if (resource.toUri() != null) {
                        HttpEntity entity = fetcher.client.fetch(resource.toUri());
                        fetcher.storage.save(resource.getPath(), entity.getContent());
                        // The hash sent here is the key that ResourceQueue.markDone looks up.
                        fetcher.notifyObservers(resource.hashCode());
                    }
                }
            } catch (PrinofenException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }

    }
}
