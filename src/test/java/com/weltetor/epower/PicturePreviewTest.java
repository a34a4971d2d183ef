/*
 * Checks that the bridge call showImageBrowser opens the picture preview on the given index, with
 * one pager page per picture, a one-based position label, and a tap that closes it. Each picture
 * is a real JPEG of a single colour written to a temp file, so the test can tell which picture a
 * page shows by sampling its centre pixel. The class runs with native graphics so that the bitmaps
 * it creates and decodes hold real pixels.
 */
package com.weltetor.epower;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.weltetor.epower.hybrid.image.PicturePreviewActivity;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.ui.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page shows pictures in the app's browser, one a page; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePreviewTest {

    private static String picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /** The colour in the middle of each page's picture, once the pictures have loaded. */
    private static Set<String> pictures(ViewPager pager) throws Exception {
        // Polls up to 100 times, 50 ms apart (about five seconds). Each round sleeps so that
        // background loading can progress, then idles the main looper so results reach the views.
        Set<String> colors = new HashSet<>();
        for (int i = 0; i < 100 && colors.size() < pager.getChildCount(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The set is rebuilt each round. The loop stops early only when the set holds as many
            // colours as there are pages, so this needs every picture to have a distinct colour.
            colors.clear();
            for (int c = 0; c < pager.getChildCount(); c++) {
                Drawable shown = ((PhotoView) pager.getChildAt(c)).getDrawable();
                if (shown instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
                    int middle = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    // JPEG shifts colours slightly, so any channel above 200 counts: the red
                    // picture's centre reads as red and the blue one's as blue, and anything else
                    // is "other".
                    colors.add(Color.red(middle) > 200 ? "red" : Color.blue(middle) > 200 ? "blue" : "other");
                }
            }
        }
        return colors;
    }

    @Test
    public void theBrowserShowsBothPicturesPagesFromTheGivenOneAndClosesOnATap() throws Exception {
        Page.startApp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.signIn(home, "13800000000");
        WebView web = Page.web(home);
        // The URLs form a JSON array escaped inside a string field, so imageURLs is itself a JSON
        // string; index 1 asks for the second picture first.
        String urls = "[\\\"" + picture(Color.RED) + "\\\",\\\"" + picture(Color.BLUE) + "\\\"]";
        Page.call(web, "showImageBrowser", "[{\"imageURLs\":\"" + urls + "\",\"index\":1},1]");

        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), shown.getComponent().getClassName());
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, shown).setup().get();
        View screen = preview.getWindow().getDecorView();
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // Index 1 of two pictures shows as 2/2, because the label is one-based over the count.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(Screens.find(screen, "2/2"));
        // Both pages exist as children at once, which is what lets pictures() sample the two
        // pictures together.
        assertEquals(2, pager.getChildCount());
        Set<String> both = new HashSet<>();
        both.add("red");
        both.add("blue");
        assertEquals(both, pictures(pager));

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screens.find(screen, "1/2"));

        // A tap on a picture finishes the preview activity.
        pager.getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
    }
}
