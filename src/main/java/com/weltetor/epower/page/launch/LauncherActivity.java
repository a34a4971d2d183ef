/*
 * Decides at launch whether a logged-in user must accept an online privacy document before
 * SplashActivity opens. Logged-out users skip the check. For logged-in users the app-scene
 * document is fetched, and every outcome except cancelling the dialog ends in goToNormalProcess.
 */
package com.weltetor.epower.page.launch;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.compliance.library.dialog.DialogListener;
import com.didioil.biz_core.network.compatible.AbsProCallback;
import com.weltetor.epower.api.modal.DocItemBean;
import com.weltetor.epower.api.tasks.NetDataStore;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.utils.PrivacyUtils;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求线上隐私
        requestOnlinePrivacy();
    }

    private void requestOnlinePrivacy() {
        // Without a login the privacy fetch is skipped entirely.
        if (!LoginController.getInstance().isLoginNow()) {
            this.goToNormalProcess();
            return;
        }
        NetDataStore.getInstance().getPrivacyDataStore().loadData(PrivacyUtils.SCENE_MAP_KEY_APP, new AbsProCallback<DocItemBean>() {
            @Override
            public void onSuccess(DocItemBean data) {
                if (PrivacyUtils.checkPrivacyAgreed(data)) {
                    goToNormalProcess();
                } else {
                    PrivacyUtils.showNetPrivacyDialog(LauncherActivity.this, data, new DialogListener() {
                        @Override
                        public void submit() {
                            // Stores the agreement under the document id as a string, so doc id 12
                            // becomes "12", then auto-signs the app scene before proceeding.
                            PrivacyUtils.setPrivacyAgreed("" + data.getDoc_id());
                            PrivacyUtils.autoSign(PrivacyUtils.SCENE_MAP_KEY_APP);
                            goToNormalProcess();
                        }

                        @Override
                        public void cancel() {
                            // Cancelling closes the launcher without opening SplashActivity.
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onError(String errMsg, int errNo) {
                super.onError(errMsg, errNo);
                // A failed fetch does not block the launch; the user proceeds without seeing the
                // dialog.
                goToNormalProcess();
            }
        });

    }

    private void goToNormalProcess(){
        startActivity(new Intent(this, SplashActivity.class));
        // Zero animation resources suppress the transition, and finish removes the launcher from
        // the back stack so Back does not return here.
        overridePendingTransition(0, 0);
        finish();
    }

}
