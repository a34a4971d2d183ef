/*
 * Handles share requests from web pages. ShareModel.parse turns the JSON into a type and channel
 * data, and showEntrance sends it to a WeChat share, a WeChat mini program launch, or saving a
 * remote image. Image saving first checks the storage write permission, asking for it through
 * InlineActivityResult when it is missing. It then downloads on a background thread, writing
 * through MediaStore on Android 10 and newer, or to an app-specific file followed by a media scan
 * on older versions. Replies go through successCallback or failedCallback, which both send a
 * boolean status and a msg.
 */
package com.weltetor.epower.hybrid;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.didi.onekeyshare.ShareBuilder;
import com.didi.onekeyshare.callback.ICallback;
import com.didi.onekeyshare.entity.OneKeyShareInfo;
import com.didi.onekeyshare.entity.SharePlatform;
import com.didi.sdk.util.UiThreadHandler;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weltetor.epower.config.AppConfig;
import com.weltetor.epower.foundation.inlineactivityresult.InlineActivityResult;
import com.weltetor.epower.share.ShareModel;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareModule extends AbstractHybridModule {

    /**
     * Request code for the storage permission prompt, checked again in the result callback.
     */
    public static final int WRITE_PERMISSION_CODE = 1009;

    /**
     * Activity taken from the container at construction and used as the context for permissions,
     * WeChat calls, the content resolver and file paths.
     */
    private Activity mContext;

    public ShareModule(HybridableContainer hybridableContainer) {
        super(hybridableContainer);
        mContext = hybridableContainer.getActivity();
    }

    @JsInterface("showEntrance")
    public void showEntrance(JSONObject data, CallbackFunction callbackFunction) {
        // A missing payload or missing channel data ends the call with a failure reply before the
        // type is looked at.
        if (data == null) {
            failedCallback("参数不能为null", callbackFunction);
            return;
        }
        ShareModel shareModel = ShareModel.parse(data);
        if (shareModel.data == null) {
            failedCallback("data不能为null", callbackFunction);
            return;
        }
        // Each known type reaches one branch, and unknown values fall to default with the 无效type
        // failure message.
        switch (shareModel.type) {
            case ShareModel.SHARE_WECHAT:
                shareWX(shareModel.data, SharePlatform.WXCHAT_PLATFORM, callbackFunction);
                break;
            case ShareModel.SHARE_WECHATMOMENTS:
                shareWX(shareModel.data, SharePlatform.WXMOMENTS_PLATFORM, callbackFunction);
                break;
            case ShareModel.SHARE_SAVE_PICTURE: {
                // If permission is already granted, the save starts at once. Otherwise a prompt is
                // shown only on Android 6.0 and above with a FragmentActivity.
                boolean checkPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
                if (checkPermission) {
                    saveImage(shareModel.data.imageUrl, callbackFunction);
                } else if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mContext instanceof FragmentActivity) {
                        FragmentActivity activity = (FragmentActivity) this.mContext;
                        InlineActivityResult.init(activity)
                                .requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        WRITE_PERMISSION_CODE,
                                        (requestCode, permissions, grantResults) -> {
                                            if (requestCode != WRITE_PERMISSION_CODE) {
                                                return;
                                            }

                                            if (permissions.length <= 0) {
                                                return;
                                            }

                                            // Only the first grant result is read, and it is
                                            // WRITE_EXTERNAL_STORAGE because that is the only
                                            // permission requested.
                                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                                saveImage(shareModel.data.imageUrl, callbackFunction);
                                            } else {
                                                failedCallback("拒绝权限", callbackFunction);
                                            }
                                        });
                    }
                }

                break;
            }
            default:
                failedCallback("无效type", callbackFunction);
        }
    }

    /**
     * An empty URL is rejected at once on the calling thread. Otherwise the download and write run
     * on a new thread so network I/O stays off the caller, and any exception becomes a failure
     * reply carrying the exception text.
     */
    private void saveImage(String imageUrl, CallbackFunction callbackFunction) {
        if (TextUtils.isEmpty(imageUrl)) {
            failedCallback("imageUrl为null", callbackFunction);
            return;
        }
        new Thread(() -> {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveImageQ(mContext, imageUrl, callbackFunction);
                } else {
                    downloadPicture(mContext, imageUrl, callbackFunction);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failedCallback(e.toString(), callbackFunction);
            }
        }).start();
    }

    /**
     * Both reply helpers build the same shape, for example {"status":false,"msg":"拒绝权限"}. Every
     * success reply in this class passes an empty msg.
     */
    private void failedCallback(String msg, CallbackFunction callbackFunction) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("status", false);
        resp.put("msg", msg);
        callbackFunction.onCallBack(new JSONObject(resp));
    }

    private void successCallback(String msg, CallbackFunction callbackFunction) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("status", true);
        resp.put("msg", msg);
        callbackFunction.onCallBack(new JSONObject(resp));
    }

    /**
     * 分享到微信
     *
     * @param data     ChannelData数据
     * @param platform 微信好友/微信朋友圈
     */
    private void shareWX(ShareModel.ChannelData data, SharePlatform platform, CallbackFunction callbackFunction) {
        // Empty strings from the page become null for each field so the share SDK treats them as
        // absent. A non-empty base64 image is decoded into a Bitmap here.
        OneKeyShareInfo oneKeyShareInfo = new OneKeyShareInfo();
        // 标题
        oneKeyShareInfo.title = !TextUtils.isEmpty(data.share_title) ? data.share_title : null;
        // 内容
        oneKeyShareInfo.content = !TextUtils.isEmpty(data.share_content) ? data.share_content : null;
        // 链接
        oneKeyShareInfo.url = !TextUtils.isEmpty(data.share_url) ? data.share_url : null;
        // 内容图片网络地址
        oneKeyShareInfo.imageUrl = !TextUtils.isEmpty(data.imageUrl) ? data.imageUrl : null;
        // base64ImageStr
        oneKeyShareInfo.imageData = !TextUtils.isEmpty(data.base64ImageStr) ? base64ToBitmap(data.base64ImageStr) : null;
        // imagePath
        oneKeyShareInfo.imagePath = !TextUtils.isEmpty(data.imagePath) ? data.imagePath : null;
        // 分享平台
        oneKeyShareInfo.platform = platform;
        // When ext is present, WeChat is asked to open the mini program named by its appId, path
        // and type instead of sharing.
        if (data.ext != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, AppConfig.WX_APP_ID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = data.ext.appId;
            req.path = data.ext.path;
            req.miniprogramType = data.ext.miniprogramType;
            api.sendReq(req);
        } else {
            // The share SDK reports completion, error or cancellation, and each maps to one reply,
            // with 分享失败！ and 分享取消！ as the failure messages.
            ShareBuilder.shareToPlatform(mContext, oneKeyShareInfo, new ICallback.IPlatformShareCallback() {
                @Override
                public void onComplete(SharePlatform sharePlatform) {
                    successCallback("", callbackFunction);
                }

                @Override
                public void onError(SharePlatform sharePlatform) {
                    failedCallback("分享失败！", callbackFunction);
                }

                @Override
                public void onCancel(SharePlatform sharePlatform) {
                    failedCallback("分享取消！", callbackFunction);
                }
            });
        }
    }

    /**
     * Drops everything up to and including the first comma, so a data URI such as
     * "data:image/png;base64,AAAA" decodes only "AAAA", while a string without a comma is decoded
     * whole. BitmapFactory returns null when the bytes are not an image.
     */
    private Bitmap base64ToBitmap(String base64String) {
        //将字符串转换成Bitmap类型
        base64String = base64String.indexOf(',') >= 0 ? base64String.substring(base64String.indexOf(',') + 1).trim() : base64String;
        byte[] bitmapArray;
        bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * Inserts a pending MediaStore image row, streams the remote bytes into it, then clears the
     * pending flag and records the byte count so the image appears complete. Any exception,
     * including network errors, becomes a failure reply.
     */
    private void saveImageQ(Context context, String imageUrl, CallbackFunction callbackFunction) {
        try {
            int byteCount = 0, byteSize = 0;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            long now = System.currentTimeMillis();
            // DATE_ADDED and DATE_MODIFIED are in seconds while DATE_TAKEN is in milliseconds,
            // hence the division: 5500 ms becomes 5.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now / 1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
                // IS_PENDING 1 keeps the new row hidden from other apps until the update below
                // sets it back to 0.
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                URL url = new URL(imageUrl);
                try (OutputStream out = resolver.openOutputStream(uri);
                     DataInputStream dataInputStream = new DataInputStream(url.openStream())) {
                    byte[] byteArray = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1. A 2500-byte image is read
                    // as 1024, 1024 and 452, leaving byteSize at 2500.
                    while ((byteCount = dataInputStream.read(byteArray)) > 0) {
                        out.write(byteArray, 0, byteCount);
                        byteSize += byteCount;
                    }
                    out.flush();
                }
            }
            // Clearing the values means the update changes only the pending flag and size, not the
            // dates and MIME type set earlier.
            values.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            }
            values.put(MediaStore.Images.ImageColumns.SIZE, byteSize);
            resolver.update(uri, values, null, null);
            successCallback("", callbackFunction);
        } catch (Exception e) {
            failedCallback(e.toString(), callbackFunction);
        }
    }

    /**
     * Saves to a .jpg named by the current millisecond time inside the app's external files
     * subdirectory "didi". Then, on the UI thread, it asks the media scanner to index the file and
     * replies with success.
     */
    private void downloadPicture(Context context, String imageUrl, CallbackFunction callbackFunction) {
        new Thread(() -> {
            try {
                String path = context.getExternalFilesDir("didi").getAbsolutePath();
                File appDir = new File(path);
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                String pictureName = System.currentTimeMillis() + ".jpg";
                File file = new File(appDir, pictureName);
                URL url = new URL(imageUrl);
                byte[] byteArray = new byte[1024];
                int byteCount;
                try (DataInputStream dataInputStream = new DataInputStream(url.openStream());
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    while ((byteCount = dataInputStream.read(byteArray)) > 0) {
                        fileOutputStream.write(byteArray, 0, byteCount);
                    }
                    fileOutputStream.flush();
                }
                // The broadcast and success reply are posted only after the try-with-resources has
                // closed both streams, so the scanner sees the finished file.
                UiThreadHandler.post(() -> {
                    Uri uri = Uri.fromFile(file);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    successCallback("", callbackFunction);
                });
            } catch (Exception e) {
                failedCallback(e.toString(), callbackFunction);
            }
        }).start();
    }
}
