package com.didi.onehybrid.business.function.cache.resource

/**
 * How a cached resource may be used; DEFAULT follows the interceptor chain as configured.
 */
enum class CacheMode {
    DEFAULT
}
