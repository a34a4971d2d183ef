/*
 * Tests phoneCall, which needs the CALL_PHONE permission. Without the permission the app starts
 * the permission screen and waits for it. A denial answers status 0 and starts no call, while a
 * grant answers 1 and places the call. With the permission already held, type 2 opens the dialer
 * with the number instead.
 */
package com.weltetor.epower;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.weltetor.epower.page.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The page asks for a phone call; the call permission decides. */
@RunWith(RobolectricTestRunner.class)
public class BridgePhoneCallTest {

    private MainActivity home;
    private WebView web;

    @Before
    public void signedInHome() {
        home = Page.signedInHome();
        web = Page.web(home);
    }

    /** The system's permission screen answers, as it hands its result back to the activity. */
    private void answerThePermissionScreen(int result) {
        // The permission request comes up as the next started activity, and the result is handed
        // back for CALL_PHONE.
        Page.answerPermissions(home, shadowOf(home).getNextStartedActivity(), result, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void aCallWaitsForThePermissionAndIsDroppedWhenItIsDenied() throws Exception {
        Page.call(web, "phoneCall", "[{\"phone\":\"4001234567\"},1]");
        answerThePermissionScreen(PackageManager.PERMISSION_DENIED);
        assertEquals(0, Page.callback(web, 1).getJSONObject(0).getInt("status"));
        // After a denial no call intent is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        Page.call(web, "phoneCall", "[{\"phone\":\"4001234567\"},2]");
        answerThePermissionScreen(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, Page.callback(web, 2).getJSONObject(0).getInt("status"));
        // The granted call is started as ACTION_CALL with a tel: URI built from the phone param.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void withThePermissionHeldTypeTwoOpensTheDialer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Page.call(web, "phoneCall", "[{\"phone\":\"4001234567\",\"type\":2},1]");
        assertEquals(1, Page.callback(web, 1).getJSONObject(0).getInt("status"));
        // Type 2 starts ACTION_DIAL for a result, so it is read from the started-for-result
        // record.
        ShadowActivity.IntentForResult dial = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
        assertEquals("tel:4001234567", dial.intent.getDataString());
    }
}
