package com.weltetor.epower;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.didi.unifylogin.api.OneLoginFacade;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.page.launch.SplashActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.PkgServer;
import stub.StubServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Behind the Apollo toggle the app fetches the H5 packages from the package server and its
 * web views serve the pages' files from them. (Each case in its own class: the package SDK keeps
 * its state for the process, as on a device.)
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest {

    static final String PAGE = "https://h5.corp-api.example/h5/toolbox?_navbarHidden=1";
    static final String SCRIPT = "https://h5.corp-api.example/h5/js/toolbox.js";

    /**
     * Before the start: the package server, the user signed in on an earlier start, the first
     * launch's consent, Apollo's local cache with the offline toggle (or without), and a phone that
     * has been on for a while.
     */
    static void beforeTheStart(String server, boolean toggle) throws IOException {
        StubServers.start(server);
        LoginController.getInstance().init(RuntimeEnvironment.getApplication());
        OneLoginFacade.getAction().go2Login(RuntimeEnvironment.getApplication());
        Page.signInOnTheScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "13800000000");
        PrivacyUtils.saveState(1);
        if (toggle) {
            RuntimeEnvironment.getApplication().getSharedPreferences("apollo_toggles", Context.MODE_PRIVATE).edit().putString("energy_config",
                    "{\"xjhc_offlinebundle_config\":{\"allow\":true,\"params\":{\"openofflinemode\":1}}}").commit();
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
    }

    /** The start as the system runs it: launcher, splash (the SDKs, once a process), home; each screen stops once the next shows. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<LocalLauncherActivity> launcher = Robolectric.buildActivity(LocalLauncherActivity.class).setup().pause();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(launcher.get()).getNextStartedActivity()).setup().pause();
        launcher.stop().destroy();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.stop().destroy();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    /** The web view loads a resource of its page: it asks the app's client first (null: the network's). */
    static WebResourceResponse load(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return url.equals(web.getUrl()); }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    static void assertFromThePackage(WebResourceResponse response, String file) throws IOException {
        assertEquals("offline", response.getResponseHeaders().get("fusion_source"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/pages/toolbox", file)), response.getData().readAllBytes());
    }

    @Test
    public void theHomePageAndItsScriptComeFromThePackageTheAppFetched() throws Exception {
        beforeTheStart("pkg", true);
        WebView web = Page.web(start().get());

        List<String> asked = PkgServer.requests();
        // The SDK's first pull, with the signed-in user's ticket and no package yet.
        assertTrue(asked.get(0), asked.get(0).endsWith(" token=" + LoginController.getInstance().getTicket()
                + " has [] -> [toolbox@1.0.3 https://offline-pkg.example/pkgs/zip/toolbox/1.0.3.zip]"));
        assertEquals("zip toolbox 1.0.3", asked.get(1));
        assertEquals(PAGE, web.getUrl());
        assertFromThePackage(load(web, PAGE), "index.html");
        WebResourceResponse script = load(web, SCRIPT);
        assertEquals("application/javascript", script.getMimeType());
        assertFromThePackage(script, "js/toolbox.js");
        // What no package holds is left to the network.
        assertNull(load(web, "https://h5.corp-api.example/h5/img/station.png"));
        // A "%" that starts no escape leaves the address as it is: the script still comes from the package.
        assertFromThePackage(load(web, SCRIPT + "?p=100%"), "js/toolbox.js");
        // Each file served closes its stream: serving one again and again leaves no file open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            load(web, SCRIPT);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
