/*
 * Exposes image functions to the hybrid page's JavaScript: taking a photo, resizing an image,
 * choosing an image, and opening a full-screen image browser. The first three pass the page's JSON
 * parameters to a shared ImageHelper and return the resulting image string to the page through the
 * bridge callback, always under the key "image". The browser call sends a JSON array string of
 * URLs and a start index to PicturePreviewActivity.
 */
package com.weltetor.epower.hybrid.image;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.hjq.permissions.XXPermissions;
import com.weltetor.epower.R;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片选择
 */
public class ImageModule extends AbstractHybridModule {

    /**
     * Field initializers run after the superclass constructor returns, so getActivity() is already
     * available here. The container's activity must be a FragmentActivity, or the cast throws when
     * the module is built.
     */
    private final ImageHelper mImageHelper = new ImageHelper((FragmentActivity) getActivity());

    public ImageModule(HybridableContainer currentComponent) {
        super(currentComponent);
    }

    @JsInterface("photograph")
    public void photograph(JSONObject jsonObject, final CallbackFunction callbackFunction) {
        // A null payload returns without calling the callback, so the page gets no answer at all.
        if (jsonObject != null) {
            // optInt gives 0 for any missing or non-numeric key, so absent width, height or
            // quality reach the helper as 0.
            int width = jsonObject.optInt("width"), height = jsonObject.optInt("height"), quality = jsonObject.optInt("quality");
            mImageHelper.handleImageCamera(width, height, quality, new ImageHelper.Img2StrListener() {
                @Override
                public void onResult(String image) {
                    //返回拍摄的图片
                    JSONObject json = new JSONObject(Collections.singletonMap("image", image));
                    callbackFunction.onCallBack(json);
                }
            });
        }
    }

    @JsInterface("resizeImage")
    public void resizeImage(JSONObject jsonObject, final CallbackFunction callbackFunction) {
        if (jsonObject != null) {
            int width = jsonObject.optInt("width"), height = jsonObject.optInt("height"), quality = jsonObject.optInt("quality");
            mImageHelper.handleResizeImage(width, height, quality, new ImageHelper.Img2StrListener() {
                @Override
                public void onResult(String image) {
                    JSONObject json = new JSONObject(Collections.singletonMap("image", image));
                    callbackFunction.onCallBack(json);
                }
            });
        }
    }

    @JsInterface("chooseImage")
    public void chooseImage(JSONObject jsonObject, final CallbackFunction callbackFunction) {
        if (jsonObject != null) {
            mImageHelper.showImageChooser(jsonObject, new ImageHelper.Img2StrListener() {
                @Override
                public void onResult(String image) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("image", image);

                    // Status is 0 only when the camera permission is missing and no image came
                    // back. For example, permission denied with an empty image gives status 0,
                    // while permission denied with a non-empty image gives status 1.
                    if (!XXPermissions.isGranted(getActivity(), "android.permission.CAMERA") && TextUtils.isEmpty(image)) {
                        params.put("status", 0);
                    } else {
                        params.put("status", 1);
                    }

                    JSONObject json = new JSONObject(params);
                    callbackFunction.onCallBack(json);
                }
            });
        }
    }

    /**
     * 打开图片浏览页面
     */
    @JsInterface("showImageBrowser")
    public void showImageBrowser(JSONObject jsonObj, CallbackFunction function) {
        // Any exception, including the one thrown when jsonObj is null, is only printed. The
        // callback is never invoked on either path.
        try {
            // The URLs stay as one unparsed JSON array string, which the preview screen parses
            // with Gson.
            String imgUrls = jsonObj.optString("imageURLs");
            int pos = jsonObj.optInt("index");
            goToPicturePreview(getActivity(), imgUrls, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goToPicturePreview(Activity activity, String imgUrls, int pos) {
        // These extra keys must match the keys read in PicturePreviewActivity.onCreate.
        activity.startActivity(new Intent(activity, PicturePreviewActivity.class)
                .putExtra("mCurrentPosition", pos)
                .putExtra("mPictures", imgUrls));
        // The preview fades in while the page under it fades out.
        activity.overridePendingTransition(R.anim.driver_sdk_alpha_incomming, R.anim.driver_sdk_alpha_goout);
    }
}
