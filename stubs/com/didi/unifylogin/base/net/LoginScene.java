package com.didi.unifylogin.base.net;

/** Stand-in (stubs/, see README) for the login SDK: what a flow is for; the number goes with each request. */
public enum LoginScene {
    SCENE_CODE_LOGIN(1), SCENE_SET_PHONE(2), SCENE_SET_PWD(3), SCENE_RETRIEVE(4), SCENE_MULTI_FACTOR(5),
    SCENE_LOGINOUT(6), SCENE_THIRD_ONE_BIND_LOGIN(7);

    private final int sceneNum;

    LoginScene(int sceneNum) {
        this.sceneNum = sceneNum;
    }

    public int getSceneNum() {
        return sceneNum;
    }
}
