/*
 * Times how long code login takes when a captcha or slider check was involved, and builds the
 * slider verification parameters. start stamps the time and clears the source. A caller must set
 * from to CAPTCHA or SLIDER before track, which logs and reports the elapsed time and then resets.
 */
package com.didi.unifylogin.utils

import android.content.Context
import android.os.SystemClock
import com.didi.unifylogin.base.api.BaseListenerContainer
import com.didi.unifylogin.base.model.FragmentMessenger
import com.didi.unifylogin.base.net.LoginScene
import com.didichuxing.security.hmverify.slider.HMSliderVerifyParam
import com.didichuxing.security.safecollector.WsgSecInfo

object SlideCodeUtil {
    var start = 0L
    var from = From.DEFAULT

    /**
     * 滑块验证码的参数
     */
    fun getVerifyParam(context: Context): HMSliderVerifyParam {
        // The app id and language are filled in only when a net-param listener exists.
        return HMSliderVerifyParam().apply {
            sceneId = "1"
            sid = WsgSecInfo.customId(context)
            BaseListenerContainer.getNetParamListener()?.let {
                bizAppId =  it.getAppId().toString()
                lang =  it.getLanguage()
            }
        }
    }

    fun start() {
        start = SystemClock.elapsedRealtime()
        from = From.DEFAULT
    }

    fun track() {
        // A report is sent only in the code-login scene, after start has run and a non-default
        // source was set. For example, start at 5000 ms and track at 6200 ms give a cost of 1200.
        if (FragmentMessenger.nowScene == LoginScene.SCENE_CODE_LOGIN &&
            from != From.DEFAULT && start != 0L
        ) {
            val cost = SystemClock.elapsedRealtime() - start
            LoginLog.write(
                "SlideCodeUtil", "cost: $cost ms, " +
                        "verify_type: ${from.value}"
            )
            LoginOmegaUtil("pub_passport_code_loading_cost_bt")
                .add("cost", cost)
                .add("verity_type", from.value)
                .send()
            reset()
        }
    }

    fun reset() {
        from = From.DEFAULT
        start = 0
    }

    enum class From(val value: String) {
        DEFAULT("default"),
        CAPTCHA("picture"),
        SLIDER("slider")
    }

}
