/*
 * Writes a debug log line naming each key that a TimedCache evicts.
 */
package org.bridemex.globonote.manager;

import org.apache.log4j.Logger;
import org.bridemex.globonote.util.TimedCache;

/**
 * Logs when a cache entry is removed
 */
class ManagerStateCacheLogger implements TimedCache.EvictionCallback {

    private static final Logger log = Logger.getLogger(ManagerStateCacheLogger.class);

    /**
     * The cache argument is neither stored nor used.
     */
    ManagerStateCacheLogger(TimedCache<String, Object> cache) {
    }

    @Override
    public void onEvicted(Object key, Object value) {
        // Keys must be strings, or the cast throws.
        String s = (String) key;
        log.debug("Cache with key '" + s + "' removed.");
    }
}
