/*
 * Sends the page's showEntrance bridge call from a signed-in home and checks the JSON answer the
 * page gets for a share, a picture save and two bad requests. Each test sends a request with a
 * callback id through Page.call, then uses answer to wait for that id. The picture save runs twice
 * against the same poster file: first the storage permission screen is answered with a refusal,
 * then with a grant, after which the gallery row is compared byte for byte with the file.
 */
package com.weltetor.epower;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.weltetor.epower.page.home.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page shares to WeChat or saves a picture to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class BridgeShareTest {

    /**
     * The home activity is both the target of the bridge calls and the activity that starts the
     * permission screen read in answerStorage.
     */
    private MainActivity home;
    private WebView web;

    @Before
    public void signedInHome() {
        home = Page.signedInHome();
        web = Page.web(home);
    }

    /** The page's answer, which comes from a worker thread. */
    private JSONObject answer(int id) throws Exception {
        // Tries at most 100 times with a 20 ms sleep each, so it waits about two seconds. Each
        // round idles the main looper so that answers posted to it are delivered. The null check
        // runs before the first sleep, so an answer that is already there returns at once.
        for (int i = 0; i < 100 && Page.callback(web, id) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no answer came within the wait, the callback is still null here and the test fails on
        // this line.
        return Page.callback(web, id).getJSONObject(0);
    }

    @Test
    public void withoutWeChatASharedPageFails() throws Exception {
        // Under Robolectric no app is installed to take the timeline share, so the bridge answers
        // with status false and its failure message.
        Page.call(web, "showEntrance", "[{\"type\":\"shareWeixinTimeline\",\"data\":{\"title\":\"慧充\",\"url\":\"https://h5.corp-api.example/h5/share\"}},1]");
        JSONObject shared = answer(1);
        assertFalse(shared.getBoolean("status"));
        assertEquals("分享失败！", shared.getString("msg"));
    }

    @Test
    public void savePictureAsksForStorageThenWritesTheImageIntoTheGallery() throws Exception {
        // A blank 40×30 PNG in the app's cache directory. Its file URI becomes the request's
        // imageUrl.
        File poster = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(poster)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The %d is filled by String.format with the callback id, so the same request goes out
        // once as id 1 and once as id 2.
        String save = "[{\"type\":\"savePicture\",\"data\":{\"imageUrl\":\"" + poster.toURI() + "\"}},%d]";

        Page.call(web, "showEntrance", String.format(save, 1));
        // The first request opens the storage permission screen. Refusing it makes the bridge
        // answer with the refusal message.
        answerStorage(PackageManager.PERMISSION_DENIED);
        assertEquals("拒绝权限", answer(1).getString("msg"));

        Page.call(web, "showEntrance", String.format(save, 2));
        // The grant is recorded on the application before the screen is answered, so any later
        // permission check also finds storage granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerStorage(PackageManager.PERMISSION_GRANTED);
        assertTrue(answer(2).getBoolean("status"));
        // Reads the first image row in external storage: its file path, its MIME type and its
        // pending flag. A pending flag of 0 shows the insert was completed.
        try (Cursor saved = home.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "mime_type", "is_pending"}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("image/png", saved.getString(1));
            assertEquals(0, saved.getInt(2));
            // The stored file must equal the poster byte for byte, so the image was copied
            // unchanged.
            assertArrayEquals(Files.readAllBytes(poster.toPath()), Files.readAllBytes(new File(saved.getString(0)).toPath()));
        }
    }

    /**
     * Takes the next activity that home started, which must be the permission screen opened by the
     * preceding showEntrance call.
     */
    private void answerStorage(int result) {
        Page.answerPermissions(home, shadowOf(home).getNextStartedActivity(), result, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aShareTheCodeDoesNotKnowIsRefused() throws Exception {
        // A type the bridge does not handle gets the invalid-type message.
        Page.call(web, "showEntrance", "[{\"type\":\"shareQQ\",\"data\":{}},1]");
        assertEquals("无效type", answer(1).getString("msg"));
        // savePicture is a known type, but without a data object it is refused with the message
        // about data being null.
        Page.call(web, "showEntrance", "[{\"type\":\"savePicture\"},2]");
        assertEquals("data不能为null", answer(2).getString("msg"));
    }
}
