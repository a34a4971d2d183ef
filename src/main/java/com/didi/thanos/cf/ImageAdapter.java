/*
 * Loads Weex image URLs into ImageViews with Glide, handling both base64 data URLs and network
 * URLs. setImage builds one task that checks the view and its activity, picks the image source,
 * and reports the outcome to the strategy's image listener. The task runs inline on the main
 * thread and is posted to the UI thread through WXSDKManager from any other thread. URLs with no
 * scheme get http when their host is an IPv4 address and https otherwise.
 */
package com.didi.thanos.cf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.extend.adapter.IThanosImgLoaderAdapter;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.util.regex.Pattern;

public class ImageAdapter implements IThanosImgLoaderAdapter {
    private static final String REGEX_IP = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";

    @Override
    public void setImage(final String url, final ImageView view, final WXImageQuality quality, final WXImageStrategy strategy) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // These checks run when the task executes, so a view that has lost its layout
                // params or an activity destroyed after posting is skipped, and the view keeps its
                // image.
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }

                Context context = view.getContext();
                if (context instanceof AbsThanosActivity && ((AbsThanosActivity) context).isDestroy()) {
                    return;
                }

                // An empty URL clears the image without telling the listener.
                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }
                // The drawable is kept so it can be started when ready (GlideDrawable covers
                // animated GIFs) and stopped in onDestroy when Glide releases the target.
                SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
                    private GlideDrawable resource;

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        this.resource = resource;
                        if (this.resource != null) {
                            this.resource.start();
                        }
                        // The listener hears of success only after the drawable is on the view.
                        view.setImageDrawable(this.resource);
                        if (strategy != null && strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(url, view, true, null);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Failure leaves the view unchanged and tells the listener with success
                        // false.
                        if (strategy != null && strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(url, view, false, null);
                        }
                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        if (resource != null) {
                            resource.stop();
                        }
                    }
                };

                // Any exception, including a data URL with nothing after the comma, is reported to
                // the image listener as a failure, and the view keeps its previous image.
                try {
                    if (isBase64Img(url)) {
                        // Only the text between the first and second comma is decoded; for
                        // "data:image/png;base64,AAAA" split[1] is "AAAA".
                        String[] split = url.split(",");
                        byte[] decode = android.util.Base64.decode(split[1], android.util.Base64.DEFAULT);
                        if (decode != null) {
                            Glide.with(context).load(decode).into(target);
                        }
                    } else {
                        String newUrl = url;
                        Uri uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            if (isIP(uri.getHost())) {
                                newUrl = uri.buildUpon().scheme("http").toString();
                            } else {
                                newUrl = uri.buildUpon().scheme("https").toString();
                            }
                        }

                        Glide.with(context).load(newUrl).into(target);
                    }
                } catch (Exception e) {
                    target.onLoadFailed(e, null);
                }
            }
        };

        // Compares threads, not loopers; a task from a background thread is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            WXSDKManager.getInstance().postOnUiThread(task, 0);
        }
    }

    /**
     * Only these four prefixes count as data URLs; any other data URL, gif or webp for example,
     * takes the Uri-parsing network path.
     */
    private boolean isBase64Img(String imgUrl) {
        return imgUrl.startsWith("data:image/png;base64,")
                || imgUrl.startsWith("data:image/*;base64,")
                || imgUrl.startsWith("data:image/jpg;base64,")
                || imgUrl.startsWith("data:image/jpeg;base64,");
    }

    /**
     * 检查输入的ip地址是否合法
     *
     * @param ip ip地址
     * @return 是否合法的IP地址
     */
    private static boolean isIP(final CharSequence ip) {
        // Null or empty hosts, as from URLs with no authority, are never treated as IPs.
        if (ip == null || ip.length() <= 0) {
            return false;
        }
        return Pattern.matches(REGEX_IP, ip);
    }
}
