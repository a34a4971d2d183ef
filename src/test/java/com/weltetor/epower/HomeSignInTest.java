package com.weltetor.epower;

import android.webkit.WebView;

import com.weltetor.epower.application.InitialLauncher;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in: the home page switches to the remote index, the one of the chosen server. */
@RunWith(RobolectricTestRunner.class)
public class HomeSignInTest {

    @Test
    public void signingInSwitchesToTheRemoteIndexOfTheChosenServer() {
        PrivacyUtils.saveState(1);
        new InitialLauncher().initMainProcess();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = Screens.findWebView(home.findViewById(R.id.web_parent));
        assertEquals("file:///android_asset/dist/index.html", shadowOf(web).getLastLoadedUrl());

        // The page's sign-in request goes through the login controller to the sign-in screen.
        Page.signIn(home, "13800000000");

        assertTrue(LoginController.getInstance().isLoginNow());
        assertEquals("https://h5.corp-api.example/h5/toolbox?_navbarHidden=1", shadowOf(web).getLastLoadedUrl());

        // A later start, signed in, on the pre-release server.
        EnvSet.getInstance().setServerMode(2);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://h5-pre.intra.corp-api.example/h5/toolbox?_navbarHidden=1",
                shadowOf(Screens.findWebView(next.findViewById(R.id.web_parent))).getLastLoadedUrl());
    }
}
