/*
 * Exercises MainActivity while signed out, together with the hybrid container pieces it uses.
 * Before each test, startTheApp stores privacy state 1 and, once per process, runs
 * InitialLauncher's main-process setup. Each test then builds a fresh MainActivity, finds its
 * WebView under web_parent and calls that WebView's chrome or view client directly through
 * Robolectric shadows. The tests cover the bundled page and its settings, Back handling, the file
 * chooser, the page's camera request, the tip banners and the loss of the renderer. The last test
 * calls the resource cache's MIME filter and disk reads without any activity.
 */
package com.weltetor.epower;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.didi.onehybrid.business.function.cache.resource.CacheWebResource;
import com.didi.onehybrid.business.function.cache.resourceintercept.DiskResourceCacheManager;
import com.didi.onehybrid.business.setting.FusionSettingSupervisor;
import com.didi.onehybrid.business.setting.RegionResourceSetting;
import com.weltetor.epower.application.InitialLauncher;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.start.StartApp;
import com.weltetor.epower.utils.PrivacyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page, signed out: the bundled page in the hybrid container, and what MainActivity does around it. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * The asset page loaded while signed out. It is loaded again in a WebView that replaces one
     * whose renderer was killed.
     */
    private static final String BUNDLED_PAGE = "file:///android_asset/dist/index.html";

    @Before
    public void startTheApp() {
        // The home page comes after the splash, which starts the SDKs once per process.
        PrivacyUtils.saveState(1);
        // hasInit stays set for the rest of the process, so the setup runs only for the first test
        // in a process.
        if (!InitialLauncher.hasInit) {
            new InitialLauncher().initMainProcess();
        }
    }

    private static WebView webView(Activity home) {
        // The view is looked up under web_parent on each call instead of being kept, so after a
        // renderer replacement this returns the new WebView.
        return Screens.findWebView(home.findViewById(R.id.web_parent));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutTheBundledPageLoads() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = webView(home);
        assertEquals(BUNDLED_PAGE, shadowOf(web).getLastLoadedUrl());
        // Text zoom is fixed at 100 percent, and mixed content is never allowed.
        assertEquals(100, web.getSettings().getTextZoom());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void backGoesBackInThePageThenExitsOnlyOnASecondPress() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = webView(home);
        // With history in the page, Back calls goBack once and does not touch the activity.
        shadowOf(web).setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        // With no history, the first Back only shows the ask_quit toast. A second press finishes
        // the activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.ask_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aFileInputGetsTheImagesChosenOrNothingWhenCancelled() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = webView(home);
        List<Uri[]> answers = new ArrayList<>();
        // Records every answer the chooser gives. Each chooser call adds one entry, either an
        // array of URIs or null.
        ValueCallback<Uri[]> page = answers::add;
        // StartApp.fileInput builds chooser params that allow several files and accept image/png.
        WebChromeClient.FileChooserParams params = StartApp.fileInput(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/png");

        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, params));
        // The started chooser wraps the GET_CONTENT intent in EXTRA_INTENT and carries the accept
        // types as EXTRA_MIME_TYPES.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertArrayEquals(new String[]{"image/png"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Intent chosen = new Intent();
        ClipData clip = ClipData.newRawUri("images", Uri.parse("content://media/1"));
        // A multiple pick returns its URIs as ClipData items, and both come back to the page in
        // the order picked.
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        chosen.setClipData(clip);
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1"), Uri.parse("content://media/2")}, answers.get(0));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, params);
        chooser = shadowOf(home).getNextStartedActivityForResult();
        // A cancel with no data still answers the page, with null, so answers grows to two
        // entries.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    private static final class PageRequest extends PermissionRequest {
        boolean granted;
        boolean denied;

        @Override public Uri getOrigin() { return Uri.parse(BUNDLED_PAGE); }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = true; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void aPageCameraRequestWaitsForTheUsersAnswer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = webView(home);

        PageRequest refused = new PageRequest();
        shadowOf(web).getWebChromeClient().onPermissionRequest(refused);
        // Without the camera permission, the request is held while Android asks for CAMERA, so
        // neither grant nor deny has been called yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertFalse(refused.granted || refused.denied);
        // The refusal is fed back with the request code taken from the recorded request. That is
        // how the held page request is matched and denied.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.denied);

        // Once the application holds the camera permission, a new request is granted at once, with
        // no permission dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PageRequest allowed = new PageRequest();
        shadowOf(web).getWebChromeClient().onPermissionRequest(allowed);
        assertTrue(allowed.granted);
    }

    @Test
    public void theTipBannersShowOnRequestAndHideAfterThePermissionAnswer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.showPermissionTips();
        home.showCameraTips();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_permission_tips).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_camera_tips).getVisibility());

        // A permission result for request code 103 hides both banners, even though it names only
        // the location permission.
        home.onRequestPermissionsResult(103, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, home.findViewById(R.id.layout_permission_tips).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_camera_tips).getVisibility());

        // The image picker hides the camera banner with a "hide" broadcast.
        home.showCameraTips();
        // A broadcast with action hide, once the looper delivers it, hides the camera banner.
        home.sendBroadcast(new Intent("hide"));
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.layout_camera_tips).getVisibility());
    }

    @Test
    public void aKilledRendererIsReplacedByANewWebViewButACrashIsNot() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        WebView first = webView(home);

        // A crashed renderer is left to the default handling: the client returns false and the
        // same WebView stays.
        assertFalse(shadowOf(first).getWebViewClient().onRenderProcessGone(first, gone(true)));
        assertTrue(webView(home) == first);

        // A renderer that was killed is handled: the client returns true, and a new WebView under
        // web_parent loads the bundled page again.
        assertTrue(shadowOf(first).getWebViewClient().onRenderProcessGone(first, gone(false)));
        WebView second = webView(home);
        assertNotSame(first, second);
        assertEquals(BUNDLED_PAGE, shadowOf(second).getLastLoadedUrl());
    }

    @Test
    public void theResourceCacheKeepsEachRegionsTypesAndClosesWhatItReads() {
        // A region that caches pages too leaves the types of a container without it as they are.
        RegionResourceSetting pages = new RegionResourceSetting() {
            @Override public Set<String> addCacheMimeType() { return new HashSet<>(Collections.singleton("text/html")); }
        };
        assertTrue(new FusionSettingSupervisor(pages, null, null, null).filterCacheMimeType("text/html"));
        assertFalse(new FusionSettingSupervisor(null, null, null, null).filterCacheMimeType("text/html"));

        // Reading an entry back from the disk cache leaves no file open.
        CacheWebResource script = new CacheWebResource();
        script.setStatusCodeAndReasonPhrase(200, "OK");
        script.setResponseHeaders(Collections.singletonMap("Content-Type", "application/javascript"));
        script.setOriginBytes("var a = 1;".getBytes());
        // Stores one response under the key script, so it can be read back below.
        DiskResourceCacheManager.INSTANCE.cacheToDisk("script", script);
        // Counts the process's open file descriptors through /proc/self/fd. Twenty reads must add
        // fewer than 10, so a read that kept even one descriptor open would push the count to 20
        // and fail.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertEquals(200, DiskResourceCacheManager.INSTANCE.getFormDisk("script").getStatusCode());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    /**
     * Builds a renderer-gone detail whose didCrash answers the given flag. Its exit priority is
     * fixed at 0.
     */
    private static RenderProcessGoneDetail gone(boolean crashed) {
        return new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return crashed; }
            @Override public int rendererPriorityAtExit() { return 0; }
        };
    }
}
