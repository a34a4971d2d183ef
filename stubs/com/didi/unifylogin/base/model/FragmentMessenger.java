package com.didi.unifylogin.base.model;

import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse;
import com.didi.unifylogin.utils.LoginState;

import java.util.List;

/**
 * Stand-in (stubs/, see README) for the login SDK: what the screens of one flow hand on to each
 * other (the scene, the phones, the code and verification chosen, the screen after a check).
 */
public class FragmentMessenger {

    /** The scene of the flow that runs now. */
    public static LoginScene nowScene;

    private LoginScene scene;
    private String cell;
    private String newCell;
    private String code;
    private int codeType;
    private String prompt;
    private boolean voiceSupport;
    private String sessionId;
    private int verifyType;
    private int mfaScene = -1;
    private String helpLink;
    private List<GetVerifyTypesResponse.Data> verifyTypes;
    private LoginState nextState;
    private String channel;
    private boolean needBind;
    private boolean secondaryNumberLogin;
    private boolean prefetchFromInputPhone;

    public LoginScene getScene() {
        return scene;
    }

    public void setScene(LoginScene scene) {
        this.scene = scene;
        nowScene = scene;
    }

    public int getSceneNum() {
        return scene == null ? 0 : scene.getSceneNum();
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getNewCell() {
        return newCell;
    }

    public void setNewCell(String newCell) {
        this.newCell = newCell;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean getVoiceSupport() {
        return voiceSupport;
    }

    public void setVoiceSupport(boolean voiceSupport) {
        this.voiceSupport = voiceSupport;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public int getMfaScene() {
        return mfaScene;
    }

    public FragmentMessenger setMfaScene(int mfaScene) {
        this.mfaScene = mfaScene;
        return this;
    }

    public String getHelpLink() {
        return helpLink;
    }

    public void setHelpLink(String helpLink) {
        this.helpLink = helpLink;
    }

    public List<GetVerifyTypesResponse.Data> getVerifyTypes() {
        return verifyTypes;
    }

    public void setVerifyTypes(List<GetVerifyTypesResponse.Data> verifyTypes) {
        this.verifyTypes = verifyTypes;
    }

    /** The screen a passed check leads to. */
    public LoginState getNextState() {
        return nextState;
    }

    public void setNextState(LoginState nextState) {
        this.nextState = nextState;
    }

    /** The third-party channel of the flow, if any. */
    public String getChannel() {
        return channel;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public void setSecondaryNumberLogin(boolean secondaryNumberLogin) {
        this.secondaryNumberLogin = secondaryNumberLogin;
    }

    public void setPrefetchFromInputPhone(boolean prefetchFromInputPhone) {
        this.prefetchFromInputPhone = prefetchFromInputPhone;
    }
}
