package org.bridemex.globonote.manager;

import org.bridemex.globonote.util.TimedCache;

/**
 * Logs when a cache entry is removed
 */
class ManagerStateCacheLogger implements TimedCache.EvictionCallback {

    /**
     * The cache argument is not kept.
     */
    ManagerStateCacheLogger(ManagerStateCache cache) {
    }

    @Override
    public void onEvicted(Object key, Object value) {
        // Keys must be Strings. Any other key type throws ClassCastException.
        String s = (String) key;
        ManagerStateCache.log.debug("Cache with key '" + s + "' removed.");
    }
}
