package com.didi.onehybrid.business.function.jsbridge

import android.net.Uri
import android.text.TextUtils
import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.api.wrapper.IJsPromptResult
import com.didi.onehybrid.business.function.FunctionItem
import com.didi.onehybrid.business.setting.FusionSettingSupervisor
import com.didi.onehybrid.devmode.FusionRuntimeInfo
import com.didi.onehybrid.jsbridge.BridgeHelper
import com.didi.onehybrid.jsbridge.BridgeModuleController
import com.didi.onehybrid.jsbridge.IBridgeInvoker
import com.didi.onehybrid.jsbridge.OldJavascriptBridgeAdapter
import com.didi.onehybrid.util.Util
import com.didi.onehybrid.util.log.FusionLog
import com.didichuxing.apollo.sdk.Apollo
import org.json.JSONObject

/**
 * java <--> javascript交互，该类的作用：1.注入网页中js脚本(初始化js与Native的交互关系)
 * 2. 通过拦截url和唤起端内交互型弹窗两种方式实现native 处理js请求同时 callback 到底部的目的
 */
class BridgeItem(private val mWebJavascriptBridge : IBridgeInvoker, private val settingSupervisor: FusionSettingSupervisor,private val fusionRuntimeInfo: FusionRuntimeInfo) : FunctionItem() {

    /**
     * True once the script has been loaded for the current page; because it is cleared below 25, a
     * new load whose progress restarts low gets the script again.
     */
    private var mJSInjected=false
    private val TAG="BridgeItem"
    private val mOldJavascriptBridgeAdapter =
        OldJavascriptBridgeAdapter(mWebJavascriptBridge)
    override fun onProgressChanged(view: IWebView?, newProgress: Int) {
        FusionLog.log(TAG,"onProgressChanged() called with: newProgress = $newProgress  mJSInjected $mJSInjected")
        if(newProgress<25){
            if(mJSInjected){
                mJSInjected=false
            }
        }else{
            if(!mJSInjected && view!=null){
                FusionLog.log(TAG,"onProgressChanged() called with: newProgress = $newProgress , webViewLoadLocalJs ...")
                view.let {
                    BridgeHelper.webViewLoadLocalJs(it,"fusion/didibridge4.js")
                }
                mJSInjected=true
            }
        }
        super.onProgressChanged(view,newProgress)
    }

    /**
     * Always returns true and confirms the result on each path, error included, so the prompt is
     * never left to the default handling.
     */
    override fun onJsPrompt(view: IWebView?, url: String?,
                                    message: String?, defaultValue: String?,
                                    result: IJsPromptResult
    ): Boolean {
        try {
            if (message == null || message.isEmpty()) {
                result.confirm("")
                return true
            }
            val messageJson: JSONObject = JSONObject(message)
            val fusion: String = messageJson.optString("fusion")
            // A message such as {"fusion":"loadJSModules"} skips the whitelist check and is
            // answered with the exported module list as a string.
            if (!TextUtils.isEmpty(fusion) && "loadJSModules" == fusion) {
                FusionLog.log(TAG,"loadJSModules ${BridgeModuleController.getExportModules().toString()}")
                result.confirm(BridgeModuleController.getExportModules().toString())
            } else {
                val activity= view?.getActivity()
                activity?.let {
                    // Debug builds skip the whitelist; in release builds the prompt's url must
                    // pass isWhiteUrl, and a null url is refused.
                    if (Util.isApkDebug(it) || (url != null && settingSupervisor.isWhiteUrl(
                            it,
                            url
                        ))
                    ) {
                        //兼容旧版本js
                        if (mOldJavascriptBridgeAdapter.matchPreviousBridgeProtocol(messageJson)) {
                            mOldJavascriptBridgeAdapter.handleInvokeOfPreviousJS(messageJson)
                            FusionLog.log(TAG,"loadJS previous $messageJson")
                            result.confirm("prompt ok")
                        } else {
                            val loadResult =
                                mOldJavascriptBridgeAdapter.handleInvokeFromAncientJS(message)
                            FusionLog.log(TAG,"loadJS ancient message is $message ,response is $loadResult ")
                            result.confirm(loadResult)
                        }
                    } else {
                        result.confirm("please put this url into white list")
                    }

                } ?: result.confirm("")
            }
        } catch (ex: Exception) {
            FusionLog.log(TAG,"onJsPrompt loadJS error :*********************${ex.message} ")
            ex.printStackTrace()
            result.confirm("")
        }
        return true
    }

    private fun checkFusionSchema(url:String?,view: IWebView?):Boolean?{
        try {
            if(url != null && url.startsWith("fusion://")){
                val bridgeUri=Uri.parse(url)
                val originHost=bridgeUri.getQueryParameter("origin")
                view?.let {
                    val androidView= it.getView()
                    androidView?.let {view->
                        val context=view.getContext()
                        if(context!=null && !Util.isApkDebug(context) ){
                            if(TextUtils.isEmpty(originHost)){
                                FusionLog.log(TAG,"fusion bridge originHost isEmpty")
                                return@checkFusionSchema false
                            }
                            if(originHost!= null && !settingSupervisor.isWhiteUrl(context,originHost)){
                                fusionRuntimeInfo.recordRejectBridgeUrl(url)
                                FusionLog.log(TAG,"fusion bridge reject Bridge Url is $url")
                                return@checkFusionSchema false
                            }
                            // 以 WebView 当前页面的 host 做白名单校验，不在白名单则不允许发送桥
                            var pageUrl=it.getUrl()
                            if(pageUrl.isNullOrEmpty()){
                                pageUrl=it.getOriginalUrl()
                            }
                            val pageHost=if(pageUrl.isNullOrEmpty()) null else Uri.parse(pageUrl).getHost()
                            if(pageHost.isNullOrEmpty() || !settingSupervisor.isWhiteUrl(context,pageHost)){
                                fusionRuntimeInfo.recordRejectBridgeUrl(url)
                                FusionLog.log(TAG,"fusion bridge reject Bridge Url is $url , page host is $pageHost")
                                return@checkFusionSchema false
                            }
                        }
                    }
                }
                if(url.startsWith("fusion://invokeNative")){
                    mWebJavascriptBridge.invokeNativeMethod(url,"fusion")
                    FusionLog.log(TAG,"fusion bridge invokeNativeMethod, Url is $url")
                    return@checkFusionSchema true
                }
                if(url.startsWith("fusion://callbackNative")){
                    mWebJavascriptBridge.handleResponseFromJS(url)
                    FusionLog.log(TAG,"fusion bridge handleResponseFromJS, Url is $url")
                    return@checkFusionSchema true
                }

            }
        }catch (throwable: Throwable){
            FusionLog.log(TAG,"fusion bridge error :*****************************${throwable.message }")
            throwable.printStackTrace()
        }
        return null
    }

    override fun shouldOverrideUrlLoading(view: IWebView?, url: String?): Boolean {

        FusionLog.log(TAG,"shouldOverrideUrlLoading(url) enter ... , url is $url")
        val canIntercept=checkFusionSchema(url,view)
        return canIntercept ?: super.shouldOverrideUrlLoading(view, url)
    }



    override fun onLoadResource(view: IWebView?, url: String?) {
        try {
            val activity= view?.getActivity()
            if(url!=null && url.startsWith("fusion://")==true){
                FusionLog.log(TAG,"onLoadResource bridge call $url")
                var originUrl=view?.getUrl()
                if(originUrl.isNullOrEmpty()){
                    originUrl=view?.getOriginalUrl()
                }
                if(originUrl.isNullOrEmpty()){
                    FusionLog.log(TAG,"onLoadResource  originUrl is null, resource is $url")
                    return
                }
                // 白名单检测网页地址是否在白名单内，不在白名单则不允许发送桥
                val origin = Uri.parse(originUrl)
                var originHost:String?=origin.getHost()
                // With no activity or no page host this check is skipped, whereas
                // checkFusionSchema refuses a missing host.
                if(activity!=null && originHost!=null && !settingSupervisor.isWhiteUrl(activity,originHost) ){
                    FusionLog.log(TAG,"onLoadResource originHost is not white host ,$originHost")
                    return
                }
                val bridgeUri=Uri.parse(url)
                // When the remote toggle selects it, the page host is reused for the second check;
                // otherwise the bridge URL's origin parameter is used, and if that is empty
                // nothing is dispatched.
                originHost=if(isWhiteUseOriginUrl()){
                    originHost
                }else{
                    bridgeUri.getQueryParameter("origin")
                }
                /**
                 * 1.首选：debug包不拦截，走原有逻辑
                 * 2.release包需要白名单检测，白名单通过，走原有逻辑。否则拦截此次请求
                 */

                if(activity!=null && !TextUtils.isEmpty(originHost)){
                    if(!Util.isApkDebug(activity) && originHost!= null && !settingSupervisor.isWhiteUrl(activity, originHost)){
                        // In release builds a rejected call is only recorded and then dropped;
                        // debug builds dispatch regardless of the whitelist.
                        fusionRuntimeInfo.recordRejectBridgeUrl(url)
                    }else{
                        if(url.startsWith("fusion://invokeNative")){
                            mWebJavascriptBridge.invokeNativeMethod(url, "fusion")
                        }
                        if(url.startsWith("fusion://callbackNative")){
                            mWebJavascriptBridge.handleResponseFromJS(url)
                        }
                    }
                }

            }
        }catch (throwable: Throwable){
            throwable.printStackTrace()
        }
        FusionLog.log(TAG,"$url  |BridgeItem｜onLoadResource success")
        super.onLoadResource(view, url)
    }

    /**
     * True only when the webview_host_whitelist_v5 toggle is allowed and its is_use_origin_url
     * parameter equals 1; a missing parameter defaults to 0, giving false.
     */
    private fun isWhiteUseOriginUrl():Boolean{
        val toggle = Apollo.getToggle("webview_host_whitelist_v5")
        var param = false
        if (toggle.allow()){
            val value = toggle.experiment.getParam("is_use_origin_url", 0)
            if(value == 1){
                param=true
            }
        }
        return param
    }


}
