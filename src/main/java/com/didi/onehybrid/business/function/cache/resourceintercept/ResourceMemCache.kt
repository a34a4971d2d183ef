package com.didi.onehybrid.business.function.cache.resourceintercept

import android.util.LruCache
import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.util.memory.MemorySizeCalculator

/**
 * In-memory resource cache; an entry weighs its body's size in bytes.
 */
open class ResourceMemCache(maxSize: Int) : LruCache<String, ICacheWebResource>(maxSize) {
    override fun sizeOf(key: String, value: ICacheWebResource): Int {
        return value.getOriginBytes()?.size?.coerceAtLeast(1) ?: 1
    }
}

/**
 * The memory cache sized by MemorySizeCalculator (a tenth of the app's memory class; 1, which
 * turns the cache off, on low-memory devices).
 */
class MLruCacheInitializer :
    ResourceMemCache(MemorySizeCalculator(FusionEngine.getAppContext()).memoryCacheSize.coerceAtLeast(1))
