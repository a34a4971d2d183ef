/*
 * A shared singleton map from URL keys to string maps, built as FixedSizeMap(5).
 */
package com.didi.onehybrid.util.pool

object FusionUrlRecorder {

    val urlMaps = FixedSizeMap<String?, Map<String, String>?>(5)
}
