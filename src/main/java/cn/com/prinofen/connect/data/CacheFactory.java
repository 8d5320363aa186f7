/*
 * Keeps an in-memory map of entries keyed by integer. create() hands each new cache to one shared
 * scheduler, which runs a MemoryCacheGcTask over it every 60 seconds, starting 60 seconds after
 * creation.
 */
package cn.com.prinofen.connect.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 内存缓存：按资源hash保存的条目，由MemoryCacheGcTask定期老化清除
 */
public class CacheFactory implements ResourceKey {

    /**
     * One daemon thread serves every cache, so pending collections never keep the process alive.
     */
    private static final ScheduledExecutorService gcTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MemoryBitmapCache");
        thread.setDaemon(true);
        return thread;
    });

    final Map<Integer, AgeCounter> entries = new HashMap<Integer, AgeCounter>();

    public static CacheFactory create() {
        CacheFactory cache = new CacheFactory();
        // With a fixed delay, each run starts 60 seconds after the previous run ended, so runs
        // never overlap.
        gcTimer.scheduleWithFixedDelay(new MemoryCacheGcTask(cache), 60, 60, TimeUnit.SECONDS);
        return cache;
    }
}
