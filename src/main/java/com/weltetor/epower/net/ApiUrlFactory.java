/*
 * Chooses the base URLs for the API gateway and the log-upload endpoint from the server mode held
 * by EnvSet, so that network code targets one environment. Builds that are not debuggable always
 * get the production gateway. In debug builds, modes 2, 3 and 4 select sandbox, test and dev, and
 * any other mode falls back to production.
 */
package com.weltetor.epower.net;

import com.didioil.biz_core.utils.UIUtils;
import com.weltetor.epower.EnvSet;

public class ApiUrlFactory {
    public static final String ONLINE_URL_API = "https://gw.am.corp-api.example";
    public static final String SANDBOX_URL_API = "https://gw-pre.am.corp-api.example";
    public static final String TEST_URL_API = "http://gw-test.intra.corp-api.example";
    public static final String DEV_URL_API = "http://gw-dev.intra.corp-api.example";


    public static String getApiDomain(){
        if (!UIUtils.isDebuggable()){
            return ONLINE_URL_API;
        }

        switch (EnvSet.getInstance().getServerMode()){
            case 2:
                return SANDBOX_URL_API;
            case 3:
                return TEST_URL_API;
            case 4:
                return DEV_URL_API;
        }

        return ONLINE_URL_API;
    }

    /**
     * Unlike getApiDomain, this method does not check whether the build is debuggable, so the
     * server mode alone picks the endpoint. Modes 3 and 4 share one test endpoint, and any other
     * mode gets production.
     */
    public static String getSlsDomain(){
        switch (EnvSet.getInstance().getServerMode()){
            case 2:
                return "http://api-sls.intra.corp-api.example/automarket-fe-oil-mq-pub-pre";
            case 3:
            case 4:
                return "http://api-test-sls.intra.corp-api.example/automarket-fe-oil-mq-pub-test";
        }

        return "https://api-sls.corp-api.example/automarket-fe-oil-mq-pub";
    }
}
