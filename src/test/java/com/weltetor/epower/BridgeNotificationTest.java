/*
 * Tests openPushSetting and refreshBadge. The badge path depends on Build's manufacturer. For
 * HUAWEI the count goes to a launcher content provider, which HuaweiLauncher stands in for here.
 * For vivo the count goes out as a broadcast. Each test reads the provider's recorded call or the
 * last broadcast the application sent.
 */
package com.weltetor.epower;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page opens the app's notification settings and sets the app icon's badge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNotificationTest {

    /**
     * The broadcast action the vivo path uses to send the badge count.
     */
    private static final String VIVO_BADGE = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";

    private MainActivity home;
    private WebView web;

    /** A Huawei launcher's badge provider: keeps the last call it got. */
    public static class HuaweiLauncher extends StartApp.LauncherBadges {
        /**
         * These are static because Robolectric makes the provider instance and the test reads the
         * values through the class; setup resets them because statics outlive a test.
         */
        static String method;
        static Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            HuaweiLauncher.method = method;
            HuaweiLauncher.extras = extras;
            return new Bundle();
        }
    }

    @Before
    public void signedInHome() {
        home = Page.signedInHome();
        web = Page.web(home);
        HuaweiLauncher.method = null;
        HuaweiLauncher.extras = null;
        // Registers the provider under the authority the HUAWEI path calls, so its calls reach the
        // method above.
        Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Returns null when nothing has been broadcast yet, so callers can check for no broadcast
        // without an index error.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void openPushSettingOpensTheAppsNotificationSettings() {
        Page.call(web, "openPushSetting", "[{},1]");
        // The intent is read from the application's record of started activities; NEW_TASK is the
        // flag Android needs to start an activity from a context that is not an activity.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(home.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void refreshBadgeSetsTheCountOnHuaweiAndVivoLaunchers() {
        ShadowBuild.setManufacturer("HUAWEI");
        Page.call(web, "refreshBadge", "[{\"badgesize\":3},1]");
        assertEquals("change_badge", HuaweiLauncher.method);
        assertEquals(3, HuaweiLauncher.extras.getInt("badgenumber"));
        assertEquals(home.getPackageName(), HuaweiLauncher.extras.getString("package"));
        // Each launcher gets the package name and LocalLauncherActivity's class name along with
        // the count.
        assertEquals(LocalLauncherActivity.class.getName(), HuaweiLauncher.extras.getString("class"));
        // The HUAWEI path sends no vivo broadcast.
        assertTrue(lastBroadcast() == null || !VIVO_BADGE.equals(lastBroadcast().getAction()));

        ShadowBuild.setManufacturer("vivo");
        // Clearing the recorded method first is what lets the null check below show that the vivo
        // path does not call the provider.
        HuaweiLauncher.method = null;
        Page.call(web, "refreshBadge", "[{\"badgesize\":5},2]");
        Intent badge = lastBroadcast();
        assertEquals(VIVO_BADGE, badge.getAction());
        assertEquals(5, badge.getIntExtra("notificationNum", -1));
        assertEquals(home.getPackageName(), badge.getStringExtra("packageName"));
        assertEquals(LocalLauncherActivity.class.getName(), badge.getStringExtra("className"));
        assertNull(HuaweiLauncher.method);
    }

    @Test
    public void refreshBadgeWithoutACountClearsTheBadge() {
        ShadowBuild.setManufacturer("vivo");
        // Params with no badgesize send a count of 0, and refreshBadge answers no callback.
        Page.call(web, "refreshBadge", "[{},1]");
        assertEquals(0, lastBroadcast().getIntExtra("notificationNum", -1));
        assertNull(Page.callback(web, 1));
    }
}
