/*
 * Checks a FusionWebActivity opened on one address, playing the page's part by calling the
 * WebView's chrome client directly. The title the page reports fills the top bar. The top-bar back
 * steps through the WebView's history before Back finishes the activity. A bridge call returns the
 * signed-in user's data. File inputs and camera or microphone requests are answered through the
 * results of the screens the activity starts. Each test gets a fresh activity, WebView and chrome
 * client from openThePage.
 */
package com.weltetor.epower;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltetor.epower.page.launch.FusionWebActivity;
import com.weltetor.epower.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page of the app in FusionWebActivity (extra "url"). */
@RunWith(RobolectricTestRunner.class)
public class SecondaryPageTest {

    /**
     * Passed as the "url" extra; the WebView's URL and each media request's origin are compared
     * with it.
     */
    private static final String ORDERS = "https://h5.corp-api.example/h5/orders";

    private FusionWebActivity page;
    private WebView web;
    private WebChromeClient chrome;

    @Before
    public void openThePage() {
        // The app is started before the activity is built, because setup() takes the activity
        // through create, start and resume at once.
        Page.startApp();
        page = Robolectric.buildActivity(FusionWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FusionWebActivity.class).putExtra("url", ORDERS)).setup().get();
        web = Page.web(page);
        // Read after setup, so this is the chrome client the activity installed on its WebView.
        chrome = shadowOf(web).getWebChromeClient();
    }

    @Test
    public void itShowsThePageWithItsTitleAndBackGoesBackInThePageThenCloses() {
        assertEquals(ORDERS, web.getUrl());
        chrome.onReceivedTitle(web, "我的订单");
        assertEquals("我的订单", ((TextView) page.findViewById(R.id.layout_top_middle)).getText().toString());

        // Two history entries let the WebView go back, so the top-bar back must call goBack once
        // and leave the activity running; only after that must Back finish it.
        shadowOf(web).pushEntryToHistory(ORDERS);
        shadowOf(web).pushEntryToHistory(ORDERS + "/1");
        page.findViewById(R.id.layout_top_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void itsBridgeReachesTheModulesThroughThisPage() throws Exception {
        Page.signIn(page, "13800000000");
        // The trailing 1 in the arguments is the callback id, which is why the answer is read back
        // from callback 1.
        Page.call(web, "getUserInfo", "[{},1]");
        assertEquals("13800000000", Page.callback(web, 1).getJSONObject(0).getString("phone"));
    }

    @Test
    public void aFileInputGetsThePickedFile() {
        List<Uri[]> answers = new ArrayList<>();
        // Each answer the file input gets is added to the list, so the test can see whether it got
        // one and what it was.
        ValueCallback<Uri[]> input = answers::add;
        chrome.onShowFileChooser(web, input, StartApp.fileInput(WebChromeClient.FileChooserParams.MODE_OPEN, "image/*"));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // The activity starts a chooser for a result; the picker's intent sits in its EXTRA_INTENT
        // and must be a GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // RESULT_OK with one data URI must reach the file input as a one-element array.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/7")}, answers.get(0));
    }

    /**
     * Asks for video and audio capture and records whether grant or deny was called, and with
     * what.
     */
    private static final class MediaRequest extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override public Uri getOrigin() { return Uri.parse(ORDERS); }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void thePagesCameraAndMicrophoneFollowTheUsersAnswer() {
        // The system's permission screen answers each request, as it hands its result back to the page.
        String[] media = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        MediaRequest refused = new MediaRequest();
        chrome.onPermissionRequest(refused);
        // The next started activity is the permission screen; its names must be camera then
        // microphone, in the order of the resources asked.
        Intent asked = shadowOf(page).getNextStartedActivity();
        assertArrayEquals(media, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Only one of the two permissions is granted, and a partial answer must deny the whole
        // media request without granting any part.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, media)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertTrue(refused.denied);
        assertNull(refused.granted);

        MediaRequest allowed = new MediaRequest();
        chrome.onPermissionRequest(allowed);
        // With both permissions granted, the request must be granted exactly the resources it
        // asked for.
        Page.answerPermissions(page, shadowOf(page).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED, media);
        assertArrayEquals(allowed.getResources(), allowed.granted);
    }
}
