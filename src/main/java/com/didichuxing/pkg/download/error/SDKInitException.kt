package com.didichuxing.pkg.download.error

/**
 * SDK 初始化失败：不在主线程调用，或宿主未提供 application / xenv
 */
class SDKInitException(message: String) : Exception(message)
