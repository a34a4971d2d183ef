package com.didichuxing.upgrade.sdk;

import com.didichuxing.upgrade.view.IUpgradeDialog;

/** Stand-in (stubs/, see README) for the upgrade SDK's settings and the app's value suppliers. */
public final class UpgradeConfig {

    /** The app's own dialog; null shows the built-in UpgradeDialog. */
    public static IUpgradeDialog iUpgradeDialog;

    /** Download progress shows in the dialog, which stays open until the apk is ready. */
    public static boolean isShowUpgradeDialogBarProgress = true;

    /** The dialog's width as a share of the screen's; 0 or less leaves it to the dialog. */
    public static double defaultDialogWidthRate;

    private UpgradeConfig() {
    }

    /** The download notification's texts and icon. */
    public interface IGetNotifyParams {
        String getNotifyTitle();

        String getNotifyText();

        String getNotifyTicker();

        int getIconId();
    }

    public interface IGetDiDiToken {
        String getDiDiToken();
    }

    public interface IGetUid {
        String getUid();
    }

    public interface IGetPhoneNumber {
        String getPhoneNumber();
    }

    public interface IGetAppLanguage {
        String getAppLanguage();
    }
}
