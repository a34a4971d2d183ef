package com.didi.unifylogin.utils;

/**
 * Stand-in (stubs/, see README) for the login SDK: the screens of a login flow. LoginFragmentManager
 * maps each to its fragment; STATE_SET_PWD is the stand-in's password screen.
 */
public enum LoginState {
    STATE_INPUT_PHONE, STATE_CODE, STATE_CONFIRM_PHONE, STATE_NEW_PHONE, STATE_SET_PWD,
    STATE_SELECT_VERIFY_TYPE, STATE_MERCHANT_VERIFY, STATE_CHECK_IDENTITY, STATE_CAPTCHA,
    STATE_LOGIN_SELECT_VERIFY_TYPE, STATE_MULTI_IDENTITY, STATE_PERSON_ORDER_VERIFY,
    STATE_ONE_KEY, STATE_ONE_KEY_HALF_SCREEN, STATE_THIRD_ONE_KEY_BIND, STATE_BIND_THIRD_PHONE
}
