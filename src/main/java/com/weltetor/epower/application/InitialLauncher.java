/*
 * Runs main-process startup in a fixed order: the ApiManager network stack, SystemUtil, the Apollo
 * configuration client, then eight tasks handed to AppLauncher, and finally the static hasInit
 * flag. Apollo receives a log delegate that writes to a logger and a user-info delegate that reads
 * login and location data from LoginController and CFLocationManager each time it is asked.
 */
package com.weltetor.epower.application;

import com.core.network.ApiConfig;
import com.core.network.ApiManager;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IUserInfoDelegate;
import com.didichuxing.apollo.sdk.log.ApolloErrorLog;
import com.didichuxing.apollo.sdk.log.ApolloLog;
import com.didichuxing.apollo.sdk.log.ILogDelegate;
import com.didioil.biz_core.network.OilExceptionTransformImpl;
import com.didioil.biz_core.network.OilLazyClientLoader;
import com.didioil.biz_core.network.OilParseResponse;
import com.didioil.biz_core.network.OilUrlTransform;
import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.AppLauncher;
import com.weltetor.epower.location.CFLocationManager;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.task.DKitTask;
import com.weltetor.epower.task.FusionTask;
import com.weltetor.epower.task.LCSDK;
import com.weltetor.epower.task.LoginTask;
import com.weltetor.epower.task.OmegaTask;
import com.weltetor.epower.task.PushTask;
import com.weltetor.epower.task.WSGTask;
import com.weltetor.epower.task.WeChatTask;

import java.util.Map;

public class InitialLauncher {

    /**
     * Becomes true only at the end of initMainProcess; being public and static, any class can read
     * or change it.
     */
    public static boolean hasInit = false;

    public void initMainProcess() {

        initNetwork();
        SystemUtil.init(UIUtils.getApp());
        initApollo();

        new AppLauncher.Builder()
                .addTask(new FusionTask())
                .addTask(new WSGTask())
                .addTask(new LoginTask())
                .addTask(new OmegaTask())
                .addTask(new DKitTask())
                .addTask(new LCSDK())
                .addTask(new WeChatTask())
                .addTask(new PushTask())
                .start();

        // Set once start() returns; whether the tasks have finished by then is up to AppLauncher.
        hasInit = true;
    }

    private void initNetwork() {
        // Response parsing, URL rewriting, exception mapping and lazy client loading each use the
        // Oil implementation.
        ApiManager.init(UIUtils.getApp(), ApiConfig.newBuilder()
                .parseResponse(new OilParseResponse())
                .urlTransform(new OilUrlTransform())
                .exceptionTransform(new OilExceptionTransformImpl())
                .lazyClientLoader(new OilLazyClientLoader()));
    }

    private void initApollo() {
        Apollo.init(UIUtils.getApp());
        Apollo.setNamespace("energy_config");
        Apollo.setLogDelegate(new ILogDelegate() {

            // Each method's parameter named log hides this field, so the methods reach the logger
            // through this.log.
            private Logger log = LoggerFactory.getLogger("Apollo");

            @Override
            public void saveLog(ApolloLog log) {
                // Each entry becomes one debug line; a key a with value 1 is logged as saveLog:
                // a->1.
                for (Map.Entry<String, String> entry : log.getLogEntrySet()) {
                    this.log.debug("saveLog: " + entry.getKey() + "->" + entry.getValue());
                }
            }

            @Override
            public void saveErrorLog(ApolloErrorLog log) {
                this.log.error("saveErrorLog: " + log.getLogKey() + "|" + log.getErrorMsg());
            }
        });
        // Every getter reads current state when Apollo calls it, so later logins and location
        // updates are reflected.
        Apollo.setUserInfoDelegate(new IUserInfoDelegate() {
            @Override
            public String getPhone() {
                return LoginController.getInstance().getPhone();
            }

            @Override
            public String getUid() {
                return LoginController.getInstance().getUid();
            }

            @Override
            public String getToken() {
                return LoginController.getInstance().getTicket();
            }

            @Override
            public String getLatString() {
                return String.valueOf(CFLocationManager.getInstance().getLatitude());
            }

            @Override
            public String getLngString() {
                return String.valueOf(CFLocationManager.getInstance().getLongitude());
            }

            @Override
            public String getOrderCityId() {
                // Order city and location city both return the same current city id from
                // CFLocationManager.
                return String.valueOf(CFLocationManager.getInstance().getCityId());
            }

            @Override
            public String getLocationCityId() {
                return String.valueOf(CFLocationManager.getInstance().getCityId());
            }

            @Override
            public String getLang() {
                // Fixed to zh-CN, the same lang value the privacy tasks send.
                return "zh-CN";
            }
        });
        Apollo.setServerHost("https://as.config-host.example/");
        // Called last, once the namespace, both delegates and the host are set.
        Apollo.startup(true);
    }
}
