/*
 * Checks that, with the device manufacturer set to one push vendor, the home page requests that
 * vendor channel's notification permission, which is seen as a PushClient log line. It also checks
 * that signing in through the screen stores the signed-in uid and a token naming that channel in
 * the push_client preferences. The consent is tapped before the app starts.
 */
package com.weltetor.epower;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** On an OPPO phone the home page asks OPPO's push for its permission; signing in binds the user to push. */
@RunWith(RobolectricTestRunner.class)
public class PushSignInTest {

    @Test
    public void theOppoChannelAsksForItsPermissionAndASignInIsToldToPush() {
        // The manufacturer is set before the launcher and the app start, so the vendor channel is
        // chosen from it.
        ShadowBuild.setManufacturer("OPPO");
        Page.debuggable();
        PrivacyUtils.saveState(-1);
        Robolectric.buildActivity(LocalLauncherActivity.class).setup();
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "同意");
        Page.startApp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowLog.getLogsForTag("PushClient").stream()
                .anyMatch(l -> l.msg.equals("OPPO push: notification permission requested")));

        SharedPreferences bound = RuntimeEnvironment.getApplication()
                .getSharedPreferences("push_client", Context.MODE_PRIVATE);
        // Nothing is bound before sign-in. After it, bound_uid must equal the login controller's
        // uid, and bound_tokens must name the vendor channel.
        assertNull(bound.getString("bound_uid", null));
        WebView web = Page.web(home);
        Page.call(web, "requestLogin", "[{},1]");
        Page.signInOnTheScreen(home, "13800000000");
        assertEquals(LoginController.getInstance().getUid(), bound.getString("bound_uid", null));
        assertTrue(bound.getString("bound_tokens", "").contains("oppo"));
    }
}
