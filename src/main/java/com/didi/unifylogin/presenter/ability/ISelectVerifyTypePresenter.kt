/*
 * Declares the verify-type selection presenter: fetching the normal or common verify type list,
 * and opening a verify page for a chosen entry.
 */
package com.didi.unifylogin.presenter.ability

import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse
import com.didi.unifylogin.base.presenter.ILoginBasePresenter

interface ISelectVerifyTypePresenter : ILoginBasePresenter {

    /**
     * 获得验证方式列表
     */
    fun getVerifyTypes()

    /**
     * 获得通用验证方式列表
     */
    fun getCommonVerifyTypes()

    /**
     * 进入指定验证页面
     */
    fun toVerify(data: GetVerifyTypesResponse.Data)

    /**
     * Takes no argument, unlike `toVerify`, which needs a selected data entry.
     */
    fun toCommonVerify()
}
