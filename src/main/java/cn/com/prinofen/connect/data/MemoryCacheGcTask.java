package cn.com.prinofen.connect.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each run ages every entry by one and drops those below zero, so an entry at age 0 goes on its
 * first run.
 */
final class MemoryCacheGcTask implements Runnable {
    private CacheFactory cache;

    MemoryCacheGcTask(CacheFactory mBitmapCache) {
        this.cache = mBitmapCache;
    }

    @Override
    public final void run() {
        Log.d("MemoryBitmapCache", "gcTask Run");
        synchronized(cache.entries) {
            // Keys are collected first, because removing during entrySet iteration would throw
            // ConcurrentModificationException.
            List<Integer> dies = new ArrayList<Integer>();
            for (Map.Entry<Integer, AgeCounter> probe : cache.entries.entrySet()) {
                probe.getValue().decrementAge();
                if (probe.getValue().getAge() < 0) {
                    dies.add(probe.getKey());
                }
            }
            for (Integer crow : dies) {
                Log.d("MemoryBitmapCache", "gcTask GC:" + crow);
                cache.entries.remove(crow);
            }
        }

    }
}
