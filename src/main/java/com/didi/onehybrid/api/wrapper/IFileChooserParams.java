/*
 * A page's file-chooser request: createIntent() builds the picker intent, and parseResult() turns
 * the activity result into the chosen URIs.
 */
package com.didi.onehybrid.api.wrapper;

import android.content.Intent;
import android.net.Uri;

public interface IFileChooserParams extends IOrigin {
    Uri[] parseResult(int resultCode, Intent data);

    int getMode();

    String[] getAcceptTypes();

    boolean isCaptureEnabled();

    CharSequence getTitle();

    String getFilenameHint();

    Intent createIntent();
}
