/*
 * Entry activity that decides whether privacy consent must be shown before moving on to
 * SplashActivity. On Android P and later, it gives the web view a separate data directory in any
 * process other than the main one. It closes itself when it is not the root of its task. If
 * consent is already recorded, it goes straight on. Otherwise it shows a dialog in which both
 * agree and refuse continue to the splash screen, but only agreeing stores the document id and
 * initialises push.
 */
package com.weltetor.epower.page.launch;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.compliance.library.dialog.DialogListener;
import com.didi.compliance.library.dialog.PrivacyDialog;
import com.weltetor.epower.R;
import com.weltetor.epower.push.PushHelper;
import com.weltetor.epower.utils.PrivacyUtils;
import com.zxing.ContextHelper;

/**
 * LauncherActivity
 */
public class LocalLauncherActivity extends AppCompatActivity {

    /**
     * Document id recorded as agreed when the user accepts the dialog.
     */
    public static final int FIX_DOC_ID = 50005446;

    //应用首次启动的隐私协议
    public static final String FIX_FIRSTLAUNCH_URL = "https://policy.example/agreement/index.html?mode=2&bc_scene=huichong_app_firstlaunch&lang=zh-CN&bc_appid=YOUR_BC_APPID&appversion=" + ContextHelper.getAppVersion();
    //用户登录前的隐私协议
    public static final String FIX_LOGIN_URL = "https://policy.example/agreement/index.html?mode=2&bc_scene=huichong_app_login&lang=zh-CN&bc_appid=YOUR_BC_APPID&appversion=" + ContextHelper.getAppVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String pkgName = getApplication().getPackageName();
            if (!TextUtils.isEmpty(processName) && !processName.equalsIgnoreCase(pkgName)) {
                // Since Android P, processes cannot share one WebView data directory. A process
                // named differently from the package therefore gets its own suffix.
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // When this activity is not the task root, the app is already running in this task, so it
        // just closes instead of restarting the launch flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        if (PrivacyUtils.isAuthorization()) {
            //已经弹过了隐私弹窗
            goToNormalProcess();
        } else {
            //没有同意过隐私弹窗
            showLocalPrivacyDialog();
        }
    }

    private void showLocalPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this, null, new DialogListener() {
            @Override
            public void submit() {
                // Agreeing stores the document id and state 1, and initialises push only after
                // consent.
                PrivacyUtils.setPrivacyAgreed(String.valueOf(FIX_DOC_ID));
                PrivacyUtils.saveState(1);
                PushHelper.init();
                goToNormalProcess();
            }

            @Override
            public void cancel() {
                // Refusing stores state 0 but still continues into the app; push is not
                // initialised.
                PrivacyUtils.saveState(0);
                goToNormalProcess();
            }
        });
        // The dialog's link opens the first-launch agreement in PrivacyWebActivity.
        dialog.setLinkJump(() -> PrivacyWebActivity.startActivity(LocalLauncherActivity.this, FIX_FIRSTLAUNCH_URL));
        dialog.setDialogTitle(R.string.privacy_dialog_title);
        dialog.setSubmitText(getString(R.string.privacy_agree));
        dialog.setCancelText(getString(R.string.privacy_refuse));
        // Unit 0 is the pixel unit, which matches getDimension's pixel result.
        dialog.setTitleSize(0, getResources().getDimension(R.dimen.space_size_18));
        dialog.setMsg(getString(R.string.privacy_content));
        dialog.setDesp(getString(R.string.privacy_link));
        dialog.showDialog(false);
    }

    private void goToNormalProcess() {
        Intent intent = new Intent(LocalLauncherActivity.this, SplashActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes the launcher from the back stack, so Back from the splash screen does
        // not return here.
        finish();
    }
}
