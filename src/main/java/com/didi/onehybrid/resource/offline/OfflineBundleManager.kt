package com.didi.onehybrid.resource.offline

import android.net.Uri
import com.didi.onehybrid.FusionEngine
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import java.io.File

/**
 * Offline bundles of the older interception path: files unpacked under
 * <files>/fusionoffline/<host>/<path>. A hit is counted in the page's offline hits.
 */
class OfflineBundleManager private constructor(private val root: File) {

    fun findBundleFileEx(fusionRuntimeInfo: FusionRuntimeInfo, url: String?): File? {
        if (url == null) {
            return null
        }
        val uri = Uri.parse(url)
        val host = uri.host ?: return null
        val path = uri.path ?: return null
        val file = File(File(root, host), path)
        if (!file.isFile) {
            return null
        }
        fusionRuntimeInfo.offlineHitCount.incrementAndGet()
        return file
    }

    companion object {
        @Volatile
        private var instance: OfflineBundleManager? = null

        /**
         * Ready once the engine knows the app's context.
         */
        @JvmStatic
        fun isInitialized(): Boolean = getInstance() != null

        @JvmStatic
        fun getInstance(): OfflineBundleManager? {
            if (instance == null) {
                FusionEngine.getAppContext()?.let {
                    instance = OfflineBundleManager(File(it.filesDir, "fusionoffline"))
                }
            }
            return instance
        }
    }
}
