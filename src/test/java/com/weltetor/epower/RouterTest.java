/*
 * Tests the legacy web container reached through the router. It covers the law-link page from the
 * sign-in screen, the title bar and its bridge calls, link handling, error retry, the tel: and
 * openbrowse: schemes, the file chooser, and URL rewrite rules read from the cached toggle config.
 * StartApp.InstalledCode is installed as a shadow so that ARouter finds its generated route table
 * under Robolectric. An intent started by one activity is taken from that activity's shadow and
 * built into the next activity, standing in for the system.
 */
package com.weltetor.epower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.didi.unifylogin.entrance.OneLoginActivity;
import com.garmetro.garvilix.hybrid.entrance.HybridActivity;
import com.garmetro.garvilix.hybrid.module.HybridModel;
import com.weltetor.epower.debug.ServerSwitchActivity;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RouteUtil.jump → ARouter "/hybrid/hybridActivity" → the old web container, HybridActivity.
 * ARouter finds its generated route table in the installed package's code (StartApp.InstalledCode).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.InstalledCode.class)
public class RouterTest {

    /** The activity that the intent started, created as the system would. */
    private static HybridActivity open(Intent page) {
        // Fails at once if the intent targets any other activity, then creates the container and
        // runs it through resume.
        assertEquals(HybridActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(HybridActivity.class, page).setup().get();
    }

    /** The sign-in screen the app opens, its law link touched. */
    private static HybridActivity lawPage() {
        // Starts the app and the home page, and asks the login controller to sign in. It builds
        // the sign-in screen from the intent the home page started, clicks the law link, and opens
        // the container that the click starts.
        Page.startApp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginController.getInstance().login(home, null);
        Activity login = Robolectric.buildActivity(OneLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView law = login.findViewById(R.id.tv_law);
        Spanned text = (Spanned) law.getText();
        // Index 0 relies on the law link being the first clickable span in the text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(law);
        return open(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theLawLinkOpensItsPageInTheOldWebContainer() {
        Page.debuggable();
        HybridActivity page = lawPage();
        WebView web = Page.web(page);
        assertEquals(LocalLauncherActivity.FIX_LOGIN_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getTitleBar().getVisibility());
        // Mixed content is never allowed, so an https page in the container cannot load http
        // resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户协议");
        assertNotNull(Screens.find(page.getTitleBar(), "用户协议"));
        Page.call(web, "hideNativeBar", "[{},1]");
        assertEquals(View.GONE, page.getTitleBar().getVisibility());
        Page.call(web, "showNativeBar", "[{},2]");
        assertEquals(View.VISIBLE, page.getTitleBar().getVisibility());

        // A link stays in the page; Back goes back to the first page, then closes the container.
        String detail = "https://policy.example/agreement/detail.html";
        // false means the WebView loads the https link itself. The shadow keeps no navigation
        // history, so two entries are pushed by hand. The first Back returns to the login URL, and
        // the second, with no history left, finishes the container.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
        shadowOf(web).pushEntryToHistory(LocalLauncherActivity.FIX_LOGIN_URL);
        shadowOf(web).pushEntryToHistory(detail);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(LocalLauncherActivity.FIX_LOGIN_URL, web.getUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedPageRetriesAndOtherSchemesLeaveThePage() {
        HybridActivity page = lawPage();
        WebView web = Page.web(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = page.findViewById(com.garmetro.garvilix.base.hybrid.R.id.error);
        // The page follows a link that fails to load; retry loads that link again.
        String detail = "https://policy.example/agreement/detail.html";
        assertFalse(client.shouldOverrideUrlLoading(web, detail));
        web.loadUrl(detail);
        // Reporting the load error for the followed address shows the error view. Tapping its
        // retry text hides the view and loads that same address again.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", detail);
        assertEquals(View.VISIBLE, error.getVisibility());
        Screens.tap(error, "页面加载失败，点击重试");
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(detail, shadowOf(web).getLastLoadedUrl());

        // tel: addresses are consumed and started as ACTION_DIAL, with the number passed
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "openbrowse://open?uri=https%3A%2F%2Fpolicy.example%2Fprint.pdf"));
        // The browser intent is read from the application's shadow rather than the page's, because
        // the openbrowse link is started from the application context.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policy.example/print.pdf", browser.getDataString());

        // The page's file input: the container asks the system's picker and hands the page its answer.
        Uri[][] picked = new Uri[1][];
        // A one-slot array lets the lambda keep the files the callback receives. true means the
        // container has taken over the chooser.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> picked[0] = files,
                StartApp.fileInput(WebChromeClient.FileChooserParams.MODE_OPEN, "image/*")));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        // Returning RESULT_OK with a content URI as data delivers a one-element array holding that
        // URI to the page's callback.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7", picked[0][0].toString());
    }

    @Test
    public void rewriteRulesFromApolloComeFirstAndOtherAddressesGoByTheirPath() {
        // The rules as the device has them cached, before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("apollo_toggles", Context.MODE_PRIVATE).edit()
                .putString("energy_config", "{\"app_rules\":{\"allow\":true,\"params\":{\"router_rules\":"
                        + "[{\"pattern\":\"^https://service\\\\.example/h5/pages/([^/]+)/index\\\\.html\",\"replace\":\"https://h5.corp-api.example/h5/$1\"}]}}}")
                .commit();
        Page.startApp();
        Activity servers = Robolectric.buildActivity(ServerSwitchActivity.class).setup().get();
        Screens.tap(servers.getWindow().getDecorView(), "thanos test");
        HybridActivity page = open(shadowOf(servers).getNextStartedActivity());
        assertEquals("https://h5.corp-api.example/h5/thanos-test", page.getHybridModel().getUrl());

        // An address that is not http goes to ARouter by its path; with no page model the container closes.
        com.didi.thanos.cf.RouteUtil.jump(servers, "epower://hybrid/hybridActivity");
        // The container's path under the epower scheme starts it with no hybridModel extra, and
        // without a model the container finishes at once.
        Intent byPath = shadowOf(servers).getNextStartedActivity();
        assertNull(byPath.getSerializableExtra("hybridModel"));
        assertTrue(open(byPath).isFinishing());
        com.didi.thanos.cf.RouteUtil.jump(servers, "epower://user/profile");
        assertNull(shadowOf(servers).getNextStartedActivity());
        // A path with no scheme goes to ARouter as it is.
        com.didi.thanos.cf.RouteUtil.jump(servers, "/user");
        assertNull(shadowOf(servers).getNextStartedActivity());
    }
}
