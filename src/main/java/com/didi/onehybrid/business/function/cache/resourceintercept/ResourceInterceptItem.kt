/*
 * Decides, for each WebView resource request, whether a resource produced by an interceptor chain
 * should replace the default loading. Only GET requests are considered. The chain is built from
 * the configured interceptors, then the offline interceptor when offline mode is on, then
 * disk-cache and HTTP loaders when the settings allow interception for this URL and its MIME type.
 * The chain's result goes back to the WebView; the superclass result is used instead when the
 * chain returns null or throws. The resource's origin is recorded in the runtime info.
 */
package com.didi.onehybrid.business.function.cache.resourceintercept

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IWebResourceRequest
import com.didi.onehybrid.api.wrapper.IWebResourceResponse
import com.didi.onehybrid.business.SYSTEM
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.business.function.cache.WebResourceInterceptor
import com.didi.onehybrid.business.function.cache.resource.CacheRequestImpl
import com.didi.onehybrid.business.function.cache.resource.ICacheWebResource
import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.util.FusionMimeTypeMap
import com.didi.onehybrid.util.log.FusionLog

class ResourceInterceptItem(
    private val settingSupervisor: FusionSettingSupervisor,private val fusionRuntimeInfo: FusionRuntimeInfo):FunctionItem() {
    private val TAG="ResourceInterceptItem"
    override fun shouldInterceptRequest(
        view: IWebView?,
        request: IWebResourceRequest?): IWebResourceResponse? {
        val url=request?.getUrl()?.toString()
        val method= request?.getMethod() ?: ""
        // Stays empty when the URL is null or its MIME type is unknown, and that empty string is
        // then handed to the MIME filter.
        var mimeTypeShould=""
        FusionLog.log(TAG,"shouldInterceptRequest enter ... , method is $method ," +
                "url is ${url}")
         if(url!=null){
             val mimeType=  FusionMimeTypeMap.getMimeTypeFromUrl(url)
             mimeTypeShould=mimeType?:""
         }
        try {
            if(!method.equals("GET",true)){
                FusionLog.log(TAG,"can not intercept request ,because this request is" +
                        " not GET ... ")
                return super.shouldInterceptRequest(view,request)
            }
            // List order is call order, so configured interceptors see the request first and the
            // HTTP loader sees it last.
            val interceptors: MutableList<WebResourceInterceptor> = mutableListOf()
            interceptors.addAll( settingSupervisor.getResourceInterceptor())
            if(settingSupervisor.isOfflineOpen()){
                 settingSupervisor.getOfflineInterceptor()?.apply {
                     interceptors.add(this)
                 }
            }
            if(settingSupervisor.shouldInterceptRequest(view,url) && isCanCacheables(mimeTypeShould)){
                //只加本地和网络的缓存
                interceptors.add(DiskCacheInterceptor())
                interceptors.add(HttpResourceLoaderInterceptor())
            }
            request?.let{
                val cacheReq = CacheRequestImpl(it)
                val realChain= RealResourceChain(interceptors,0,cacheReq)
                val response: ICacheWebResource? =realChain.proceed(cacheReq)
                // When the chain yields null, the resource is recorded as coming from SYSTEM.
                fusionRuntimeInfo.addResFrom(url, response?.getResourceFrom() ?: SYSTEM) // 4 表示其他资源
                return response ?: super.shouldInterceptRequest(view,request)
            }
        }catch (throwable: Throwable){
            // Any throwable from the settings or from an interceptor is caught here, so the
            // WebView falls back to the superclass result below.
            FusionLog.log(TAG,"intercept request error:**************************${throwable.message} ")
            throwable.printStackTrace()
        }
        return super.shouldInterceptRequest(view,request)
    }
    private fun isCanCacheables(mime:String):Boolean{
        FusionLog.log(TAG,"request url mimeType is $mime")
        return settingSupervisor.filterCacheMimeType(mime)
    }
}
