package com.weltetor.epower;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weltetor.epower.page.launch.LocalLauncherActivity;
import com.weltetor.epower.page.launch.PrivacyWebActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent dialog's link opens the policy page; openbrowse:// links go to the browser. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPageTest {

    private PrivacyWebActivity openPolicyFromTheConsentDialog() {
        // Saving -1 before the launcher is built puts the app in the state where the launcher
        // shows the consent dialog that the next line taps.
        PrivacyUtils.saveState(-1);
        LocalLauncherActivity launcher = Robolectric.buildActivity(LocalLauncherActivity.class).setup().get();
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "点击阅读《隐私政策》");
        Intent policy = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), policy.getComponent().getClassName());
        assertFalse("the consent stays open under the policy page", launcher.isFinishing());
        // The launcher's started intent is built into the policy activity, standing in for the
        // system starting it.
        return Robolectric.buildActivity(PrivacyWebActivity.class, policy).setup().get();
    }

    @Test
    public void theLinkShowsTheFirstLaunchPolicy() {
        PrivacyWebActivity page = openPolicyFromTheConsentDialog();
        WebView web = page.findViewById(R.id.web_page);
        assertEquals(LocalLauncherActivity.FIX_FIRSTLAUNCH_URL, shadowOf(web).getLastLoadedUrl());

        // The title comes from the WebChromeClient callback, not from the loaded content.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "隐私政策");
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.layout_top_middle)).getText().toString());
        page.findViewById(R.id.layout_top_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void openbrowseLinksOpenOnlyWebAddressesInTheBrowser() {
        PrivacyWebActivity page = openPolicyFromTheConsentDialog();
        WebView web = page.findViewById(R.id.web_page);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The uri parameter is URL-encoded. After decoding, an https address starts a browsable
        // ACTION_VIEW intent, and the method returns true so the WebView does not try to load the
        // openbrowse address itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "openbrowse://download?uri=" + Uri.encode("https://policy.example/full.pdf")));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policy.example/full.pdf", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A file: address, or a missing uri parameter, is still consumed with true but starts
        // nothing, so the null check below covers both cases.
        assertTrue(client.shouldOverrideUrlLoading(web, "openbrowse://download?uri=" + Uri.encode("file:///data/secret")));
        assertTrue(client.shouldOverrideUrlLoading(web, "openbrowse://download"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void otherLinksLoadInThePage() {
        PrivacyWebActivity page = openPolicyFromTheConsentDialog();
        WebView web = page.findViewById(R.id.web_page);
        ShadowWebView shadow = shadowOf(web);

        // For an ordinary https link the method still returns true, and the page loads the address
        // itself, which the shadow records as the last loaded URL.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://policy.example/agreement/more.html"));
        assertEquals("https://policy.example/agreement/more.html", shadow.getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
