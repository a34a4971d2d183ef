package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in (stubs/, see README) for the device's media store (the gallery): the provider of
 * MediaStore's "media" authority, which Robolectric's device lacks. The start command and the
 * tests register it; the app reaches it through MediaStore's URIs, as on a device. Each item
 * inserted is a row of MediaStore's usual columns, its bytes in a file under the device's public
 * Pictures (or Movies) folder, named in _data; query, update, delete and openFile work on them.
 */
public class DeviceMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, _data TEXT, _size INTEGER DEFAULT 0,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0,"
                + " width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0,"
                + " duration INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT, relative_path TEXT)");
        return true;
    }

    /** 1 for images, 3 for video, 2 for audio, as the URI's collection says; 0 for any file. */
    private static int mediaType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        return path.contains("/images/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : path.contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : path.contains("/audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : 0;
    }

    private static boolean isItem(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    /** The rows that the URI (an item, or a collection of one media type) and the selection name. */
    private static String where(Uri uri, String selection) {
        String own = isItem(uri) ? "_id = " + ContentUris.parseId(uri)
                : mediaType(uri) != 0 ? "media_type = " + mediaType(uri) : null;
        if (TextUtils.isEmpty(selection)) {
            return own;
        }
        return own == null ? selection : own + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        int type = mediaType(uri);
        row.put("media_type", type);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        String name = row.getAsString("_display_name");
        if (TextUtils.isEmpty(name)) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(row.getAsString("mime_type"));
            name = System.currentTimeMillis() + "." + (extension != null ? extension : "bin");
            row.put("_display_name", name);
        }
        String folder = type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        if (!row.containsKey("_data")) {
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            row.put("_data", new File(dir, name).getAbsolutePath());
        }
        File file = new File(row.getAsString("_data"));
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("bucket_id", file.getParentFile().getAbsolutePath().hashCode());
        long id = db.insert("files", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(isItem(uri) ? uri.buildUpon().path(uri.getPath().replaceFirst("/\\d+$", "")).build() : uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return isItem(uri) && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** The item's file, made on first write. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data;
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!isItem(uri) || !row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            data = row.getString(0);
        }
        File file = new File(data);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
