/*
 * Connects JavaScript running in a web view with exported native Java methods, in both directions.
 * A JS call arrives as a message string. It is parsed into an InvokeMessage, and its module and
 * function are resolved through BridgeModuleController to a class and method. The arguments are
 * then adapted: lengths are adjusted when a remote toggle allows it, and callback slots are
 * wrapped in objects that answer back to JS. Finally the method is run by reflection between the
 * before and after hooks. Native-to-JS calls turn callbacks into placeholder ids held in the
 * controller's shared responseCallbacks map until handleResponseFromJS consumes them. All script
 * text goes through executeCallJS, which makes sure it runs on the main thread.
 */
package com.didi.onehybrid.jsbridge;

import android.os.Looper;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.api.core.IWebView;
import com.didi.onehybrid.business.assemble.WebAssembler;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.devmode.FusionRuntimeInfo;
import com.didi.onehybrid.util.FusionUtilKt;
import com.didi.onehybrid.util.log.FusionLog;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IToggle;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.didi.onehybrid.business.ConstantsKt.ERROR_CODE_INVALID_ARGUMENTS;
import static com.didi.onehybrid.business.ConstantsKt.ERROR_CODE_NO_INTERFACE;
import static com.didi.onehybrid.business.ConstantsKt.ERROR_CODE_NO_MODULE;

/**
 * 核心方法
 * 负责 JS -> Native 和 Native -> JS 的交互
 */
public class WebViewJavascriptBridge implements IBridgeInvoker {

    /**
     * Prefix for messages written to the page console, so they can be told apart from the page's
     * own logs.
     */
    private static final String TAG = "WebViewJavascriptBridge";

    /**
     * Counter for native-to-JS callback ids, incremented before each use. Shared by all bridges,
     * as the callbacks they register share one map.
     */
    private static long callbackId = 0;

    /**
     * Target for every script evaluation, and the source of the instance on which non-static
     * exported methods are invoked.
     */
    private IWebView webView;
    /**
     * Receives a record of each invoke and of each bridge exception. Each constructor fills it
     * from its own source.
     */
    private FusionRuntimeInfo fusionRuntimeInfo;
    /**
     * Set only by the assembler constructor. When null, the before and after hooks fall back to
     * the global setting engine's bridge settings.
     */
    private WebAssembler assembler;

    /**
     * Static alias taken once from the controller's namespace map when the class is initialised.
     */
    @Deprecated
    public static Map<String, ExportNamespace> namespaceMap = BridgeModuleController.namespaceMap();

    /**
     * Takes the view and runtime info directly, leaving assembler null so the hooks go to the
     * global settings.
     */
    public WebViewJavascriptBridge(IWebView webView, FusionRuntimeInfo fusionRuntimeInfo){
        this.fusionRuntimeInfo = fusionRuntimeInfo;
        this.webView = webView;
    }

    /**
     * Pulls the runtime info and view from the assembler and keeps the assembler itself for the
     * per-assembly hook supervisor.
     */
    public WebViewJavascriptBridge(WebAssembler assembler) {
        this.assembler = assembler;
        this.fusionRuntimeInfo = assembler.getFusionRuntimeInfo();
        this.webView = assembler.getWebView();
    }

    /**
     * Runtime info is taken only when the container's view is a FusionWebView. Otherwise the field
     * keeps its default.
     */
    @Deprecated
    public WebViewJavascriptBridge(HybridableContainer container) {
        webView = container.getFusionWebView();
        if (webView instanceof FusionWebView) {
            this.fusionRuntimeInfo = ((FusionWebView) webView).getFusionRuntimeInfo();
        }
    }

    /**
     * Returns null when the message does not parse or when the call throws. Failures are written
     * to the native log and to the page console, so JS never sees the exception. invokeFrom is
     * stored on the message and later picks the callback wrapper: "ancient", "previous", or
     * anything else for the default.
     */
    @Override
    public Object invokeNativeMethod(String invokeMessage, String invokeFrom) {
        Object result = null;
        InvokeMessage invocation;
        if ((invocation = BridgeHelper.parseInvokeMessage(invokeMessage)) != null) {
            invocation.setInvokeFrom(invokeFrom);
            try {
                result = invokeNativeMethod(invocation);
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Fusion invoke NativeMethod, error")
                        .append(" : message -> ")
                        .append(invocation.toString())
                        .append(" error ->")
                        .append(e.getMessage());
                FusionLog.log("WebViewJavascriptBridge", stringBuilder.toString());
                consoleErrorLog(TAG + stringBuilder.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Records the invoke first, then resolves the pair. A missing pair is reported as no-module. A
     * pair with a null class or method is reported as no-interface. Only a complete pair runs the
     * target between the hooks. bridgeRecord follows on all three paths. Exceptions caught inside
     * executeTargetMethod leave the result null instead of reaching the caller.
     */
    public Object invokeNativeMethod(InvokeMessage invocation) {
        Object result = null;
        fusionRuntimeInfo.recordBridgeInvoke(invocation);
        Pair<Class<?>, Method> classMethodPair = BridgeModuleController.getExportPair(invocation.moduleName(), invocation.functionName());
        if (classMethodPair != null) {
            Class cls = classMethodPair.getFirst();
            Method m = classMethodPair.getSecond();
            if (cls == null || m == null) {
                FusionLog.log(getClass().getSimpleName(), "invoke error: *************** invoke targetMethod or targetClass is null ***************");
                handleInvokeException(invocation, ERROR_CODE_NO_INTERFACE);
            } else {
                // Both hooks swallow their own errors, so a failing hook never blocks the call or
                // skips the after hook.
                beforeInvokeJs(invocation);
                result = executeTargetMethod(webView, cls, m, invocation);
                afterInvokeJs(invocation);
            }
        } else {
            FusionLog.log(getClass().getSimpleName(), "invoke error: *************** invoke targetNamespace is null ***************");
            handleInvokeException(invocation, ERROR_CODE_NO_MODULE);
        }
        bridgeRecord(invocation);
        return result;
    }

    /**
     * Samples roughly one invoke in ten: a random value of 0.07 gives 7 < 10 and is tracked, 0.5
     * gives 50 and is not. Every Throwable is caught so analytics can never break an invoke.
     */
    private void bridgeRecord(InvokeMessage invocation) {
        try {
            if (Math.random() * 100 < 10) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", fusionRuntimeInfo.getRenderInfo().reqUrl());
                params.put("bridge_name", invocation.functionName());
                params.put("bridge_module", invocation.moduleName());
                params.put("invoke_version", invocation.invokeFrom());
                params.put("org_protocol", invocation.orgProtocol());
                FusionUtilKt.trackEvent("pub_fusion_bridge_invoke_bt", params);
            }
        } catch (Throwable e) {
            FusionLog.log("Waring : trackEvent error *************** " + e.getMessage() + " *****************");
            e.printStackTrace();
        }
    }

    /**
     * JS回调
     */
    @Override
    public void callBackToJS(String callbackId, String res) {
        // The id is placed inside single quotes, while res is inserted raw as a JS expression, so
        // it must already be valid script such as JSON. Example: id "3" and res {"a":1} give
        // javascript:Fusion.callbackJS('3', {"a":1});
        String js = String.format("javascript:Fusion.callbackJS('%s', %s);", callbackId, res);
        executeCallJS(js);
    }

    @Override
    public void executeCallJS(final String jsCommond) {
        FusionLog.log("WebViewJavascriptBridge", "executeCallJS : jsCommond is " + jsCommond);
        // On the main thread the script runs immediately. From any other thread it is posted to
        // the view's queue, so it runs later on the main thread, in posting order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            smartCallJSInternal(webView, jsCommond);
        } else {
            webView.getView().post(new Runnable() {
                @Override
                public void run() {
                    smartCallJSInternal(webView, jsCommond);
                }
            });
        }
    }

    /**
     * Native 调用JS的方法
     */
    @Override
    public void invokeJSMethod(String ns, String methodName, Object... params) {
        // A null params array yields the empty JSON array "[]". Each CallbackFunction is stored in
        // the shared responseCallbacks map and replaced in the array by a placeholder string
        // carrying its id. Every other value is put into the JSONArray unchanged.
        JSONArray jsonArray = new JSONArray();
        int length = (params == null) ? 0 : params.length;
        for (int i = 0; i < length; ++i) {
            Object param = params[i];
            if (param instanceof CallbackFunction) {
                // 给每一个调用JS的异步方法,生成一个 callBackId
                String id = ++callbackId + "";
                String callCodeUnit = String.format("__${%s}__", id);
                BridgeModuleController.responseCallbacks().put(id, (CallbackFunction) param);
                jsonArray.put(callCodeUnit);
            } else {
                jsonArray.put(param);
            }
        }
        invokeJSMethodInternal(webView, ns, methodName, jsonArray.toString());
    }

    /**
     * The InvokeMessage only carries the fields into the script. Namespace and method go inside
     * single quotes, and params is spliced in as a raw JSON array.
     */
    private void invokeJSMethodInternal(IWebView targetWebView, String ns, String methodName, String params) {
        InvokeMessage invocation = new InvokeMessage();
        invocation.setModuleName(ns);
        invocation.setFunctionName(methodName);
        invocation.setArgs(params);
        executeCallJS(String.format("javascript:Fusion.invokeJSMethod('%s', '%s', %s);",
                invocation.moduleName(),
                invocation.functionName(),
                invocation.args()));
    }

    @Override
    public void handleResponseFromJS(String invokeMessage) {
        InvokeMessage invocation;
        if ((invocation = BridgeHelper.parseInvokeMessage(invokeMessage)) != null) {
            CallbackFunction function = BridgeModuleController.responseCallbacks().get(invocation.functionName());
            if (function != null) {
                function.onCallBack(invocation.getArgsForNative());
                BridgeModuleController.responseCallbacks().remove(invocation.functionName());
                FusionLog.log("WebViewJavascriptBridge", "handleResponseFromJS :response is  " + invocation.toString());
            }
        }
    }

    @Deprecated
    public void handleInvokeFromJs(String invokeMessage) {
        InvokeMessage invocation;
        if ((invocation = BridgeHelper.parseInvokeMessage(invokeMessage)) != null) {
            // 不设置就默认认为是 Fusion invoke
            invocation.setInvokeFrom("fusion");
            try {
                invokeNativeMethod(invocation);
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Fusion handle InvokeFromJs, error")
                        .append(": message -> ")
                        .append(invocation.toString())
                        .append(" error ->")
                        .append(e.getMessage());
                FusionLog.log("WebViewJavascriptBridge", stringBuilder.toString());
                consoleErrorLog(TAG + stringBuilder.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the assembler's supervisor over the global settings. Any error is logged and
     * swallowed.
     */
    private void afterInvokeJs(InvokeMessage invocation) {
        try {
            FusionLog.log("WebViewJavascriptBridge", "afterInvokeJs: " + invocation.toString());
            if (assembler != null) {
                assembler.getFusionSettingSupervisor().afterInvokeJSMethod(invocation);
            } else {
                FusionEngine.getSettingEngine().bridgeSetting().afterInvokeJSMethod(invocation);
            }
        } catch (Throwable e) {
            FusionLog.log("WebViewJavascriptBridge", "invoke Waring: afterInvokeJSMethod *********** " + e.getMessage() + " ******************");
            e.printStackTrace();
        }
    }

    /**
     * Runs just before the target method, choosing its hook source the same way as afterInvokeJs.
     */
    private void beforeInvokeJs(InvokeMessage invocation) {
        try {
            FusionLog.log("WebViewJavascriptBridge", "beforeInvokeJs: " + invocation.toString());
            if (assembler != null) {
                assembler.getFusionSettingSupervisor().beforeInvokeJSMethod(invocation);
            } else {
                FusionEngine.getSettingEngine().bridgeSetting().beforeInvokeJSMethod(invocation);
            }
        } catch (Throwable e) {
            FusionLog.log("WebViewJavascriptBridge", "invoke Waring: beforeInvokeJSMethod *********** " + e.getMessage() + " ******************");
            e.printStackTrace();
        }
    }

    /**
     * New parameter handling is used only when the toggle is allowed and its "execute_version"
     * param is something other than "version_old". A disallowed toggle or the default value keeps
     * the old mode. The four caught exception types go to handleException, which returns normally,
     * so the result stays null. InvocationTargetException covers errors thrown inside the target
     * method itself.
     */
    private Object executeTargetMethod(IWebView view, Class cls, Method m, InvokeMessage invocation) {
        Object result = null;
        final Class[] paramTypes = m.getParameterTypes();
        boolean executeNewVersion = false;
        IToggle toggle = Apollo.getToggle("fusion_new_execute_target_method");
        if (toggle.allow()) {
            String executeVersion = toggle.getExperiment().getParam("execute_version", "version_old");
            executeNewVersion = !("version_old".equals(executeVersion));
        }
        Object[] args = handleMethodParam(view, m, paramTypes, invocation, executeNewVersion);
        // Static methods are invoked with the class as receiver, which reflection ignores.
        // Instance methods need the view to supply the module instance for cls.
        boolean isStatic = Modifier.isStatic(m.getModifiers());
        try {
            if (isStatic) {
                //静态方法
                result = m.invoke(cls, args);
            } else {
                result = m.invoke(view.getExportModuleInstance(cls), args);
            }
        } catch (IllegalAccessException illegalAccessException) {
            handleException(illegalAccessException, "executeTargetMethod", m.getName(), invocation, executeNewVersion,
                    view);
        } catch (InvocationTargetException invocationTargetException) {
            handleException(invocationTargetException, "executeTargetMethod", m.getName(), invocation, executeNewVersion
                    , view);
        } catch (IllegalArgumentException illegalArgumentException) {
            handleException(illegalArgumentException, "executeTargetMethod", m.getName(), invocation, executeNewVersion
                    , view);
        } catch (NullPointerException nullPointException) {
            handleException(nullPointException, "executeTargetMethod", m.getName(), invocation, executeNewVersion, view);
        }
        return result;
    }

    /**
     * 针对Native的参数处理
     */
    private Object[] handleMethodParam(final IWebView webView, final Method method, final Class<?>[] paramTypes, final InvokeMessage invocation, boolean newMod) {
        try {
            Object[] args = invocation.getArgsForNative();
            final String invokeFrom = invocation.invokeFrom();
            final int paramLength = paramTypes.length;
            // Measured before any resizing; the later checks use args.length, which reflects
            // padding and augmentation.
            final int argLength = args.length;
            if (newMod) {
                if (argLength > paramLength) {
                    if (paramLength != 0) {
                        // 抛异常
                        consoleErrorLog(TAG + " -Fusion handleMethodParam"
                                + ", invoke " + method.getName() + " method"
                                + ", args is more than params that cause the Exception" + ", please check args");
                        throw new IllegalArgumentException("invoke method args number is more than param");
                    } else {
                        // 参数过多,参数长度为0
                        consoleErrorLog(TAG + " -Fusion handleMethodParam"
                                + ", invoke " + method.getName() + " method"
                                + " doesn't need any param" + ", " + "Redundant args have been "
                                + "automatically removed");
                        // 将多余的参数抹掉
                        args = null;
                    }
                }
                if (argLength < paramLength) {
                    // 先拍平成 paramLength 长度
                    Object[] resizedArgs = new Object[paramLength];
                    System.arraycopy(args, 0, resizedArgs, 0, args.length);
                    consoleLog(TAG + " - handleMethodParam"
                            + ", invoke " + method.getName()
                            + " method" + ", args is less than params"
                            + ", auto resize argLength to paramLength");
                    args = resizedArgs;
                }
            }
            for (int i = 0; i < paramLength; ++i) {
                final Class paramType = paramTypes[i];
                // Only parameters declared as CallbackFunction itself match. Subtypes of it are
                // left as plain args.
                if (paramType.isInterface() && paramType == CallbackFunction.class) {
                    //如果Native含有CallbackFunction类型的参数
                    if (i == paramLength - 1 && args.length < paramLength) {
                        // 如果 put method 入参时,最后一个参数是 Callback,但 args 却没有 Callback -> 说明JS没有回调
                        // 要对 args 扩容,为最后一个位置赋一个空的 CallbackFunction 实现
                        // 为了接收最后一个 Callback 的接口
                        Object[] augmentedArgs = new Object[args.length + 1];
                        // This branch fires only in old mode, because new mode has already padded
                        // args. Example: method (String, CallbackFunction) with args ["x"] gives
                        // ["x", no-op callback].
                        System.arraycopy(args, 0, augmentedArgs, 0, args.length);
                        augmentedArgs[i] = new CallbackFunction() {
                            @Override
                            public void onCallBack(Object... objs) {
                                // 空的方法实现
                            }
                        };
                        // 返回扩容后的参数
                        args = augmentedArgs;
                    } else if (args[i] == null) {
                        // 如果传进来的参数为CallbackFunction类型,且值为null。则设置一个空的回调方法
                        args[i] = new CallbackFunction() {
                            @Override
                            public void onCallBack(Object... objs) {
                                // 空的方法实现
                            }
                        };
                        consoleLog(TAG + " - handleMethodParam"
                                + ", method: "
                                + method.getName() + ", CallbackFunction is null"
                                + ", auto create a new CallbackFunction");
                    } else {
                        // 传进来的callbackFunction类型参数是有意义的 那么就进入 JS 回调的一些逻辑
                        if ("ancient".equals(invokeFrom)) {
                            // 远古版:老版本(老fusion_sdk)
                            // Callback 要的是线性 Key -> 第几个 callback
                            Integer index = (Integer) args[i];
                            // The arg must be an Integer index. Any other type throws inside the
                            // try and ends in handleException with null args.
                            args[i] = new AncientCallbackToJS(this, index, invocation.traceId(), fusionRuntimeInfo);
                            consoleLog(TAG + " - handleMethodParam"
                                    + ", method: "
                                    + method.getName()
                                    + ", invoke from: "
                                    + invokeFrom
                                    + ", Converted to AncientCallbackToJS");
                        } else if ("previous".equals(invokeFrom)) {
                            // 早期版本(老jsbridge)
                            // Callback 要的是原始 callId(string)
                            String callId = invocation.previousCallId();
                            // Combines the message's previous callId with the arg's string form,
                            // so a non-string arg is turned into text here.
                            String callbackFunction = String.valueOf(args[i]);
                            args[i] = new PreviousCallbackToJS(this, callId, callbackFunction, invocation.traceId()
                                    , fusionRuntimeInfo);
                            consoleLog(TAG + " - handleMethodParam"
                                    + ", method: "
                                    + method.getName()
                                    + ", invoke from: "
                                    + invokeFrom
                                    + ", Converted to PreviousCallbackToJS");
                        } else {
                            // 默认为 Fusion invoke,FusionWebView 也属于此类 Callback
                            // Callback 要的是原始 callId(string)
                            String callbackFunction = String.valueOf(args[i]);
                            // The arg's string form is taken as the callback identifier that
                            // DefaultCallbackToJS will answer to.
                            args[i] = new DefaultCallbackToJS(this, callbackFunction, invocation.traceId(),
                                    fusionRuntimeInfo);
                            consoleLog(TAG + " - handleMethodParam"
                                    + ", method: "
                                    + method.getName()
                                    + ", invoke from: "
                                    + invokeFrom
                                    + ", Converted to DefaultCallbackToJS");
                        }
                    }
                }
            }
            return args;
        } catch (Exception e) {
            // Reports the failure and falls through to return null. The later reflective invoke
            // then fails for methods that have params, and that failure is caught there.
            handleException(e, "handleMethodParam", method.getName(), invocation, newMod, webView);
        }
        return null;
    }

    /**
     * Sends an analytics event, logs to the page console, and optionally alerts. Every exception
     * type is recorded under ERROR_CODE_INVALID_ARGUMENTS against the message's traceId.
     * error_location reads like "-version: new -at: handleMethodParam -inline:42", using the line
     * number of the top stack frame.
     */
    private void handleException(Exception e, final String atPosition,
                                 final String methodName, final InvokeMessage invocation, boolean newMod, IWebView webView) {
        Map<String, Object> params = new HashMap<>();
        params.put("error_type", e.getClass().getName());
        params.put("error_message", e.getMessage());
        params.put("error_location", ("-version: " + (newMod ? "new " : "old ")) + "-at: " + atPosition + " " +
                "-inline:" + ((e.getStackTrace() == null) ? " -1" : e.getStackTrace()[0].getLineNumber()));
        params.put("bridge_target_method", methodName);
        params.put("bridge_args", invocation.args());
        params.put("bridge_origin", invocation.invokeFrom());
        params.put("accident_scene", ((webView != null && webView.getUrl() != null) ? webView.getUrl() : ""));
        OmegaSDK.trackEvent("tech_fusion_jsbridge_params_error", params);

        consoleErrorLog(TAG + " - handleException"
                + ", wrong args caused the Exception" + ": " + e.getMessage()
                + ", method: " + methodName
                + ", please check args");

        // alert 提示
        final IToggle webviewMonitorToggle = Apollo.getToggle("webview_debug_monitor_enable");
        // The alert appears only when the monitor toggle is allowed or the engine is in debug
        // mode.
        if ((webviewMonitorToggle != null && webviewMonitorToggle.allow()) || FusionEngine.isDebugMode()) {
            windowAlert(methodName + "参数错误，请比对参数类型及个数");
        }
        // 统计
        fusionRuntimeInfo.recordBridgeException(invocation.traceId(), ERROR_CODE_INVALID_ARGUMENTS);
        // Logs the details only. Nothing is rethrown, so the calling method returns its null
        // result.
        throwInvokeException(e, invocation, webView);
    }

    /**
     * The error scene is the view's URL, or empty when the view or its URL is null.
     */
    private void throwInvokeException(Exception e, InvokeMessage invocation, IWebView webView) {
        String errorScene = "";
        if (webView != null && (webView != null && webView.getUrl() != null)) {
            errorScene = webView.getUrl();
        }

        String invokeDetail = invocation.toString();
        StringBuilder errorBuild = new StringBuilder();
        errorBuild.append("Invoke ERROR :************ ")
                .append("Bridge invoke Detail:\n" + invokeDetail + "\n" + "Error occur in :" + errorScene + "\n")
                .append("*******************");
        FusionLog.log("WebViewJavascriptBridge", errorBuild.toString());
        FusionLog.log("WebViewJavascriptBridge", "ERROR :************ " + e.getMessage() + "*******************");

        e.printStackTrace();
    }

    /**
     * Reports the lookup error code to analytics and records it against the message's traceId. No
     * script is sent to the page on this path.
     */
    private void handleInvokeException(InvokeMessage invocation, String error) {
        OmegaSDK.trackEvent("tone_p_x_fusion_jsbridge", error);
        fusionRuntimeInfo.recordBridgeException(invocation.traceId(), error);
    }

    /**
     * The evaluation result is dropped because no result callback is passed.
     */
    private void smartCallJSInternal(IWebView targetWebView, String actJS) {
        targetWebView.evaluateJavascript(actJS, null);
    }

    // Text is passed as an escaped JS string literal so quotes and line breaks cannot break out of it
    private void consoleLog(String logStr) {
        // Example: the text say "hi" becomes console.log("say \"hi\""); so the quote cannot end
        // the literal early.
        String js = String.format("javascript:console.log(%s);", JSONObject.quote(logStr));
        executeCallJS(js);
    }

    /**
     * Used for invoke and parameter failures so they appear as errors in the page console.
     */
    private void consoleErrorLog(String logStr) {
        String js = String.format("javascript:console.error(%s);", JSONObject.quote(logStr));
        executeCallJS(js);
    }

    /**
     * Raises a blocking alert in the page. It is called only from handleException, under the
     * toggle or debug mode.
     */
    private void windowAlert(String logStr) {
        String js = String.format("javascript:window.alert(%s);", JSONObject.quote(logStr));
        executeCallJS(js);
    }

    @Deprecated
    public JSONArray getExportModules() {
        // Delegates to the controller's shared registry, so every bridge returns the same module
        // list.
        return BridgeModuleController.getExportModules();
    }

    @Deprecated
    public Object invokeNativeMethod(String invokeMessage) {
        // Defaults the origin to "fusion", the same choice handleInvokeFromJs makes.
        return invokeNativeMethod(invokeMessage, "fusion");
    }

    @Deprecated
    public ExportNamespace getExportModule(String name) {
        // Reads from the controller's current namespace map, not from the static alias captured at
        // class load.
        return BridgeModuleController.namespaceMap().get(name);
    }

    /**
     * Returns a fresh, empty object on each call, never the bridge's own runtime info.
     */
    @Deprecated
    public FusionRuntimeInfo getFusionRuntimeInfo() {
        // Compatible with previous versions
        return new FusionRuntimeInfo();
    }

    @Deprecated
    public static void export(String name , Class cls){
        // Registers the class under the name in the controller's shared registry, where every
        // bridge's lookups see it.
        BridgeModuleController.export(name, cls);
    }

}
