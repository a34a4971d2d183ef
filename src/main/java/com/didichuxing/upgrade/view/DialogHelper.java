/*
 * Holds one upgrade dialog reference and one "requesting" dialog reference for the whole process,
 * and routes show, progress, install-button and hide requests to them. showUpgradeDialog closes
 * both before opening a new upgrade dialog. It uses the custom IUpgradeDialog from UpgradeConfig
 * when one is set, and the built-in UpgradeDialog otherwise, falling back to the built-in one if
 * the custom one throws. The refresh and hide methods act only while the stored dialog reports
 * that it is showing, so calls made before a show or after a dismiss do nothing.
 */
package com.didichuxing.upgrade.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.util.UpLogger;

public class DialogHelper {

    private static final String TAG = "UpgradeSDK_Dialog";

    /**
     * The dialog currently in use, custom or built-in; both show paths set it, and only a
     * successful hideUpgradeDialog clears it.
     */
    private IUpgradeDialog upgradeDialog = null;
    private Dialog requestDialog = null;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation guarantees that happens once.
     */
    private static class SingleHolder {
        private static DialogHelper instance = new DialogHelper();
    }

    public static DialogHelper getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 展示升级对话框
     *
     * @param updateResponse 接口返回的更新内容
     */
    public void showUpgradeDialog(Context context, UpdateResponse updateResponse, UpgradeDialog.DialogListener listener) {

        // Any previous dialog is closed before the checks below, even when the response is null or
        // the context is unusable.
        hideRequestingDialog();
        hideUpgradeDialog();

        if (updateResponse == null) {

            return;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        // A dialog needs an Activity window, so an Application context is rejected with an error
        // log instead of being used.
        if (context instanceof Application) {
            UpLogger.e(TAG, "context is application, can not show a upgradeDialog");
            return;
        }

        // 控制是否使用自定义dialog.
        if (UpgradeConfig.iUpgradeDialog != null) {

            // If the custom dialog throws anywhere during setup, it is hidden and the built-in
            // dialog is shown instead.
            if (!showCustomDialog(updateResponse, listener)) {
                // Closes whatever the partly set-up custom dialog managed to show, if it is
                // showing, before the built-in one is created.
                hideUpgradeDialog();
                showDefaultDialog(context, updateResponse, listener);
            }
        } else {

            //         默认dialog.
            showDefaultDialog(context, updateResponse, listener);
        }
    }

    /**
     * 展示用户自定义弹框
     */
    private boolean showCustomDialog(UpdateResponse updateResponse, final UpgradeDialog.DialogListener listener) {

        UpLogger.d(TAG, "showCustomDialog");
        try {
            upgradeDialog = UpgradeConfig.iUpgradeDialog;
            upgradeDialog.onInit(updateResponse);
            upgradeDialog.onBindListener(listener);
            upgradeDialog.onShow();
            //判断旧包是否存在
            if (updateResponse.oldApk != null) {
                //存在时直接显示安装按钮
                UpLogger.d(TAG, "old apk exists, show install btn.");
                upgradeDialog.showInstallBtn(updateResponse.isForce, updateResponse.oldApk.getAbsolutePath());
            }
            // Returning true tells showUpgradeDialog that the custom dialog succeeded; any
            // exception above yields false and triggers the fallback.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            UpLogger.d(TAG, "showCustomDialog failed :" + e.getMessage());
            return false;
        }
    }


    /**
     * 展示默认弹框
     */
    private void showDefaultDialog(Context context, UpdateResponse updateResponse, final UpgradeDialog.DialogListener listener) {

        UpLogger.d(TAG, "showDefaultDialog");
        try {
            // A new built-in dialog is created on each call; its layout is built on the first show
            // and reads the response stored by onInit, so onInit must come before onShow.
            upgradeDialog = new UpgradeDialog(context);
            upgradeDialog.onInit(updateResponse);
            upgradeDialog.onBindListener(listener);
            upgradeDialog.onShow();

            //判断旧包是否存在
            if (updateResponse.oldApk != null) {

                //存在时直接显示安装按钮
                UpLogger.d(TAG, "old apk exists, show install btn.");

                upgradeDialog.showInstallBtn(updateResponse.isForce, updateResponse.oldApk.getAbsolutePath());
            }

        } catch (Exception e) {
            // Failures are only logged; no other dialog is tried.
            UpLogger.d(TAG, "showDefaultDialog failed :" + e.getMessage());
        }
    }


    /**
     * 刷新当前升级弹框
     * 1.进度;
     *
     * @param progress 进度
     */
    public void refreshUpdateDialog(int progress) {

        if (upgradeDialog != null && upgradeDialog.isDialogShowing()) {

            upgradeDialog.onProgress(progress);
        }
    }


    /**
     * 刷新当前升级弹框
     * 2.升级按钮
     *
     * @param isForceUpdate 是否强制升级
     * @param apkPath       要安装的apk
     */

    public void refreshUpdateDialogButton(boolean isForceUpdate, String apkPath) {

        if (upgradeDialog != null && upgradeDialog.isDialogShowing()) {

            // Switches the showing dialog from download progress to the install button for
            // apkPath.
            upgradeDialog.showInstallBtn(isForceUpdate, apkPath);
        }
    }

    /**
     * 外部取消升级接口
     */
    public void hideUpgradeDialog() {

        // Only a showing dialog is hidden and released; if onHide throws, the reference is kept
        // and the error is printed.
        if (upgradeDialog != null && upgradeDialog.isDialogShowing()) {
            try {
                upgradeDialog.onHide();
                upgradeDialog = null;
                UpLogger.e(TAG, "remove dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示请求更新弹框
     */
    public void showRequestingDialog(Context context) {

        // Each call builds a fresh untitled dialog from the request layout and keeps only the
        // newest reference for hideRequestingDialog.
        requestDialog = new Dialog(context);
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.layout_mas_request_dialog);
        requestDialog.show();
    }

    /**
     * 关闭请求更新弹框
     */
    public void hideRequestingDialog() {

        try {

            if (requestDialog != null && requestDialog.isShowing()) {

                requestDialog.dismiss();
                requestDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级对话框是否正在显示
     */
    public boolean isUpgradeDialogShowing() {

        return upgradeDialog != null && upgradeDialog.isDialogShowing();
    }
}
