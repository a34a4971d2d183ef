/*
 * Each test starts the privacy and register servers, runs the app start, records version 50005446
 * as agreed on the device, and signs in on a fresh home page. The tests then check the
 * registration and the consent signed at sign-in, the launcher's dialog for a newer document and
 * both answers to it, a launch that goes on when signed out or when the hosts property is empty,
 * and the bridge calls showPrivacy and showLegalNoticePopup answering through page callbacks.
 * Answers arrive only after real time passes, so waitForTheServer both sleeps and idles the
 * looper.
 */
package com.weltetor.epower;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LauncherActivity;
import com.weltetor.epower.page.launch.SplashActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.PrivacyServer;
import stub.RegisterServer;
import stub.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy documents of the privacy server, checked and signed; and a new user's registration. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePrivacyTest {

    private MainActivity home;

    @Before
    public void signedInAfterTheFirstLaunchConsent() throws Exception {
        StubServers.start("privacy,register");
        Page.startApp();
        // The agreed version is stored before sign-in so that sign-in has a consent to sign for
        // the new user.
        PrivacyUtils.setPrivacyAgreed("50005446");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.signIn(home, "13800000000");
        waitForTheServer();
    }

    /** Lets the requests that the last step sent reach the server and their answers come back. */
    private static void waitForTheServer() throws InterruptedException {
        // Ten rounds of sleeping 100 ms and then idling come to about one second, and any answer
        // arriving later is missed.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static List<String> signsOf(String token) {
        List<String> docs = new ArrayList<>();
        for (String[] sign : PrivacyServer.signs()) {
            if (sign[0].equals(token)) {
                // Joins the second and third fields of each entry made with this token, as in
                // "app:50005446".
                docs.add(sign[1] + ":" + sign[2]);
            }
        }
        return docs;
    }

    private LauncherActivity launch() throws InterruptedException {
        // A fresh launcher each time, followed by a wait so that its check against the privacy
        // server finishes before asserting.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitForTheServer();
        return launcher;
    }

    @Test
    public void aNewUserIsRegisteredAndTheirConsentSignedOnSignIn() {
        String token = LoginController.getInstance().getTicket();
        assertTrue(signsOf(token).contains("app:50005446"));
        // Takes the newest registration, the one made by this test's sign-in.
        JSONObject registered = RegisterServer.registrations().get(RegisterServer.registrations().size() - 1);
        assertEquals(LoginController.getInstance().getUid(), registered.optString("uid"));
        assertEquals("android", registered.optString("os_type"));
    }

    @Test
    public void aNewerDocumentIsShownAtLaunchAndAgreeingSignsItAndGoesOn() throws Exception {
        LauncherActivity launcher = launch();
        Dialog dialog = Screens.shownDialog();
        assertTrue(Screens.find(dialog.getWindow().getDecorView(), "隐私政策更新") != null);
        Screens.tap(dialog.getWindow().getDecorView(), "同意");
        waitForTheServer();

        assertTrue(PrivacyUtils.getLocalAgreedVersions().contains("50005447"));
        assertTrue(signsOf(LoginController.getInstance().getTicket()).contains("app:50005447"));
        // Agreeing both stores the version on the device and signs it on the server, then the
        // launcher moves on to the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Signed, the next launch goes straight on.
        LauncherActivity next = launch();
        assertEquals(SplashActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingTheNewerDocumentClosesTheApp() throws Exception {
        LauncherActivity launcher = launch();
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "不同意");
        // Refusing finishes the launcher without starting any screen and leaves the newer version
        // unagreed.
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(PrivacyUtils.getLocalAgreedVersions().contains("50005447"));
    }

    @Test
    public void signedOutOrWithTheServerUnreachableTheLaunchGoesOn() throws Exception {
        String hosts = System.getProperty("epower.hosts");
        System.setProperty("epower.hosts", "");
        try {
            LauncherActivity unreachable = launch();
            assertEquals(SplashActivity.class.getName(), shadowOf(unreachable).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restored in finally, so later tests in the same process get the hosts back even if
            // the assert fails.
            System.setProperty("epower.hosts", hosts);
        }
        // Once signed out, the launch goes on to the splash screen.
        LoginController.getInstance().logout(home);
        LauncherActivity signedOut = launch();
        assertEquals(SplashActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePageAsksForADocumentAndHearsTheUsersAnswer() throws Exception {
        WebView web = Page.web(home);
        // Each call uses its own callback id, from 1 to 4, so each answer is read separately from
        // the last script sent into the page.
        Page.call(web, "showPrivacy", "[{\"scene\":\"legal_notice\"},1]");
        waitForTheServer();
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "取消");
        JSONObject refused = Page.callback(web, 1).getJSONObject(0);
        assertEquals(0, refused.getInt("isAgree"));
        // Cancelling answers with isAgree 0 and status 0.
        assertEquals(0, refused.getInt("status"));

        Page.call(web, "showLegalNoticePopup", "[{\"scene\":\"legal_notice\"},2]");
        waitForTheServer();
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "我知道了");
        assertEquals(1, Page.callback(web, 2).getJSONObject(0).getInt("isAgree"));
        // The signing happens after the answer, so a second wait is needed before the server's
        // list is read.
        waitForTheServer();
        assertTrue(signsOf(LoginController.getInstance().getTicket()).contains("legal_notice:50005520"));

        // Agreed and signed, or a scene the server has no document for: nothing to show.
        Page.call(web, "showPrivacy", "[{\"scene\":\"legal_notice\"},3]");
        waitForTheServer();
        assertEquals(0, Page.callback(web, 3).getJSONObject(0).getInt("isShow"));
        Page.call(web, "showPrivacy", "[{\"scene\":\"coupon\"},4]");
        waitForTheServer();
        JSONObject unknown = Page.callback(web, 4).getJSONObject(0);
        assertEquals(0, unknown.getInt("isShow"));
        // A scene with no document answers isShow 0 with status 1, whereas an already-signed scene
        // gives isShow 0.
        assertEquals(1, unknown.getInt("status"));
    }
}
