package com.didi.onehybrid.util.pool

/**
 * A map that keeps at most capacity entries, dropping the oldest inserted first.
 */
class FixedSizeMap<K, V>(private val capacity: Int) : LinkedHashMap<K, V>() {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean {
        return size > capacity
    }
}
