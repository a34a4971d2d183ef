/*
 * Computes a memory cache budget in bytes once, at construction. It is the app's per-process
 * memory class scaled by MAX_SIZE_MULTIPLIER, or 1 when Util.checkMemory() is true, the context is
 * null, or the device reports low RAM.
 */
package com.didi.onehybrid.util.memory

import android.app.ActivityManager
import android.content.Context

import com.didi.onehybrid.business.LOW_MEMORY_MAX_SIZE_MULTIPLIER
import com.didi.onehybrid.business.MAX_SIZE_MULTIPLIER
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog

import kotlin.math.roundToInt

class MemorySizeCalculator(private val context: Context?) {

    private val TAG = "MemorySizeCalculator"

    val memoryCacheSize: Int

    init {
        memoryCacheSize = if (Util.checkMemory()) {
            1
        } else getMaxSize(context, MAX_SIZE_MULTIPLIER, LOW_MEMORY_MAX_SIZE_MULTIPLIER)
        FusionLog.log("MemorySizeCalculator", "memoryCacheSize ： $memoryCacheSize")
    }


    private fun getMaxSize(context: Context?, maxSizeMultiplier: Float, lowMemoryMaxSizeMultiplier: Float): Int {
        if (context != null) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var memoryClass = activityManager.memoryClass
            // memoryClass is in megabytes, so 256 becomes 268435456 bytes. The result is then
            // round(268435456 × multiplier). The low-memory multiplier parameter is not used in
            // this calculation.
            memoryClass *= 1024 * 1024
            return if (isLowMemoryDevice(activityManager)) {
                1
            } else (memoryClass * maxSizeMultiplier).roundToInt()
        }
        return 1
    }


    fun isLowMemoryDevice(activityManager: ActivityManager): Boolean {
        return activityManager.isLowRamDevice
    }
}
