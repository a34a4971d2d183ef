/*
 * Runs chooseImage from the signed-in home page's web view along each path: permission request,
 * camera capture, album pick and card camera. The app's requests are caught as intents started for
 * a result and answered with receiveResult. The page's answer is read back as callback 1, an
 * object with a status and a base64 image. Camera answers come after background work, so those
 * tests poll through opened and awaitCallback, while the album tests read the callback as soon as
 * the result is handed over.
 */
package com.weltetor.epower;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.exifinterface.media.ExifInterface;

import com.didichuxing.gallery.CardMaskCameraPreviewActivity;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.start.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page asks for a picture from the camera or the album and gets it as base64. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.PhoneStorage.class)
public class BridgeImageTest {

    private MainActivity home;
    private WebView web;

    @Before
    public void signedInHomeOnAPhoneWithACamera() {
        // the phone has been on for a while (the picker takes no tap in its first 600 ms of uptime)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // Registers a camera app for ACTION_IMAGE_CAPTURE in the shadow package manager so the
        // capture intent resolves.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.CaptureActivity");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        home = Page.signedInHome();
        web = Page.web(home);
    }

    /** A JPEG of random dots, as large as a camera's photo of that size. */
    private static File photo(int width, int height) throws Exception {
        // Random opaque pixels from a fixed seed give the same picture on every run, and noise at
        // JPEG quality 100 makes a large file for the compression check.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        File file = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static BitmapFactory.Options size(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: outWidth and outHeight are filled and no bitmap is made.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return options;
    }

    private View cameraTips() {
        return home.findViewById(R.id.layout_camera_tips);
    }

    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next screen the app opened for a result (allowing for its work in the background), which must be for the action. */
    private ShadowActivity.IntentForResult opened(String action) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        // Polls up to 40 times 50 ms, about 2 s, idling the main looper between tries.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(home).getNextStartedActivityForResult();
        }
        assertNotNull(action + " is asked for", next);
        // The same start is also listed among the plain started activities; draining it keeps
        // later getNextStartedActivity checks from seeing it.
        shadowOf(home).getNextStartedActivity();
        assertEquals(action, next.intent.getAction());
        return next;
    }

    /** The system's permission screen answers the camera request. */
    private void answerTheCameraRequest(int result) throws Exception {
        // The permission request appears as an activity started for ACTION_REQUEST_PERMISSIONS;
        // Page.answerPermissions returns the given result for CAMERA to it.
        Page.answerPermissions(home, opened(PackageManager.ACTION_REQUEST_PERMISSIONS).intent, result, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's callback, once the app's work in the background is done. */
    private JSONObject awaitCallback(int id) throws Exception {
        // Up to 200 tries of 50 ms, about 10 s.
        for (int i = 0; i < 200 && Page.callback(web, id) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the page got callback " + id, Page.callback(web, id));
        return Page.callback(web, id).getJSONObject(0);
    }

    @Test
    public void aCameraPhotoIsCompressedAndSentWhileTheTipsShowOnlyDuringTheRequest() throws Exception {
        Page.call(web, "chooseImage", "[{\"type\":\"photograph\"},1]");
        // With 600 ms passed on the main looper and the request still open, the camera tips are
        // up.
        pass(600);
        assertEquals(View.VISIBLE, cameraTips().getVisibility());
        answerTheCameraRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, cameraTips().getVisibility());

        ShadowActivity.IntentForResult camera = opened(MediaStore.ACTION_IMAGE_CAPTURE);
        File taken = photo(1200, 900);
        // The capture intent names an output URI; the test writes the photo there as a camera app
        // would, then returns no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            Files.copy(taken.toPath(), out);
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JSONObject answer = awaitCallback(1);
        assertEquals(1, answer.getInt("status"));
        byte[] sent = Base64.decode(answer.getString("image"), Base64.DEFAULT);
        // Same 1200 × 900 size as the photo taken, but fewer bytes than the quality-100 file.
        assertEquals(1200, size(sent).outWidth);
        assertEquals(900, size(sent).outHeight);
        assertTrue("compressed: " + sent.length + " of " + taken.length() + " bytes", sent.length < taken.length());
    }

    @Test
    public void anAlbumPictureComesBackWithItsExifTagsInTheUserComment() throws Exception {
        File picture = photo(400, 300);
        // Sets three tags on the file to be picked: make, original date and a three-value bits per
        // sample.
        ExifInterface tags = new ExifInterface(picture);
        tags.setAttribute(ExifInterface.TAG_MAKE, "EPowerCam");
        tags.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:01:31 09:30:15");
        tags.setAttribute(ExifInterface.TAG_BITS_PER_SAMPLE, "8,8,8");
        tags.saveAttributes();

        // With no type given, the app asks for a source in a list dialog whose item 1 is the
        // album.
        Page.call(web, "chooseImage", "[{},1]");
        ListView sources = ((AlertDialog) Screens.shownDialog()).getListView();
        assertEquals("从相册选择", sources.getItemAtPosition(1).toString());
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult album = opened(Intent.ACTION_PICK);
        // The pick targets the external image store and is answered with a file URI to the tagged
        // picture.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.intent.getData());
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        JSONObject answer = Page.callback(web, 1).getJSONObject(0);
        assertEquals(1, answer.getInt("status"));
        byte[] sent = Base64.decode(answer.getString("image"), Base64.NO_WRAP);
        assertEquals(400, size(sent).outWidth);
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(sent));
        // The sent image drops the original make tag; the tags travel instead as JSON in
        // UserComment.
        assertNull(exif.getAttribute(ExifInterface.TAG_MAKE));
        byte[] comment = exif.getAttributeBytes(ExifInterface.TAG_USER_COMMENT);
        // The first 8 bytes are the comment's character-code prefix; the rest is read as UTF-8
        // JSON.
        assertEquals("UNICODE\0", new String(comment, 0, 8, StandardCharsets.US_ASCII));
        JSONArray original = new JSONArray(new String(comment, 8, comment.length - 8, StandardCharsets.UTF_8));
        String make = null;
        String taken = null;
        String bits = null;
        // Each entry has id, ifd and value; the ids matched are those of the three tags set above,
        // and the multi-valued bits per sample comes back as an array.
        for (int i = 0; i < original.length(); i++) {
            JSONObject tag = original.getJSONObject(i);
            if (tag.getInt("id") == 0x010F && tag.getInt("ifd") == 0) {
                make = tag.getString("value");
            } else if (tag.getInt("id") == 0x9003 && tag.getInt("ifd") == 2) {
                taken = tag.getString("value");
            } else if (tag.getInt("id") == 0x0102 && tag.getInt("ifd") == 0) {
                bits = tag.getJSONArray("value").toString();
            }
        }
        assertEquals("EPowerCam", make);
        assertEquals("2024:01:31 09:30:15", taken);
        assertEquals("[8,8,8]", bits);
    }

    @Test
    public void anAlbumPictureAskedForAtAWidthIsSampledDownToIt() throws Exception {
        // Source 1 goes straight to the album without the chooser, and width 100 sets the width of
        // the answer.
        Page.call(web, "chooseImage", "[{\"source\":1,\"width\":100},1]");
        Intent album = opened(Intent.ACTION_PICK).intent;
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(400, 300))));

        byte[] sent = Base64.decode(Page.callback(web, 1).getJSONObject(0).getString("image"), Base64.NO_WRAP);
        // 400 × 300 brought to width 100 keeps its aspect ratio: 300 × 100 / 400 = 75.
        assertEquals(100, size(sent).outWidth);
        assertEquals(75, size(sent).outHeight);
    }

    @Test
    public void theCardSceneOpensTheCardCameraOnceTheCameraIsAllowed() throws Exception {
        // Scene 1 with the photograph type opens the card camera once the permission is granted.
        Page.call(web, "chooseImage", "[{\"type\":\"photograph\",\"scene\":1},1]");
        answerTheCameraRequest(PackageManager.PERMISSION_GRANTED);
        // The card camera is started by component with no action, so the action looked for is
        // null.
        Intent card = opened(null).intent;
        assertEquals(new ComponentName(home, CardMaskCameraPreviewActivity.class), card.getComponent());
    }

    @Test
    public void aRefusedCameraLeavesTheTipsUpUntilTheReminderIsClosed() throws Exception {
        Page.call(web, "chooseImage", "[{\"type\":\"photograph\"},1]");
        pass(600);
        answerTheCameraRequest(PackageManager.PERMISSION_DENIED);
        // A refusal brings up a reminder dialog, and 600 ms later the tips are still showing.
        Dialog reminder = Screens.shownDialog();
        assertNotNull(Screens.find(reminder.getWindow().getDecorView(), "授权提醒"));
        pass(600);
        assertEquals(View.VISIBLE, cameraTips().getVisibility());

        // Cancelling the reminder hides the tips, opens nothing and sends no callback.
        Screens.tap(reminder.getWindow().getDecorView(), "取消");
        assertFalse(reminder.isShowing());
        assertEquals(View.GONE, cameraTips().getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(Page.callback(web, 1));
    }

    @Test
    public void aPickedFileThatIsNoPictureGivesAnEmptyImage() throws Exception {
        // A text file is handed back as the picked picture; the answer is an empty image with
        // status 0.
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        Page.call(web, "chooseImage", "[{\"source\":1},1]");
        Intent album = opened(Intent.ACTION_PICK).intent;
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));

        JSONObject answer = Page.callback(web, 1).getJSONObject(0);
        assertEquals("", answer.getString("image"));
        assertEquals(0, answer.getInt("status"));
    }
}
