/*
 * Receives the request code, result code and intent that InlineFragment routes back.
 */
package com.weltetor.epower.foundation.inlineactivityresult;

import android.content.Intent;

/**
 * startActivityForResult 回调接口。
 *
 */
public interface ActivityResultListener {
    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
}
