/*
 * Wraps one process-wide ResourceMemCache, created lazily on first use, and treats a maximum size
 * of 1 or less as a disabled cache: get returns null and put does nothing. Accessing the object
 * first runs the init block, which registers a GC watcher. After a collection the watcher halves
 * the maximum size when Util.checkMemory() reports true. Repeated collections shrink it, for
 * example 8 to 4 to 2 to 1, and then the guards switch caching off.
 */
package com.didi.onehybrid.business.function.cache.resourceintercept

import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog
import com.didi.onehybrid.util.memory.FusionGcWatcher

object ActiveLruCacheManager {
    private const val TAG = "ActiveLruCacheManager"
    private val mLruCache : ResourceMemCache by lazy { MLruCacheInitializer() }
    init {
        FusionGcWatcher.addGcWatcher {
            val maxSize = ActiveLruCacheManager.maxSize()
            FusionLog.log(TAG, "GC happened, " +
                    "ActiveLruCacheManager size " + maxSize
            )
//            计算 【系统所剩内存】 和 fusion lru cache 的大小
            if (Util.checkMemory() && maxSize > 1) {
                // size div 2
                ActiveLruCacheManager.resize(maxSize / 2)
                FusionLog.log(TAG,
                    "ActiveLruCacheManager  resize ,size " + ActiveLruCacheManager.maxSize())
            }
        }
    }
    operator fun get(key: String): ICacheWebResource? {
        // An empty cache is treated as a miss without doing a lookup.
        if (mLruCache.maxSize() <= 1 || mLruCache.size() <= 0) {
            return null
        }
        return mLruCache[key]
    }

    fun put(key: String, resource: ICacheWebResource) {
        if (mLruCache.maxSize() <= 1) {
            return
        }
        mLruCache.put(key, resource)
    }

    fun remove(key: String) {
        if (mLruCache.maxSize() <= 1 || mLruCache.size() <= 0
            || key.isEmpty()
        ) {
            return
        }
        mLruCache.remove(key)
    }

    /**
     * 重新计算缓存长度
     */
    fun resize(maxSize: Int) {
        // Zero or negative sizes are logged and ignored. The GC watcher never passes one, because
        // it halves only sizes above 1 and 3 / 2 gives 1.
        if (maxSize <= 0) {
            FusionLog.log(TAG, " LruCache resize failed, maxSize $maxSize")
            return
        }
        mLruCache.resize(maxSize)
    }

    fun maxSize(): Int {
        return mLruCache.maxSize()
    }
}
