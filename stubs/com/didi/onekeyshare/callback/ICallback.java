package com.didi.onekeyshare.callback;

import com.didi.onekeyshare.entity.SharePlatform;

/**
 * Stand-in for the share SDK's callbacks (stubs/, see README).
 */
public interface ICallback {

    /** The outcome of one share to one platform. */
    interface IPlatformShareCallback extends ICallback {
        void onComplete(SharePlatform platform);

        void onError(SharePlatform platform);

        void onCancel(SharePlatform platform);
    }
}
