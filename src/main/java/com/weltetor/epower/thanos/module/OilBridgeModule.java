/*
 * Exposes JS-callable methods to a Weex page. User and location requests go to a lazily created
 * InfoModule, with the JS callback wrapped in CallbackWrapper, and URLs open through
 * RouteUtil.jump using this component's context. The class also serves as the hybrid container
 * passed to that module: it supplies the current Activity and returns null for the web view, UI
 * handler and exported-module lookups.
 */
package com.weltetor.epower.thanos.module;

import android.app.Activity;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.didi.thanos.cf.RouteUtil;
import com.didi.thanos.weex.extend.module.BridgeModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.weltetor.epower.hybrid.InfoModule;
import com.weltetor.epower.thanos.CallbackWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class OilBridgeModule extends BridgeModule implements HybridableContainer {

    /**
     * Cache of module instances keyed by class, so each module is built once per bridge instance.
     */
    private HashMap<Class, BaseHybridModule> mModuleMaps = new HashMap<>(40);

    /**
     * Synchronized so that concurrent calls cannot build two instances of one class. If
     * construction throws, null is returned and nothing is cached, so a later call tries again.
     */
    private synchronized <T extends BaseHybridModule> T require(final Class<T> clazz) {
        T value = (T) mModuleMaps.get(clazz);
        if (value == null) {
            try {
                // The module class needs a public constructor taking a HybridableContainer; this
                // bridge is passed in as that container.
                value = clazz.getConstructor(HybridableContainer.class).newInstance(this);
            } catch (Throwable e) {
            }

            if (value != null) {
                mModuleMaps.put(clazz, value);
            }
        }

        return value;
    }

    @Override
    @JSMethod
    public void getUserInfo(JSCallback callback) {
        require(InfoModule.class).getUserInfo(new JSONObject(), new CallbackWrapper(callback));
    }

    @Override
    @JSMethod
    public void getLocationInfo(JSCallback callback) {
        require(InfoModule.class).getLocationInfo(new JSONObject(), new CallbackWrapper(callback));
    }

    @Override
    @JSMethod
    public void openWebViewURL(String url, JSCallback callback) {
        openURL(url, callback);
    }

    @Override
    @JSMethod
    public void openURL(String url, JSCallback jsCallback) {
        RouteUtil.jump(getContext(), url);
    }

    @Override
    @JSMethod
    public void launchNav(String url, JSCallback callback) {
        
    }

    @Override
    @JSMethod
    public void shareSlideUp(JSCallback callback) {

    }

    @JSMethod
    @Override
    public void initEntrance(String params, JSCallback jsCallback) {

    }


    @Override
    public Activity getActivity() {
        // Requires the Weex context to be an Activity; any other context throws
        // ClassCastException.
        return (Activity) getContext();
    }

    @Override
    public Object getExportModuleInstance(Class moduleClass) {
        return null;
    }

    @Override
    public UpdateUIHandler getUpdateUIHandler() {
        return null;
    }

    @Override
    public FusionWebView getFusionWebView() {
        return null;
    }
}
