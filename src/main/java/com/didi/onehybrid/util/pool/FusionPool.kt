/*
 * A fixed-capacity LIFO object pool backed by an array. release pushes onto the next free slot and
 * acquire pops the most recently released instance. mPoolSize counts the filled leading slots.
 */
package com.didi.onehybrid.util.pool

import com.didi.onehybrid.api.pool.Pool
import com.didi.onehybrid.util.log.FusionLog

open class FusionPool<T>(maxPoolSize: Int) : Pool<T> {
    private val mPool: Array<Any?>
    private var mPoolSize = 0

    init {
        // This only logs. A size of zero gives a pool that rejects every release, and a negative
        // size makes arrayOfNulls throw.
        if (maxPoolSize <= 0) {
            FusionLog.log("The max pool size must be > 0")
        }
        mPool = arrayOfNulls(maxPoolSize)
    }

    /**
     * Returns null when the pool is empty. The popped slot is cleared so the pool stops holding
     * that reference.
     */
    override fun acquire(): T? {
        try {
            if (mPoolSize > 0) {
                val lastPooledIndex = mPoolSize - 1
                val instance = mPool[lastPooledIndex] as T
                mPool[lastPooledIndex] = null
                mPoolSize--
                return instance
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // Uses identity comparison (===), so an equal but distinct object can still be pooled.
        // Releasing the same instance twice returns false.
        if (isInPool(instance)) {
            FusionLog.log("Already in the pool!")
            return false
        }
        // When the pool is full, the instance is not stored and false is returned.
        if (mPoolSize < mPool.size) {
            mPool[mPoolSize] = instance
            mPoolSize++
            return true
        }
        return false
    }

    private fun isInPool(instance: T): Boolean {
        for (i in 0 until mPoolSize) {
            if (mPool[i] === instance) {
                return true
            }
        }
        return false
    }

    /**
     * Pops and discards up to size instances from the top. Extra iterations on an empty pool just
     * return null.
     */
    override fun destroy(size: Int) {
        for (i in 0 until size) {
            acquire()
        }
    }

    override fun size(): Int {
        return mPoolSize
    }
}
