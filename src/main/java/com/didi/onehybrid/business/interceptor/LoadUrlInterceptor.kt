package com.didi.onehybrid.business.interceptor

/**
 * A business-side hook on page loads, registered through FusionBusinessSetting.addLoadUrlInterceptor.
 */
interface LoadUrlInterceptor
