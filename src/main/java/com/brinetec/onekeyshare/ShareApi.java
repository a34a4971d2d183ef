/*
 * Starts sharing flows from an Activity. show picks an email, SMS or WeChat wrapper by the model's
 * platform name and hands it the converted model plus the caller's callback. shareToEmail builds a
 * send intent itself and opens a chooser. A private helper builds a send intent aimed at one
 * package and starts it for a result with request code 1001.
 */
package com.brinetec.onekeyshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

import com.didi.onekeyshare.callback.ICallback;
import com.didi.onekeyshare.entity.SharePlatform;
import com.didi.onekeyshare.util.ShareConvertCompat;
import com.didi.onekeyshare.wrapper.EmailPlatform;
import com.didi.onekeyshare.wrapper.SmsPlatform;
import com.didi.onekeyshare.wrapper.WechatPlatform;
import com.didi.sdk.util.TextUtil;

public class ShareApi {
    public static void show(Activity activity, OneKeyShareModel model, final ICallback.IPlatformShareCallback callback) {
        if (model == null || activity == null) {
            throw new IllegalStateException("Context or OneKeyShareModel can't be null");
        }
        // The constant is on the left of each equals, so a null platform matches no branch. Any
        // name other than email, system message, WeChat or WeChat Moments also falls through:
        // nothing is shared and this method never touches the callback.
        String platform = model.getPlatform();
        if (SharePlatform.EMAIL_PLATFORM.platformName().equals(platform)) {
            new EmailPlatform().share(activity, ShareConvertCompat.convert(model), callback);
        } else if (SharePlatform.SYSTEM_MESSAGE.platformName().equals(platform)) {
            new SmsPlatform().share(activity, ShareConvertCompat.convert(model), callback);
        } else if (SharePlatform.WXCHAT_PLATFORM.platformName().equals(platform) ||
                SharePlatform.WXMOMENTS_PLATFORM.platformName().equals(platform)) {
            new WechatPlatform().share(activity, ShareConvertCompat.convert(model), callback);
        }
    }


    public static void shareToEmail(Activity activity, String subject, String content) {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
        Email.putExtra(Intent.EXTRA_SUBJECT, subject);
        Email.putExtra(Intent.EXTRA_TEXT, content);
        // The message/rfc822 type narrows the chooser to apps that handle mail messages.
        Email.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(Email, "Choose an Email client :"));
    }

    /**
     * Delegates with an empty subject.
     */
    public static void shareToEmail(Activity activity, String content) {
        shareToEmail(activity, "", content);
    }

    private static void share(
            Activity activity, String share, String url, String type, String packagename) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, share);
        intent.setType(type);
        //add attachment
        if (!TextUtil.isEmpty(url)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        }
        // setPackage limits the intent to that one app; if no activity there handles it,
        // startActivityForResult throws ActivityNotFoundException.
        intent.setPackage(packagename);

        // The Activity's onActivityResult receives 1001 as the request code for this share.
        activity.startActivityForResult(intent, 1001);
    }

}
