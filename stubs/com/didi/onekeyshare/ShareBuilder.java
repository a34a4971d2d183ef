package com.didi.onekeyshare;

import android.app.Activity;

import com.didi.onekeyshare.callback.ICallback;
import com.didi.onekeyshare.entity.OneKeyShareInfo;
import com.didi.onekeyshare.wrapper.WechatPlatform;

/**
 * Stand-in for the share SDK's entry point (stubs/, see README): hands a share to the platform
 * the info names. Both platforms are WeChat's, shared through the WeChat OpenSDK.
 */
public final class ShareBuilder {

    private ShareBuilder() {
    }

    public static void shareToPlatform(Activity activity, OneKeyShareInfo info, ICallback.IPlatformShareCallback callback) {
        new WechatPlatform().share(activity, info, callback);
    }
}
