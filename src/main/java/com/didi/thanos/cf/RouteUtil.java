/*
 * Routes a URL inside the app: it is rewritten by regex rules read from an Apollo experiment, then
 * opened as a Thanos page, a hybrid web page or an ARouter route. Web and thanos URLs go to a
 * local dev host in local-host mode; in H5 mode, or when Thanos cannot take the URL, they go to
 * the hybrid activity; otherwise they open in Thanos. Every other URL is normalised by
 * generateRouteUrl and opened through ARouter.
 */
package com.didi.thanos.cf;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.didi.thanos.weex.ThanosBridge;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;
import com.garmetro.garvilix.hybrid.module.HybridModel;

import java.util.List;

public class RouteUtil {

    /**
     * Not final, so the default rules can be replaced at run time; an empty value turns rewriting
     * off.
     */
    public static String ROUTER_DEFAULT_VALUE = "";
    public static final String ROUTER_HOST = "routes.example";

    public static void jump(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String routeUrl = rewrite(url);
        // The "http" prefix also catches https URLs.
        if (routeUrl.startsWith("http") || routeUrl.startsWith("thanos")) {
            if (Config.isLocalHostMode(context)) {
                try {
                    // local host mode maps the original, non-rewritten page path
                    String hostUrl = "http://" + Config.getLocalHost(context) + "/dist/pages" + url.split("/pages")[1].replace(".html", ".js");
                    ThanosBridge.routeToThanosPageWithDefUrl(context, hostUrl, hostUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Config.isH5Mode(context) || !ThanosBridge.routeToThanosPageWithUrl(context, routeUrl, null)) {
                ARouter.getInstance().build("/hybrid/hybridActivity")
                        .withSerializable("hybridModel", HybridModel.newInstance(routeUrl))
                        .navigation(context);
            }
        } else {
            ARouter.getInstance().build(Uri.parse(generateRouteUrl(routeUrl))).navigation(context);
        }
    }

    /**
     * 动态换URL
     */
    public static String rewrite(String url) {
        // rules is a JSON array of objects with pattern and replace fields, parsed into
        // BeanRouterRule; an empty value leaves the URL as it is.
        String rules = getApolloValue("router_rules", ROUTER_DEFAULT_VALUE);
        String[] regexs = {};
        String[] replacements = {};
        if (!TextUtils.isEmpty(rules)) {
            List<BeanRouterRule> beanRouterRuleList = JSON.parseArray(rules, BeanRouterRule.class);
            regexs = new String[beanRouterRuleList.size()];
            replacements = new String[beanRouterRuleList.size()];
            for (int index = 0; index < beanRouterRuleList.size(); index++) {
                regexs[index] = beanRouterRuleList.get(index).pattern;
                replacements[index] = beanRouterRuleList.get(index).replace;
            }
        }
        return calibrate(url, regexs, replacements);
    }

    private static String getApolloValue(String paramKey, String defaultV) {
        // The value is read from the experiment of the "app_rules" toggle, with defaultV passed as
        // the fallback.
        IToggle toggle = Apollo.getToggle("app_rules");
        toggle.allow();
        IExperiment iExperiment = toggle.getExperiment();
        iExperiment.getTestKey();
        return iExperiment.getParam(paramKey, defaultV);
    }

    private static String calibrate(String url, String[] regexs, String[] replacements) {
        // Rules apply in list order, each on the previous output, through String.replaceAll, so
        // patterns are regexes and replacements may use group references such as $1; an invalid
        // pattern throws up through jump.
        if (!TextUtils.isEmpty(url) && regexs.length > 0 && regexs.length == replacements.length) {
            for (int i = 0, length = regexs.length; i < length; ++i) {
                url = url.replaceAll(regexs[i], replacements[i]);
            }
        }
        return url;
    }

    public static String generateRouteUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(uri.getPath())) {
            String[] paths = uri.getPath().split("/");
            if (paths.length > 0 && paths.length < 3 && url.contains("://")) {
                String[] urlArr = url.split("://");
                url = urlArr[0] + "://" + ROUTER_HOST + "/" + urlArr[1];
            }
        }
        return url;
    }


    /**
     * Field names must match the JSON keys pattern and replace for fastjson to fill them.
     */
    public static class BeanRouterRule {
        public String pattern;
        public String replace;
    }
}
