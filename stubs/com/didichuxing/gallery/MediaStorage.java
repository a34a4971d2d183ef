package com.didichuxing.gallery;

import android.os.Environment;

import com.didioil.biz_core.utils.UIUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the gallery library's photo storage (stubs/, see README): photos go to the app's
 * own Pictures folder on external storage, named by the time they are taken.
 */
public final class MediaStorage {

    private MediaStorage() {
    }

    /** A new photo name without extension, e.g. IMG_20240131_093015_123. */
    public static String generateImageFilename() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** The path of a JPEG of that name in the photo folder (the folder is made if missing). */
    public static String generateJpegPath(String filename) {
        File dir = UIUtils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, filename + ".jpg").getAbsolutePath();
    }
}
