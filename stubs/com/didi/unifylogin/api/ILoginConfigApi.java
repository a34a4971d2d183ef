package com.didi.unifylogin.api;

import java.util.Map;

/** Stand-in (stubs/, see README) for the login SDK: the login settings. */
public interface ILoginConfigApi {

    /** The law clause under the sign-in button: its text (a string id), its page and its document id. */
    void setLawClauseConfig(int lawStrRes, String lawUrl, String docId);

    void setOptLoginByCode(boolean optLoginByCode);

    /** Whether the law checkbox remembers its state between sign-ins. */
    void setIsLawCbUseCache(boolean useCache);

    void setIsPasswordEncrypt(boolean encrypt);

    /** Values added to every login event. */
    void addOmegaMap(Map<String, Object> map);
}
