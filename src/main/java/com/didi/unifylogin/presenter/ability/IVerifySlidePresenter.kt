/*
 * Contract for starting a slider check and submitting its result.
 */
package com.didi.unifylogin.presenter.ability

import com.didichuxing.security.hmverify.slider.HMSliderVerifyParam

interface IVerifySlidePresenter {

    fun toSlide(param: HMSliderVerifyParam)

    fun verifySlideRes(randStr: String, ticket: String)
}
