package com.didi.unifylogin.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (stubs/, see README) for the login SDK's settings, read by LoginPreferredConfig.
 */
public class LoginConfigApi implements ILoginConfigApi {

    static volatile LoginTextAdapter sTextAdapter;
    static volatile boolean sShowLoginWithProblem = true;
    static volatile int sLawStrRes;
    static volatile String sLawUrl;
    static volatile String sLawDocId;
    static volatile boolean sOptLoginByCode;
    static volatile boolean sLawCbUseCache = true;
    static volatile boolean sPasswordEncrypt;
    static final Map<String, Object> OMEGA_MAP = new ConcurrentHashMap<>();

    public static void setTextAdapter(LoginTextAdapter adapter) {
        sTextAdapter = adapter;
    }

    public static void setShowLoginWithProblem(boolean show) {
        sShowLoginWithProblem = show;
    }

    @Override
    public void setLawClauseConfig(int lawStrRes, String lawUrl, String docId) {
        sLawStrRes = lawStrRes;
        sLawUrl = lawUrl;
        sLawDocId = docId;
    }

    @Override
    public void setOptLoginByCode(boolean optLoginByCode) {
        sOptLoginByCode = optLoginByCode;
    }

    @Override
    public void setIsLawCbUseCache(boolean useCache) {
        sLawCbUseCache = useCache;
    }

    @Override
    public void setIsPasswordEncrypt(boolean encrypt) {
        sPasswordEncrypt = encrypt;
    }

    @Override
    public void addOmegaMap(Map<String, Object> map) {
        OMEGA_MAP.putAll(map);
    }
}
