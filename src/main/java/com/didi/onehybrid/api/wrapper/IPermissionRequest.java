/*
 * An origin's resource request: grant() takes the allowed resources, and deny() refuses them all.
 */
package com.didi.onehybrid.api.wrapper;

import android.net.Uri;

public interface IPermissionRequest extends IOrigin {
    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);

    void deny();
}
