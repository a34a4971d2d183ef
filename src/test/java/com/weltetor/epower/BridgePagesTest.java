/*
 * Tests openPage, page_refresh, web_page_close, closePage, showNativeBar, clearCache and doReport,
 * on a signed-in home page and on a FusionWebActivity page over it. Setup registers a browser for
 * https links and has Robolectric check that every started intent resolves, so an intent no app
 * can take fails instead of being recorded. Each test calls the bridge, then checks which activity
 * started or finished, the shadow web view, or the log.
 */
package com.weltetor.epower;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.FusionWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page opens, closes and refreshes pages, clears its cache and reports events. */
@RunWith(RobolectricTestRunner.class)
public class BridgePagesTest {

    private ActivityController<MainActivity> homeController;
    private MainActivity home;
    private WebView web;

    @Before
    public void signedInHomeOnAPhoneWithABrowser() {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        // The browser activity and its VIEW/https filter are both needed, because with
        // checkActivities(true) startActivity throws ActivityNotFoundException for an intent no
        // activity resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Page.startApp();
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        home = homeController.get();
        Page.signIn(home, "13800000000");
        web = Page.web(home);
    }

    @Test
    public void openPageShowsWhiteListedPagesInTheAppAndOthersInTheBrowser() throws Exception {
        Page.call(web, "openPage", "[{\"url\":\"https://h5.corp-api.example/h5/orders\"},1]");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(FusionWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.corp-api.example/h5/orders", page.getStringExtra("url"));
        // A page opened in the app answers callback 1 with an empty object.
        assertEquals(0, Page.callback(web, 1).getJSONObject(0).length());

        // browser "true" sends even a white-listed URL to the browser as a VIEW intent.
        Page.call(web, "openPage", "[{\"url\":\"https://h5.corp-api.example/h5/orders\",\"browser\":\"true\"},2]");
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        // A URL outside the white list opens in the browser, with the URL as the intent's data.
        Page.call(web, "openPage", "[{\"url\":\"https://www.example.org/news\"},3]");
        Intent off = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, off.getAction());
        assertEquals("https://www.example.org/news", off.getDataString());

        // An empty address has no page to open: no app takes it, and the page is told of the error.
        Page.call(web, "openPage", "[{\"url\":\"\"},4]");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(Page.callback(web, 4));
        // The error is evaluated as console.error script and is not sent to callback 4.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:console.error("));
    }

    @Test
    public void closeAndRefreshActOnTheCallingPage() throws Exception {
        FusionWebActivity orders = Robolectric.buildActivity(FusionWebActivity.class,
                new Intent(home, FusionWebActivity.class).putExtra("url", "https://h5.corp-api.example/h5/orders")).setup().get();
        WebView page = Page.web(orders);

        // Refresh reloads the calling web view once and leaves the home web view alone.
        Page.call(page, "page_refresh", "[{},1]");
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // A resultCode of -1 equals Activity.RESULT_OK, and the params go back as a JSON string in
        // the result intent's data extra.
        Page.call(page, "web_page_close", "[{\"resultCode\":-1,\"orderId\":\"7\"},2]");
        // Only the calling activity finishes; home stays open.
        assertTrue(orders.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        assertTrue(shadowOf(orders).getResultIntent().getStringExtra("data").contains("\"orderId\":\"7\""));
        // Closing still answers callback 2 with an empty object.
        assertEquals(0, Page.callback(page, 2).getJSONObject(0).length());

        // The home page closes too when its page asks, and goes as an activity does.
        Page.call(web, "closePage", "[{},3]");
        assertTrue(home.isFinishing());
        // Taking home through pause, stop and destroy ends it as a finished activity would end.
        homeController.pause().stop().destroy();
    }

    @Test
    public void theNativeBarCallsFindNoTitleBarOnThesePages() {
        Page.call(web, "showNativeBar", "[{},1]");
        // The call becomes a script that calls showTitleBar, and no callback 1 comes back.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("showTitleBar"));
        assertNull(Page.callback(web, 1));
    }

    @Test
    public void clearCacheClearsThePagesStoredDataAndDoReportReachesTheSecuritySdk() {
        // A cookie set beforehand for the page's host lets the test see that clearCache removes
        // cookies too.
        CookieManager.getInstance().setCookie("https://h5.corp-api.example", "session=1");
        Page.call(web, "clearCache", "[{},1]");
        assertTrue(shadowOf(web).wasClearCacheCalled());
        // The cache is cleared with disk files included, along with history and form data.
        assertTrue(shadowOf(web).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertTrue(shadowOf(web).wasClearFormDataCalled());
        assertNull(CookieManager.getInstance().getCookie("https://h5.corp-api.example"));

        Page.call(web, "doReport", "[{\"eventType\":\"pay_click\",\"eventData\":\"station=9\"},2]");
        boolean reported = false;
        // Any SecurityWrapper log line that carries the type and data from the params counts as
        // the report.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SecurityWrapper")) {
            reported |= item.msg.contains("type=pay_click data=station=9");
        }
        assertTrue(reported);
    }
}
