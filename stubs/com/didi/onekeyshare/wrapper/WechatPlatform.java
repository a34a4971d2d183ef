package com.didi.onekeyshare.wrapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.didi.onekeyshare.callback.ICallback;
import com.didi.onekeyshare.entity.OneKeyShareInfo;
import com.didi.onekeyshare.entity.SharePlatform;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import stub.StubHosts;

/**
 * Stand-in for the share SDK's WeChat platform (stubs/, see README): builds the WeChat message
 * (web page, picture or text) and sends it with the WeChat OpenSDK under APP_KEY, to the chat
 * (session) or moments (timeline) scene. WeChat reports its own outcome only to the app's
 * wxapi.WXEntryActivity, which this app has not, so a request WeChat took counts as complete and
 * one it refused (e.g. WeChat not installed) as an error.
 */
public class WechatPlatform {

    public static String APP_KEY;

    private static final int THUMB_SIZE = 150;
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    public void share(Activity activity, OneKeyShareInfo info, ICallback.IPlatformShareCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap picture = loadPicture(info);
            main.post(() -> send(activity, info, picture, callback));
        }).start();
    }

    private void send(Activity activity, OneKeyShareInfo info, Bitmap picture, ICallback.IPlatformShareCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_KEY);
        WXMediaMessage message;
        if (!TextUtils.isEmpty(info.url)) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = info.url;
            message = new WXMediaMessage(page);
            message.description = info.content;
        } else if (picture != null) {
            message = new WXMediaMessage(new WXImageObject(picture));
        } else {
            WXTextObject text = new WXTextObject();
            text.text = !TextUtils.isEmpty(info.content) ? info.content : info.title;
            message = new WXMediaMessage(text);
            message.description = text.text;
        }
        message.title = info.title;
        if (picture != null) {
            message.thumbData = thumbnail(picture);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = info.platform == SharePlatform.WXMOMENTS_PLATFORM
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.isWXAppInstalled() && api.sendReq(req);
        if (callback != null) {
            if (sent) {
                callback.onComplete(info.platform);
            } else {
                callback.onError(info.platform);
            }
        }
    }

    /** The share's picture: the bitmap given, else the file, else the image downloaded; or null. */
    private static Bitmap loadPicture(OneKeyShareInfo info) {
        if (info.imageData != null) {
            return info.imageData;
        }
        if (!TextUtils.isEmpty(info.imagePath)) {
            return BitmapFactory.decodeFile(info.imagePath);
        }
        if (!TextUtils.isEmpty(info.imageUrl)) {
            try (InputStream in = new URL(StubHosts.rewrite(info.imageUrl)).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** A JPEG thumbnail at most THUMB_SIZE px a side, small enough for WeChat's thumb limit. */
    private static byte[] thumbnail(Bitmap picture) {
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(picture,
                Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > THUMB_MAX_BYTES && quality > 10);
        return out.toByteArray();
    }
}
