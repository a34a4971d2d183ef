/*
 * Supplies the Thanos/Weex runtime with app context, user data, modules, components, configuration
 * and UI factories, and is registered as a ThanosContext service provider. Most methods forward to
 * the static CFThanosManager.sThanosProvider, so that field must be set before any of them runs or
 * the call throws a NullPointerException. Where the host provider leaves something out, this class
 * fills in a default: navigator and Fusion modules, an ImageAdapter image loader, a Glide-based
 * GCanvas loader, and a CommonTitleBar factory whose left and right buttons fire events back to
 * the page.
 */
package com.didi.thanos.cf;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.didi.lib.R;
import com.didi.thanos.cf.module.CFNavigatorModule;
import com.didi.thanos.core_sdk.hybrid.WXFusionModule;
import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.EventEmitter;
import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.taobao.gcanvas.bridges.weex.IGImageLoaderThanos;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.garvilix.ui.titlebar.CommonTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module封装为@ServiceProvider
 */
@ServiceProvider(ThanosContext.class)
public class CFThanosContextProvider implements ThanosContext {

    @Override
    public Application getAppContext() {
        return CFThanosManager.sThanosProvider.getAppContext();
    }

    @Override
    public String getAppKey() {
        return CFThanosManager.sThanosProvider.getAppKey();
    }

    @Override
    public String getUid() {
        return CFThanosManager.sThanosProvider.getUid();
    }

    @Override
    public String getCity() {
        return CFThanosManager.sThanosProvider.getCity();
    }

    public String getPhone() {
        return CFThanosManager.sThanosProvider.getPhone();
    }

    @Override
    public Map<String, Class<? extends WXModule>> getModules() {
        // The two built-in modules go in first, so a host module registered under "navigator" or
        // "Fusion" replaces them through putAll.
        HashMap<String, Class<? extends WXModule>> modules = new HashMap<>();
        modules.put("navigator", CFNavigatorModule.class);
        modules.put("Fusion", WXFusionModule.class);

        // The host's getModules is called twice, once for the null check and once for the copy.
        if (CFThanosManager.sThanosProvider.getModules() != null) {
            modules.putAll(CFThanosManager.sThanosProvider.getModules());
        }

        return modules;
    }

    @Override
    public Map<String, Class<? extends WXComponent>> getComponents() {
        return CFThanosManager.sThanosProvider.getComponents();
    }

    @Override
    public ThanosManager.Config getThanosConfig() {
        ThanosManager.Config.Builder builder = new ThanosManager.Config.Builder();
        // ImageAdapter is the default loader; it is replaced only when the host config carries its
        // own loader.
        builder.setImgLoaderAdapter(new ImageAdapter());
        ThanosManager.Config thanosConfig = CFThanosManager.sThanosProvider.getThanosConfig();
        if (thanosConfig != null) {
            if (thanosConfig.getImgLoaderAdapter() != null) {
                builder.setImgLoaderAdapter(thanosConfig.getImgLoaderAdapter());
            }
            // The HTTP adapter and init config are copied as they are, null included, so only the
            // image loader has a fallback; with no host config the built config has only
            // ImageAdapter set.
            builder.setHttpAdapter(thanosConfig.getHttpAdapter());
            builder.setInitConfig(thanosConfig.getInitConfig());
        }

        return builder.build();
    }

    @Override
    public HashMap<String, String> getOptions() {
        return CFThanosManager.sThanosProvider.getOptions();
    }

    @Override
    public IGImageLoaderThanos getIGImageLoaderThanos() {
        IGImageLoaderThanos imageLoaderThanos = CFThanosManager.sThanosProvider.getIGImageLoaderThanos();
        // A new Glide loader is created on each call when the host supplies none.
        return imageLoaderThanos == null ? new GCanvasGlideImageLoader() : imageLoaderThanos;
    }

    @Override
    public Class<? extends AbsThanosActivity> getThanosActivityClass() {
        return CFThanosManager.sThanosProvider.getThanosActivityClass();
    }

    @Override
    public Logger getLogger() {
        return CFThanosManager.sThanosProvider.getLogger();
    }

    @Override
    public ThanosManager.TitleViewFactory getTitleFactory() {
        ThanosManager.TitleViewFactory titleFactory = CFThanosManager.sThanosProvider.getTitleFactory();
        // A new default factory is built on each call when the host supplies none; it is not
        // cached.
        if (titleFactory == null) {

            titleFactory = new ThanosManager.TitleViewFactory() {
                @Override
                public ThanosManager.TitleWrapper createFactory(final Activity activity) {
                    final CommonTitleBar titleBar = new CommonTitleBar(activity);
                    // 44 dp in pixels: on a density of 3.0 this gives 132, and the int cast drops
                    // any fraction (for example 1.5 gives 66, 2.625 gives 115).
                    int height = (int) (44f * activity.getResources().getDisplayMetrics().density);
                    titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    // The default back button finishes the activity directly and sends no event to
                    // the page.
                    titleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                    return new ThanosManager.TitleWrapper(titleBar, new ThanosManager.TitleOperate() {
                        @Override
                        public void setNaviTitle(View titleView, String title) {
                            titleBar.setTitle(title);
                        }

                        @Override
                        public void setNaviLeft(View titleView, String config) {
                            try {
                                // config is a JSON string in which title wins over icon; if both
                                // are empty the current left views stay, and malformed JSON is
                                // printed and ignored, also leaving the bar unchanged.
                                JSONObject json = new JSONObject(config);
                                String title = json.optString("title");
                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Taps become a clickleftitem event on _root only when the
                                        // hosting activity implements EventEmitter; otherwise they
                                        // do nothing.
                                        if (activity instanceof EventEmitter) {
                                            ((EventEmitter) activity).fireEvent("_root", "clickleftitem", null);
                                        }
                                    }
                                };
                                if (!TextUtils.isEmpty(title)) {
                                    // Clearing first, the default back button included, leaves a
                                    // single left item under the fixed left id.
                                    titleBar.removeAllLeftViews();
                                    titleBar.addLeftTextButton(title, R.id.titlebar_item_left_btn_1).setOnClickListener(onClickListener);
                                    return;
                                }

                                // Reached only when title is empty.
                                String icon = json.optString("icon");
                                if (!TextUtils.isEmpty(icon)) {
                                    titleBar.removeAllLeftViews();
                                    titleBar.addLeftImageButton(icon, R.id.titlebar_item_left_btn_1).setOnClickListener(onClickListener);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void clearNaviLeft(View titleView, String config) {
                            // This also removes the default back button, so the bar has no left
                            // item until setNaviLeft adds one.
                            titleBar.removeAllLeftViews();
                        }

                        @Override
                        public void setNaviRight(View titleView, String config) {
                            try {
                                // Same flow as setNaviLeft on the right side: title before icon,
                                // the right views replaced, and clickrightitem fired on _root.
                                JSONObject json = new JSONObject(config);
                                String title = json.optString("title");
                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (activity instanceof EventEmitter) {
                                            ((EventEmitter) activity).fireEvent("_root", "clickrightitem", null);
                                        }
                                    }
                                };
                                if (!TextUtils.isEmpty(title)) {
                                    titleBar.removeAllRightViews();
                                    titleBar.addRightTextButton(title, R.id.titlebar_item_right_btn_1).setOnClickListener(onClickListener);
                                    return;
                                }

                                String icon = json.optString("icon");
                                if (!TextUtils.isEmpty(icon)) {
                                    titleBar.removeAllRightViews();
                                    titleBar.addRightImageButton(icon, R.id.titlebar_item_right_btn_1).setOnClickListener(onClickListener);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void clearNaviRight(View titleView, String config) {
                            titleBar.removeAllRightViews();
                        }

                        @Override
                        public void setNaviMore(View titleView, String config) {

                        }

                        @Override
                        public void clearNaviMore(View titleView, String config) {

                        }
                    });
                }
            };
        }

        return titleFactory;
    }
}
