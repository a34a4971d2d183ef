/*
 * Switches with default getters, so implementers override only what differs. All default to
 * CONTROL except slideVerifyPreload, which is TREATMENT, and enableSafeKeyboard, which is false.
 */
package com.didi.unifylogin.config

interface ILoginDynamicConfig {

    val enableHalfScreenLogin: ConfigType
        get() = ConfigType.CONTROL

    val isRemindLawByDialog: ConfigType
        get() = ConfigType.CONTROL

    val enableSafeKeyboard: Boolean
        get() = false

    val enableNewRetrieve: ConfigType
        get() = ConfigType.CONTROL

    val slideVerifyPreload: ConfigType
        get() = ConfigType.TREATMENT

    val showOptionalClause: ConfigType
        get() = ConfigType.CONTROL
}
