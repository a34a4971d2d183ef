/*
 * Carries a page's chooser request to the host: createIntent builds the ACTION_GET_CONTENT intent
 * the host starts, and getResult or parseResult turns the returned activity result into the Uri
 * array the WebView callback expects.
 */
package com.garmetro.garvilix.hybrid.module.filechooser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the page asked to pick: accepted MIME types and whether several files may be chosen.
 */
public class FileChooserParams {

    private final String[] acceptTypes;
    private final boolean multiple;

    public FileChooserParams(String[] acceptTypes, boolean multiple) {
        this.acceptTypes = acceptTypes;
        this.multiple = multiple;
    }

    /**
     * The picked files; null when nothing was picked.
     */
    public static Uri[] parseResult(int resultCode, Intent data) {
        // A cancelled picker or a result without data yields null, which the WebView reads as
        // nothing picked.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
        }
        // Single-select pickers put the file in getData; it is used only when ClipData gave
        // nothing, so one file is not added twice.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris.isEmpty() ? null : uris.toArray(new Uri[0]);
    }

    /**
     * Like parseResult, keeping only the first file when one was asked for.
     */
    public Uri[] getResult(int resultCode, Intent data) {
        Uri[] result = parseResult(resultCode, data);
        // Guards a single-file request against a picker that returned several anyway: three Uris
        // give an array of just the first.
        if (result != null && !multiple && result.length > 1) {
            return new Uri[]{result[0]};
        }
        return result;
    }

    public Intent createIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> types = new ArrayList<>();
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                if (!TextUtils.isEmpty(type)) {
                    types.add(type.trim());
                }
            }
        }
        intent.setType(types.size() == 1 ? types.get(0) : "*/*");
        if (types.size() > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }
}
