package com.weltetor.epower;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.scan.CodeScanActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page asks for a QR scan; the scan page reads what the camera sees and answers the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeScanTest {

    private MainActivity home;
    private WebView web;

    @Before
    public void signedInHome() {
        home = Page.signedInHome();
        web = Page.web(home);
    }

    @After
    public void cameraSeesNothing() {
        System.clearProperty("epower.camera");
    }

    /** The device camera sees this picture (as the start command's `camera` step sets it). */
    static void cameraSees(Bitmap picture) throws Exception {
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("epower.camera", file.getAbsolutePath());
    }

    static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The page asks for a scan; the scan page the app opened, started and asking the system for the camera. */
    private ActivityController<CodeScanActivity> launchScan(int callbackId) {
        assertEquals("", Page.call(web, "launchScan", "[{}," + callbackId + "]"));
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CodeScanActivity.class.getName(), scan.getComponent().getClassName());
        return Robolectric.buildActivity(CodeScanActivity.class, scan).setup();
    }

    /** The system's permission screen answers the scan page's request for the camera. */
    private static void answerThePermissionScreen(Activity scanPage, int result) {
        Page.answerPermissions(scanPage, shadowOf(scanPage).getNextStartedActivity(), result, Manifest.permission.CAMERA);
    }

    /** Lets the camera hand frames and the decoder work for a while, or until the page has its callback. */
    private JSONArray scanFor(int callbackId, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (Page.callback(web, callbackId) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return Page.callback(web, callbackId);
    }

    private static View tips(Activity scanPage) {
        return scanPage.findViewById(com.weltetor.epower.R.id.layout_permission_tips);
    }

    @Test
    public void theCodeTheCameraSeesGoesBackToThePage() throws Exception {
        cameraSees(qrCode("https://h5.corp-api.example/h5/station?id=42"));
        ActivityController<CodeScanActivity> scan = launchScan(1);
        assertEquals(View.VISIBLE, tips(scan.get()).getVisibility());
        answerThePermissionScreen(scan.get(), PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, tips(scan.get()).getVisibility());

        JSONObject answer = scanFor(1, 10000).getJSONObject(0);
        assertEquals(0, answer.getInt("err"));
        assertEquals("https://h5.corp-api.example/h5/station?id=42", answer.getString("ret"));
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void withoutTheCameraOrACodeBackAnswersWithNoText() throws Exception {
        // The camera permission refused: the tips stay and the camera stays closed until Back.
        cameraSees(qrCode("never read"));
        ActivityController<CodeScanActivity> scan = launchScan(1);
        answerThePermissionScreen(scan.get(), PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, tips(scan.get()).getVisibility());
        assertNull(scanFor(1, 500));
        scan.get().onBackPressed();
        scan.pause().stop().destroy();
        JSONObject cancelled = Page.callback(web, 1).getJSONObject(0);
        assertEquals(0, cancelled.getInt("err"));
        assertFalse(cancelled.has("ret"));

        // The camera allowed, but what it sees holds no code: the page keeps scanning until Back.
        Bitmap noCode = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        noCode.eraseColor(Color.WHITE);
        cameraSees(noCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan = launchScan(2);
        assertNull(scanFor(2, 1500));
        assertFalse(scan.get().isFinishing());
        scan.get().findViewById(com.weltetor.epower.R.id.qr_code_title_bar_left_img).performClick();
        scan.pause().stop().destroy();
        JSONObject back = Page.callback(web, 2).getJSONObject(0);
        assertEquals(0, back.getInt("err"));
        assertFalse(back.has("ret"));
    }
}
