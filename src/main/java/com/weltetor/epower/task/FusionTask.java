/*
 * Sets up the hybrid web engine on the main scheduler. The settings builder gets a logger that
 * sends each message to Log.e, the business agent and new-style resource interception, and offline
 * bundles are added only when a remote experiment turns them on. The engine is initialised with
 * the application before the bridge module is exported under its name.
 */
package com.weltetor.epower.task;

import android.util.Log;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.FusionSettingEngine;
import com.didi.onehybrid.offline.Gen2OfflineBundleSetting;
import com.didioil.biz_core.utils.UIUtils;
import com.didioil.launcher.executor.Schedulers;
import com.didioil.launcher.task.LaunchTask;
import com.weltetor.epower.EnvSet;
import com.weltetor.epower.hybrid.EpowerBusinessAgent;
import com.weltetor.epower.hybrid.FusionModule;
import com.weltetor.epower.utils.ApolloUtil;

public class FusionTask extends LaunchTask {
    @Override
    public Schedulers runOn() {
        return Schedulers.MAIN;
    }
    @Override
    protected void call(){
        FusionSettingEngine.Builder builder = new FusionSettingEngine.Builder()
                .addFusionLogger(msg -> Log.e("fusionLog", msg))
                .addBusinessSetting(new EpowerBusinessAgent())
                .openNewResourceIntercept(true);
        // The experiment value defaults to 0, so offline mode stays off unless the value is
        // exactly 1.
        int apolloConfig = ApolloUtil.getApolloExperimentValue("xjhc_offlinebundle_config","openofflinemode",0);
        if(apolloConfig == 1){
            builder.addOfflineBundleSetting(new Gen2OfflineBundleSetting() {
                // isOfflineOpen is true only for URLs under the h5 path of the host picked by
                // server mode; any other URL gets false.
                @Override
                public boolean isOfflineOpen(String url) {
                    // server mode 2: pre-release environment
                    if(EnvSet.getInstance().getServerMode() == 2){
                        return url.startsWith("https://h5-pre.intra.corp-api.example/h5/");
                    }else{
                        return url.startsWith("https://h5.corp-api.example/h5/");
                    }

                }
            });
        }
        FusionEngine.init(UIUtils.getApp(), builder.build());
        FusionEngine.export(FusionModule.EXPORT_NAME, FusionModule.class);
    }
}
