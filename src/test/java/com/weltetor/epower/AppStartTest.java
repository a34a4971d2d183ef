/*
 * Drives the launcher through the privacy dialog and then the splash page. The tests check the
 * consent that is stored, the SDK setup the splash does and which page opens next; each test first
 * sets the stored privacy state.
 */
package com.weltetor.epower;

import android.content.Intent;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.jsbridge.BridgeModuleController;
import com.weltetor.epower.application.InitialLauncher;
import com.weltetor.epower.hybrid.EpowerBusinessAgent;
import com.weltetor.epower.hybrid.FusionModule;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.page.launch.SplashActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launcher, first-launch privacy consent, splash (the SDK start), home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void agreeingAtFirstLaunchStartsTheSdksAndOpensHome() {
        // State -1 makes the launcher show the consent dialog; state 1, as in the last test, skips
        // it.
        PrivacyUtils.saveState(-1);
        LocalLauncherActivity launcher = Robolectric.buildActivity(LocalLauncherActivity.class).setup().get();
        // Taps the dialog's agree button by its text.
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "同意");

        assertTrue(PrivacyUtils.isAuthorization());
        assertTrue(PrivacyUtils.getLocalAgreedVersions().contains("50005446"));
        assertTrue(launcher.isFinishing());
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Building the splash page from the launcher's own intent is what runs the SDK start
        // checked below.
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertTrue(InitialLauncher.hasInit);
        // FusionTask set the engine up with the app's business settings and exported the bridge.
        assertTrue(FusionEngine.getSettingEngine().fusionBusinessSetting() instanceof EpowerBusinessAgent);
        // The bridge's export pair for getSystemInfo under DidiBridgeAdapter must name
        // FusionModule as its class.
        assertEquals(FusionModule.class, BridgeModuleController.getExportPair("DidiBridgeAdapter", "getSystemInfo").getFirst());
        Intent home = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splashActivity.isFinishing());
    }

    @Test
    public void refusingStillOpensTheAppButRecordsNoConsent() {
        PrivacyUtils.saveState(-1);
        LocalLauncherActivity launcher = Robolectric.buildActivity(LocalLauncherActivity.class).setup().get();
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "不同意");

        // Refusing stores state 0 and no authorization, yet the splash page still opens.
        assertEquals(0, PrivacyUtils.getState());
        assertFalse(PrivacyUtils.isAuthorization());
        assertEquals(SplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAuthorizedUserGoesStraightOnWithoutTheDialog() {
        PrivacyUtils.saveState(1);
        // Clears dialogs left from earlier tests so the null check sees only this launch.
        ShadowDialog.reset();
        LocalLauncherActivity launcher = Robolectric.buildActivity(LocalLauncherActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
