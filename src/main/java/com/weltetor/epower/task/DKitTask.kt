/*
 * A launch task that builds the DoKit debug panel on the main scheduler, only in debuggable
 * builds. It registers four custom kits under one group and adds a web-door callback that routes
 * entered URLs.
 */
package com.weltetor.epower.task

import android.content.Context
import android.text.TextUtils
import com.didi.thanos.cf.RouteUtil
import com.didichuxing.doraemonkit.DoKit
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.didioil.biz_core.utils.UIUtils
import com.didioil.launcher.executor.Schedulers
import com.didioil.launcher.task.LaunchTask
import com.weltetor.epower.debug.EnvSwitchKit
import com.weltetor.epower.debug.HCPlayKit
import com.garvilix.delta.workbench.devmode.LCSDKKit
import com.garvilix.delta.workbench.devmode.ScanKit

class DKitTask : LaunchTask() {
    override fun runOn(): Schedulers {
        return Schedulers.MAIN
    }

    override fun call() {
        // 判断debug环境
        if (UIUtils.isDebuggable()) {
            // The list keeps the order in which kits are added, and linkedMapOf keeps its single
            // group key in insertion order, so DoKit receives an ordered configuration.
            val mapList = ArrayList<AbstractKit>()
            mapList.add(EnvSwitchKit())
            mapList.add(ScanKit())
            mapList.add(LCSDKKit())
            mapList.add(HCPlayKit())

            val mutableMap = linkedMapOf<String, MutableList<AbstractKit>>(
                "示例业务" to mapList
            )
            DoKit.Builder(UIUtils.getApp())
                    .customKits(mutableMap)
                    .productId("")
                    .webDoorCallback { context: Context, url: String ->
                        if (TextUtils.isEmpty(url)) return@webDoorCallback
                        // An empty URL returns early, so only non-empty strings reach
                        // RouteUtil.jump.
                        RouteUtil.jump(context, url)
                    }
                    .build()
        }
    }
}
