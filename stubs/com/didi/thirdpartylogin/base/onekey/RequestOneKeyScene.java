package com.didi.thirdpartylogin.base.onekey;

/** Stand-in (stubs/, see README) for the third-party login SDK: why the phone is asked for. */
public enum RequestOneKeyScene {
    SCENE_ONE_KEY_INIT
}
