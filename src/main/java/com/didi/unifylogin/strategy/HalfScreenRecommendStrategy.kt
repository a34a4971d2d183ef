/*
 * Picks the recommendation for half-screen login. When one-key login exists, is supported, and has
 * pre-fetched the phone, it reports 4 if a res data adapter is configured and 3 otherwise. When
 * any of those conditions fails, it passes control to `CacheRecommendStrategy`.
 */
package com.didi.unifylogin.strategy

import com.didi.thirdpartylogin.base.ThirdPartyLoginManager
import com.didi.unifylogin.api.LoginPreferredConfig

class HalfScreenRecommendStrategy : AbsRecommendStrategy {

    constructor(helper: LoginWayHelper) : super(helper)

    public override fun doStrategy() {
        val oneKey = ThirdPartyLoginManager.getAbsOneKeyLogin();
        if (oneKey != null && oneKey.isSupport && oneKey.isPreGetPhone) {
            if (LoginPreferredConfig.getResDataAdapter() != null) {
                callBack(4);
            } else {
                callBack(3);
            }
        } else {
            nextStrategy();
        }
    }

    override fun nextStrategy() {
        // Creates a new `CacheRecommendStrategy` with the same helper and runs it straight away.
        CacheRecommendStrategy(helper).doStrategy()
    }
}
