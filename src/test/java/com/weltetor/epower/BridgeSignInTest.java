/*
 * Checks the page's account bridge calls, which are requestLogin, finishCancellation,
 * requestLogout, modifyPassword and modifyPhone, against a signed-out home built in debug mode.
 * Each test calls into the web view with a callback id, then drives the sign-in screen that call
 * started, either through Page helpers or by tapping and typing on its views by their visible
 * texts. It then checks the callback, the state held by LoginController and the next activity
 * started from home. A sign-out, a cancelled sign-in and a changed phone each end with
 * MainActivity started again, and the first two also finish home. A cancelled password change
 * leaves the session and home as they were.
 */
package com.weltetor.epower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.unifylogin.entrance.OneLoginActivity;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, sign-out and the account screens, asked for by the page. */
@RunWith(RobolectricTestRunner.class)
public class BridgeSignInTest {

    private MainActivity home;
    private WebView web;

    @Before
    public void signedOutHome() {
        // The signed-out home page is the bundled one, which only a debug build's bridge answers.
        Page.debuggable();
        // The app start runs before the home activity is built.
        Page.startApp();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = Page.web(home);
    }

    @Test
    public void requestLoginSignsInAnswersThePageAndSwitchesHomeToTheRemoteIndex() throws Exception {
        // Collects each account-login broadcast so the test can check that the sign-in sent
        // exactly one.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(LoginController.ACTION_ACCOUNT_LOGIN));

        // The call opens the sign-in screen, and signInOnTheScreen completes it with the given
        // phone number.
        Page.call(web, "requestLogin", "[{},1]");
        Page.signInOnTheScreen(home, "13800000000");

        JSONObject user = Page.callback(web, 1).getJSONObject(0);
        assertEquals("13800000000", user.getString("phone"));
        // The uid in the callback must match the one LoginController holds after the sign-in.
        assertEquals(LoginController.getInstance().getUid(), user.getString("uid"));
        assertEquals(1, broadcasts.size());
        // After the sign-in the same web view now shows the remote index instead of the bundled
        // page.
        assertEquals(Page.REMOTE_INDEX, web.getUrl());

        // Signed in already: answered at once, no screen.
        Page.call(web, "requestLogin", "[{},2]");
        // A second request while signed in is answered at once with the same phone number.
        assertEquals("13800000000", Page.callback(web, 2).getJSONObject(0).getString("phone"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aCancelledSignInAnswersFalseAndReopensHome() {
        Page.call(web, "requestLogin", "[{},1]");
        // The login screen is built from the intent that requestLogin started, and Back on it
        // cancels.
        Intent login = shadowOf(home).getNextStartedActivity();
        ActivityController<OneLoginActivity> screen = Robolectric.buildActivity(OneLoginActivity.class, login).setup();
        screen.get().onBackPressed();

        // The callback's first element is the boolean false, which opt(0).toString() turns into
        // the string "false".
        assertEquals("false", Page.callback(web, 1).opt(0).toString());
        assertFalse(LoginController.getInstance().isLoginNow());
        assertTrue(home.isFinishing());
        // Because the login intent was already taken, the next started activity is the restarted
        // home.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishCancellationSignsInOnlyWhenThePageNeedsIt() {
        Page.call(web, "finishCancellation", "[{},1]");
        // Without isNeedLogin nothing is started. With isNeedLogin set to the string "1", the
        // sign-in screen opens and the callback carries the phone.
        assertNull(shadowOf(home).getNextStartedActivity());

        Page.call(web, "finishCancellation", "[{\"isNeedLogin\":\"1\"},2]");
        Page.signInOnTheScreen(home, "13800000000");
        assertEquals("13800000000", Page.callback(web, 2).optJSONObject(0).optString("phone"));
    }

    @Test
    public void requestLogoutSignsOutAndReopensHome() {
        Page.signIn(home, "13800000000");
        Page.call(web, "requestLogout", "[{},1]");
        assertFalse(LoginController.getInstance().isLoginNow());
        assertTrue(home.isFinishing());
        // The restarted home is built from its intent. Since the session has ended, it loads the
        // bundled page again.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(Page.BUNDLED, Page.web(next).getUrl());
    }

    @Test
    public void aChangedPhoneSignsOutButACancelledPasswordChangeDoesNot() {
        Page.signIn(home, "13800000000");

        Page.call(web, "modifyPassword", "[{},1]");
        // Backing out of the password screen keeps the session, and no restart of home follows.
        Robolectric.buildActivity(OneLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get().onBackPressed();
        assertTrue(LoginController.getInstance().isLoginNow());
        assertNull(shadowOf(home).getNextStartedActivity());

        Page.call(web, "modifyPhone", "[{},2]");
        View screen = Robolectric.buildActivity(OneLoginActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        // Lets posted main-thread work on the new screen run before its labels are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the SMS verification path, enters the code and the new number, then confirms.
        // After that the session has ended.
        Screens.tap(screen, "短信验证");
        Screens.type(screen, "请输入验证码", "000000");
        Screens.type(screen, "请输入新手机号", "13900000000");
        Screens.tap(screen, "下一步");
        assertFalse(LoginController.getInstance().isLoginNow());
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        // Masking isolates the single-top bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, reopened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
