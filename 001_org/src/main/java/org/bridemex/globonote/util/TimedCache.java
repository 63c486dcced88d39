/*
 * Keeps values in a size-bounded concurrent map and drops those left unread for longer than a
 * time-to-live, passing each dropped pair to an optional callback. Each value is wrapped with its
 * last access time, which get and put refresh. A background cleaner thread starts only when the
 * TTL is positive. It sleeps while the map is empty until put wakes it, then scans once per clean
 * interval and removes expired keys through evictExpired. Entries pushed out by the capacity limit
 * reach the same callback through the map's eviction listener, and all access locks on the map,
 * which the cleaner also waits on.
 */
package org.bridemex.globonote.util;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.googlecode.concurrentlinkedhashmap.EvictionListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Small hash map joined with eviction thread
 */
public class TimedCache<K, V> {

    private static Logger logger = Logger.getLogger(TimedCache.class);
    /**
     * Shared by all caches, so each cleaner thread gets a distinct numbered name.
     */
    private static int threadCount = 0;
    private ConcurrentLinkedHashMap<K, CacheEntry<V>> entries;
    private long ttlMillis;
    /**
     * Set by shutdown; the cleaner checks it once per loop, so it exits only after finishing its
     * current sleep and scan.
     */
    private boolean stopped = false;
    private Thread cleanerThread;
    /**
     * May be null; both eviction paths check for that before calling it.
     */
    final EvictionCallback<K, V> evictionCallback;

    public TimedCache(int capacity, int ttlSeconds, long cleanIntervalSeconds,
            final EvictionCallback<K, V> callback) {

        this.evictionCallback = callback;

        this.entries = new ConcurrentLinkedHashMap.Builder<K, CacheEntry<V>>().listener(
                new EvictionListener() {

                    public void onEviction(Object key, Object value) {
                        CacheEntry<V> entry;
                        entry = (CacheEntry<V>) value;
                        K evictedKey;
                        evictedKey = (K) key;
                        if (evictionCallback != null) {
                            evictionCallback.onEvicted(evictedKey, entry.value);
                        }
                    }
                }).maximumWeightedCapacity(capacity).build();

        // Multiplying by a long literal keeps the product in long arithmetic, e.g. 3,000,000
        // seconds gives 3,000,000,000 ms instead of overflowing an int.
        this.ttlMillis = ttlSeconds * 1000L;

        if (cleanIntervalSeconds > 0) {
            // The parameter is reused to hold milliseconds from here on; zero or a negative value
            // falls back to 30 seconds.
            cleanIntervalSeconds = cleanIntervalSeconds * 1000;
        } else {
            cleanIntervalSeconds = 1000 * 30;
        }

        if (ttlMillis > 0) {
            final long cleanInterval = cleanIntervalSeconds;
            cleanerThread = new Thread(new Runnable() {

                public void run() {
                    while (!stopped) {
                        try {
                            synchronized (entries) {
                                if (entries.isEmpty()) {
                                    logger.debug("No cached object, entering *wait* mode.");
                                    // Released by notifyAll in put or shutdown; the sleep and scan
                                    // below still run after waking.
                                    entries.wait();
                                    logger.debug("Exit *wait* mode");
                                }
                            }
                            Thread.sleep(cleanInterval);
                        } catch (InterruptedException e) {
                            // An interrupt is ignored and falls through to the scan.
                            ;
                        }
                        evictExpired();
                    }
                }
            });
            cleanerThread.setPriority(Thread.MIN_PRIORITY);
            cleanerThread.setName("cacheCleanerThread-" + (threadCount++));
            cleanerThread.start();
        }
    }

    public final void setCleanerName(String name) {
        cleanerThread.setName(name);
    }

    public final V get(Object key) {
        synchronized (entries) {
            CacheEntry<V> entry;
            entry = (CacheEntry<V>) entries.get(key);
            if (entry != null) {
                // Reading refreshes the timestamp, so expiry measures idle time since the last get
                // or put, not time since insertion.
                entry.lastAccess = System.currentTimeMillis();
                return entry.value;
            }
        }
        return null;
    }

    public final void put(K key, V value) {
        synchronized (entries) {
            // Replacing an entry gives it a fresh timestamp; the notify wakes a cleaner waiting on
            // an empty map.
            entries.put(key, new CacheEntry<V>(value));
            entries.notifyAll();
        }
    }

    public final void remove(Object key) {
        synchronized (entries) {
            entries.remove(key);
        }
    }

    public final void evictExpired() {
        long timestamp = System.currentTimeMillis();
        List<K> evictList = new ArrayList<K>(entries.size() / 2 + 1); //50%
        CacheEntry<V> value;
        synchronized (entries) {
            // Expired keys are only collected under the lock here and removed one at a time below,
            // so the callback runs without holding the map lock.
            for (K key : entries.keySet()) {
                value = (CacheEntry<V>) entries.get(key);
                // Example: ttl 60000 and last access at 1000 means the key is collected once the
                // scan time exceeds 61000.
                if (value.lastAccess + ttlMillis < timestamp) {
                    evictList.add(key);
                }
            }
        }
        for (K key : evictList) {
            synchronized (entries) {
                value = (CacheEntry<V>) entries.get(key);
                entries.remove(key);
            }
            // A key removed by another caller between the two phases yields null here, so no
            // callback fires for it.
            if (value != null) {
                if (evictionCallback != null) {
                    evictionCallback.onEvicted(key, value.value);
                }
            }
        }
        if (!evictList.isEmpty()) {
            logger.info("Cleared " + evictList.size() + " cached objects");
        }
    }

    public final void shutdown() {
        stopped = true;
        synchronized (entries) {
            entries.clear();
            // Wakes a cleaner parked on the empty map so it can see the stop flag and end.
            entries.notifyAll();
        }
    }

    public static interface EvictionCallback<K, V> {

        void onEvicted(K key, V value);
    }

    public static final class CacheEntry<V> {

        long lastAccess;
        V value;

        public CacheEntry(V value) {
            this.value = value;
            this.lastAccess = System.currentTimeMillis();
        }
    }
}
