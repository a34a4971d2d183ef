package com.weltetor.epower;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.didi.sdk.push.PushClient;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.page.launch.SplashActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push starts after the consent; a message's link opens the home page on it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A message as the phone's vendor push service hands it to the push SDK. */
    private static void push(String json) {
        PushClient.getClient().onVendorMessage("hw", json);
    }

    /** The launcher on to the home page, as the system starts each activity the last one asks for. */
    private static ActivityController<MainActivity> start(Activity launcher) {
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splashActivity).getNextStartedActivity()).setup();
    }

    @Test
    public void aMessageAtStartOrWhileHomeShowsOpensTheHomePageOnItsLink() {
        PrivacyUtils.saveState(-1);
        LocalLauncherActivity launcher = Robolectric.buildActivity(LocalLauncherActivity.class).setup().get();
        // Before the consent push has not started: the message goes nowhere.
        push("{\"id\":\"m0\",\"link\":\"page=early\"}");
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "同意");
        ActivityController<MainActivity> home = start(launcher);
        WebView web = Page.web(home.get());
        assertEquals(Page.BUNDLED, web.getUrl());

        push("{\"id\":\"m1\",\"link\":\"https://h5.corp-api.example/h5/toolbox?page=wallet\"}");
        assertEquals(Page.REMOTE_INDEX + "&page=wallet", web.getUrl());
        push("{\"id\":\"m2\",\"title\":\"公告\"}");
        assertEquals(Page.REMOTE_INDEX + "&page=wallet", web.getUrl());

        // The home page is left; a message comes and its notification starts the app again.
        home.pause().stop().destroy();
        push("{\"id\":\"m3\",\"link\":\"page=orders\"}");
        LocalLauncherActivity again = Robolectric.buildActivity(LocalLauncherActivity.class).setup().get();
        assertEquals(Page.REMOTE_INDEX + "&page=orders", Page.web(start(again).get()).getUrl());
    }
}
