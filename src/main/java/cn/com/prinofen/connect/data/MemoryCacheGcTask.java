/*
 * Ages cache entries on each run, decrementing every AgeCounter and removing those whose age has
 * gone below zero.
 */
package cn.com.prinofen.connect.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MemoryCacheGcTask implements Runnable {
    private CacheFactory cache;

    MemoryCacheGcTask(CacheFactory cache) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        Log.d("MemoryBitmapCache", "gcTask Run");
        // Locks the shared entries map so that aging and removal do not interleave with other code
        // synchronizing on it.
        synchronized(cache.entries) {
            List<Integer> expired = new ArrayList<Integer>();
            for (Map.Entry<Integer, AgeCounter> entry : cache.entries.entrySet()) {
                entry.getValue().decrementAge();
                if (entry.getValue().getAge() < 0) {
                    expired.add(entry.getKey());
                }
            }
            // Keys are removed only after the iteration ends, because removing during the entrySet
            // loop would throw ConcurrentModificationException.
            for (Integer key : expired) {
                Log.d("MemoryBitmapCache", "gcTask GC:" + key);
                cache.entries.remove(key);
            }
        }

    }
}
