/*
 * Keeps a local record of the privacy documents the user has agreed to, stored as one comma-joined
 * string of document ids in the privacy_config preferences, and uses it to decide whether to show
 * a privacy dialog. callShowPrivacyFromBridge loads the document for a scene and answers the web
 * page callback directly when that id is already recorded. Otherwise it shows the dialog, and on
 * agreement it records the id and signs. onLaunch maps login state and the record to an analytics
 * authorization level. A separate integer flag tracks a dialog click state.
 */
package com.weltetor.epower.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.didi.compliance.library.dialog.DialogListener;
import com.didi.compliance.library.dialog.PrivacyDialog;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didichuxing.omega.sdk.analysis.OMGUserStateSetting;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didioil.biz_core.network.compatible.AbsProCallback;
import com.weltetor.epower.foundation.storage.BasePreferences;
import com.weltetor.epower.R;
import com.weltetor.epower.api.modal.DocItemBean;
import com.weltetor.epower.api.tasks.NetDataStore;
import com.weltetor.epower.api.tasks.SignPrivacyTask;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.launch.PrivacyWebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 隐私弹窗工具类
 * <p>
 * 同意之后的记录见 getLocalAgreedVersions
 */
public class PrivacyUtils {

    public static final String SCENE_MAP_KEY_APP = "app";
    public static final String CALLER = "huichong_android";
    public static final String HISTORY_AGREED_VERSIONS = "history_agreed_versions";
    /**
     * Anonymous subclass whose only change is the preferences file name; every read and write in
     * this class goes through it.
     */
    private static BasePreferences mPref = new BasePreferences() {
        @Override
        protected String getSpName() {
            return "privacy_config";
        }
    };

    /**
     * 获取本地签约记录
     *
     * @return 返回同意隐私政策列表
     */
    public static List<String> getLocalAgreedVersions() {
        List<String> agreedDocIdList = new ArrayList<>();
        // The stored form is ids joined by commas, e.g. "12,34", which splits back to ["12",
        // "34"]; an empty or missing value gives an empty list.
        String agreedStr = mPref.getString(HISTORY_AGREED_VERSIONS, "");
        if (TextUtils.isEmpty(agreedStr)) {
            return agreedDocIdList;
        }
        String[] agreedVersions = agreedStr.split(",");
        for (int i = 0; i < agreedVersions.length; i++) {
            agreedDocIdList.add(agreedVersions[i]);
        }
        return agreedDocIdList;
    }

    public static void saveState(int state){
        // Stored under ISCLICK_DIALOG; isAuthorization treats only the value 1 as authorized.
        mPref.putInt("ISCLICK_DIALOG",state);
    }

    public static int getState(){
        // Returns -1 when nothing was ever saved.
        return mPref.getInt("ISCLICK_DIALOG",-1);
    }

    /**
     * 保存本地是否同意隐私
     */
    public static void setPrivacyAgreed(String docId) {
        String agreedStr = mPref.getString(HISTORY_AGREED_VERSIONS, "");
        String newAgreedStr;
        // Appends without checking for duplicates: "12" plus 34 becomes "12,34", and agreeing to
        // 34 again gives "12,34,34".
        if (!TextUtils.isEmpty(agreedStr)) {
            newAgreedStr = agreedStr + "," + docId;
        } else {
            newAgreedStr = docId;
        }
        mPref.putString(HISTORY_AGREED_VERSIONS, newAgreedStr);
    }

    public static void autoSign(String scene) {
        List<String> docIdList = PrivacyUtils.getLocalAgreedVersions();
        // Signs only when at least one document is recorded locally and the user is logged in; the
        // success result is ignored.
        if (!docIdList.isEmpty() && LoginController.getInstance().isLoginNow()) {
            //发送签约协议
            new SignPrivacyTask(new AbsProCallback<String>() {
                @Override
                public void onSuccess(String data) {

                }
            }).exe(scene);
        }
    }

    public static void callShowPrivacyFromBridge(final FusionWebView webView, JSONObject data, final CallbackFunction callbackHandler) {
        final String scene = data.optString("scene");
        NetDataStore.getInstance().getPrivacyDataStore().loadData(scene, new AbsProCallback<DocItemBean>() {
            @Override
            public void onSuccess(final DocItemBean docItemBean) {
                // Already agreed: replies without showing anything, with isShow 0, isAgree -1 and
                // status 1.
                if (PrivacyUtils.checkPrivacyAgreed(docItemBean)) {
                    Map<String,Object> result = new HashMap<>();
                    result.put("isShow", 0);
                    result.put("isAgree", -1);
                    result.put("status", 1);
                    callbackHandler.onCallBack(new JSONObject(result));
                    //之前没有同意过 弹窗确认
                } else {
                    PrivacyUtils.showNetPrivacyDialog(webView.getActivity(), docItemBean, new DialogListener() {
                        @Override
                        public void submit() {
                            // Recorded before signing, so autoSign sees a non-empty list and the
                            // next check for this doc id skips the dialog.
                            PrivacyUtils.setPrivacyAgreed(docItemBean.getDoc_id() + "");
                            PrivacyUtils.autoSign(scene);
                            Map<String,Object> result = new HashMap<>();
                            result.put("isShow", 1);
                            result.put("isAgree", 1);
                            result.put("status", 1);
                            callbackHandler.onCallBack(new JSONObject(result));
                        }

                        @Override
                        public void cancel() {
                            // Declining records nothing, so the dialog appears again on the next
                            // request for this document.
                            Map<String,Object> result = new HashMap<>();
                            result.put("isShow", 1);
                            result.put("isAgree", 0);
                            result.put("status", 0);
                            callbackHandler.onCallBack(new JSONObject(result));
                        }
                    });
                }
            }

            @Override
            public void onError(String msg, int errno) {
                super.onError(msg, errno);
                // Both branches reply as if the document were already agreed, so a load failure
                // never shows the dialog.
                if ("解析协议失败".equals(msg)) {
                    Map<String,Object> result = new HashMap<>();
                    result.put("isShow", 0);
                    result.put("isAgree", -1);
                    result.put("status", 1);
                    callbackHandler.onCallBack(new JSONObject(result));
                } else {
                    Map<String,Object> result = new HashMap<>();
                    result.put("isShow", 0);
                    result.put("isAgree", -1);
                    result.put("status", 1);
                    callbackHandler.onCallBack(new JSONObject(result));
                }
            }
        });
    }

    public static boolean checkPrivacyAgreed(DocItemBean docItemBean) {
        List<String> agreedIds = getLocalAgreedVersions();
        // Ids compare as strings, so the doc id's string form must match what setPrivacyAgreed
        // stored.
        return agreedIds.contains((docItemBean.getDoc_id() + ""));
    }


    /**
     * 显示网络隐私弹窗
     */
    public static void showNetPrivacyDialog(final Activity activity, final DocItemBean bean, final DialogListener dialogListener) {
        // Wraps the caller's listener and forwards submit and cancel unchanged.
        PrivacyDialog dialog = new PrivacyDialog(activity, null, new DialogListener() {
            @Override
            public void submit() {
                dialogListener.submit();
            }

            @Override
            public void cancel() {
                dialogListener.cancel();
            }
        });
        // Tapping the link text opens the document's link_url in PrivacyWebActivity.
        dialog.setLinkJump(() -> PrivacyWebActivity.startActivity(activity, bean.getLink_url()));
        dialog.setDialogTitle(bean.getTitle());
        dialog.setSubmitText(bean.getAgree_btn_text());
        dialog.setCancelText(bean.getDisagree_btn_text());
        dialog.setTitleSize(0, activity.getResources().getDimension(R.dimen.space_size_18));
        dialog.setMsg(bean.getContent());
        dialog.setDesp(bean.getLink_text());
        dialog.showDialog(false);
    }

    public static void onLaunch() {
        if (LoginController.getInstance().isLoginNow()) {
            //第三方监测 对应登录状态
            OmegaSDK.setUserState(OMGUserStateSetting.OMGUserState.OMGUserStateFullAuthorized);
        } else {
            //第三方监测 对应未登录状态
            List<String> agreedDocIds = getLocalAgreedVersions();
            //之前同意过隐私，未登录状态为局部授权
            if (!agreedDocIds.isEmpty() && agreedDocIds.contains("50005446")) {
                OmegaSDK.setUserState(OMGUserStateSetting.OMGUserState.OMGUserStatePartialAuthorized);
                //之前未同意隐私，未登录状态为禁止授权
            } else {
                OmegaSDK.setUserState(OMGUserStateSetting.OMGUserState.OMGUserStateNotAuthorized);
            }
        }
    }

    public static boolean isAuthorization(){
        return getState() == 1;
    }
}
