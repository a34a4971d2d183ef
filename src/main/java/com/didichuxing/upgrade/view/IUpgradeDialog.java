package com.didichuxing.upgrade.view;

import com.didichuxing.upgrade.bean.UpdateResponse;

/**
 * An upgrade dialog as DialogHelper drives it: UpgradeDialog is the built-in one, and
 * UpgradeConfig.iUpgradeDialog may name the app's own.
 */
public interface IUpgradeDialog {

    /** Takes the update to show; called before the first onShow. */
    void onInit(UpdateResponse updateResponse);

    void onBindListener(UpgradeDialog.DialogListener listener);

    void onShow();

    void onHide();

    boolean isDialogShowing();

    /** Download progress, 0 to 100. */
    void onProgress(int progress);

    /** Replaces the download step with a button that installs the apk at path. */
    void showInstallBtn(boolean isForce, String path);
}
