package com.didi.onehybrid.jsbridge;

/**
 * Both directions of the bridge: page to native (invokeNativeMethod, handleResponseFromJS) and
 * native to page (callBackToJS, invokeJSMethod, executeCallJS).
 */
public interface IBridgeInvoker {

    Object invokeNativeMethod(String invokeMessage, String invokeFrom);

    void callBackToJS(String callbackId, String res);

    void executeCallJS(String jsCommand);

    void invokeJSMethod(String ns, String methodName, Object... params);

    void handleResponseFromJS(String invokeMessage);
}
