/*
 * Drives the bridge on a signed-in home page the way a page script does: it sends a method name
 * and an argument array through a prompt and reads what comes back. Each argument array is the
 * params object followed by a callback id. Page.callback(web, n) gives the array the app sent to
 * callback n, or null if it sent none. The checks cover system, user, status bar and notification
 * queries, pages outside the white list, unknown methods, prompts that carry no call, and callback
 * ids across two web views.
 */
package com.weltetor.epower;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.didi.onehybrid.container.FusionWebChromeClient;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.jsbridge.CallbackFunction;

import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page asks the app for system and user info; and who the bridge answers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeInfoTest {

    private MainActivity home;

    /**
     * Runs before each test, so each test has its own signed-in home activity.
     */
    @Before
    public void signedInHome() {
        home = Page.signedInHome();
    }

    @Test
    public void theSignedInHomePageGetsTheLiveAppAndUserState() throws Exception {
        WebView web = Page.web(home);
        assertEquals(Page.REMOTE_INDEX, web.getUrl());
        LoginController user = LoginController.getInstance();

        // The prompt itself answers with an empty string; the system info arrives through callback
        // 1, the id given as the last element of "[{},1]".
        assertEquals("", Page.call(web, "getSystemInfo", "[{},1]"));
        JSONObject system = Page.callback(web, 1).getJSONObject(0);
        // The token and uid must equal the LoginController state at call time, not a fixed value.
        assertEquals(user.getTicket(), system.getString("token"));
        assertEquals(user.getUid(), system.getString("uid"));
        assertEquals(120717, system.getInt("appid"));
        assertEquals("1.4.2", system.getString("appversion"));

        Page.call(web, "getUserInfo", "[{},2]");
        JSONObject info = Page.callback(web, 2).getJSONObject(0);
        assertEquals("13800000000", info.getString("phone"));
        assertEquals(user.getTicket(), info.getString("ticket"));

        Page.call(web, "getStatusBarHeight", "[{},3]");
        assertTrue(Page.callback(web, 3).getInt(0) > 0);

        Page.call(web, "isNotificationEnabled", "[{},4]");
        assertTrue(Page.callback(web, 4).getBoolean(0));
        // Turning notifications off through the shadow NotificationManager between two calls flips
        // the answer from true to false, so the setting is read on each call rather than kept from
        // the first.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        Page.call(web, "isNotificationEnabled", "[{},5]");
        assertFalse(Page.callback(web, 5).getBoolean(0));
    }

    @Test
    public void aReleaseBuildAnswersOnlyPagesOfTheWhiteList() {
        WebView web = Page.web(home);
        // This form of Page.call passes the URL of the calling page, and the white list is checked
        // against that URL.
        Page.call(web, "https://h5-pre.intra.corp-api.example/h5/toolbox", "getUserInfo", "[{},1]");
        assertEquals("13800000000", Page.callback(web, 1).optJSONObject(0).optString("phone"));

        // A host that starts with the allowed domain but ends in another one is refused, as is the
        // bundled page; the prompt returns the message and neither callback 2 nor callback 3 is
        // sent.
        assertEquals("please put this url into white list",
                Page.call(web, "https://corp-api.example.evil.test/h5/toolbox", "getUserInfo", "[{},2]"));
        assertEquals("please put this url into white list", Page.call(web, Page.BUNDLED, "getUserInfo", "[{},3]"));
        assertNull(Page.callback(web, 2));
        assertNull(Page.callback(web, 3));
    }

    @Test
    public void anUnknownMethodIsAnsweredWithNothing() {
        WebView web = Page.web(home);
        // A first good call shows the bridge answers, so the missing callback 2 comes from the
        // misspelled name alone.
        Page.call(web, "getUserInfo", "[{},1]");
        assertEquals("", Page.call(web, "getUserInfoo", "[{},2]"));
        assertNull(Page.callback(web, 2));
    }

    @Test
    public void aPromptWithNoMessageOrNoActivityIsStillAnswered() {
        WebView web = Page.web(home);
        // onJsPrompt returning true tells the WebView the prompt was handled, so no prompt dialog
        // is shown; an empty message gets an empty result.
        JsPromptResult empty = new JsPromptResult(r -> { });
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "", "", empty));
        assertEquals("", empty.getStringResult());

        // A web view made on the application, as the pool makes them, has no activity.
        FusionWebView pooled = new FusionWebView(RuntimeEnvironment.getApplication());
        // The call names a real method and the home page URL, yet with no activity behind the web
        // view the prompt still answers with an empty string instead of throwing.
        JsPromptResult call = new JsPromptResult(r -> { });
        new FusionWebChromeClient(pooled).onJsPrompt(pooled, Page.REMOTE_INDEX,
                "{\"module\":\"DidiBridgeAdapter\",\"method\":\"getUserInfo\",\"arguments\":[{},1]}", "", call);
        assertEquals("", call.getStringResult());
    }

    @Test
    public void twoWebViewsAskingTheirPagesGetApartCallbackIds() {
        FusionWebView first = new FusionWebView(home);
        FusionWebView second = new FusionWebView(home);
        // Both web views invoke the same JS method, and the scripts they evaluate differ, which
        // the test takes as each call carrying its own callback id.
        first.getBridgeInvoker().invokeJSMethod("RunningState", "onResume", (CallbackFunction) a -> { });
        second.getBridgeInvoker().invokeJSMethod("RunningState", "onResume", (CallbackFunction) a -> { });
        assertNotEquals(shadowOf(first).getLastEvaluatedJavascript(), shadowOf(second).getLastEvaluatedJavascript());
    }
}
