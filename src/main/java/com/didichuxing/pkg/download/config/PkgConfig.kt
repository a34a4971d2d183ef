/*
 * Immutable settings holder; DownloadHandler reads pollInterval from it to time its repeated
 * update polls.
 */
package com.didichuxing.pkg.download.config

data class PkgConfig(val xenv: String,//环境变量
                     val cityId: String?,//城市ID
                     val token: String?,//token
                     val pollInterval: Int?, //轮询时间
                     val host: String?)  //host
