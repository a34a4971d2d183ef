/*
 * One history entry; getOriginalUrl() can differ from getUrl() after a redirect.
 */
package com.didi.onehybrid.api.wrapper;

import android.graphics.Bitmap;

public interface IWebHistoryItem extends IOrigin {
    Bitmap getFavicon();

    String getOriginalUrl();

    String getTitle();

    String getUrl();
}
