/*
 * Loads an image for GCanvas with Glide as a Bitmap and reports it through the GCanvas callback.
 * load wraps the request in a runnable. It runs that runnable at once on the main thread and posts
 * it to a main-looper Handler from any other thread, since Glide's into must be called on the main
 * thread. Success passes the Bitmap to onSuccess; a failed load or an empty URL passes a message
 * to onFail.
 */
package com.didi.thanos.cf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taobao.gcanvas.adapters.img.IGImageLoader;
import com.taobao.gcanvas.bridges.weex.IGImageLoaderThanos;

public class GCanvasGlideImageLoader implements IGImageLoaderThanos {

    private Handler mHandler;

    @Override
    public void load(Context context, String imgSrcUrl, IGImageLoader.ImageCallback imageCallback) {
        ImageLoadRunnable imageLoadRunnable = new ImageLoadRunnable(context, imgSrcUrl, imageCallback);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Created on the first call from a background thread and reused for later ones.
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(imageLoadRunnable);
        } else {
            imageLoadRunnable.run();
        }
    }

    private static class ImageLoadRunnable implements Runnable {
        private final IGImageLoader.ImageCallback mCallback;
        private String mUrl;
        private Context mContext;

        public ImageLoadRunnable(Context context, String imgSrcUrl, IGImageLoader.ImageCallback imageCallback) {
            mContext = context;
            mUrl = imgSrcUrl;
            mCallback = imageCallback;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(mUrl)) {
                // Glide.with ties the request to the given context's lifecycle when that context
                // is an Activity.
                Glide.with(mContext).load(mUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (mCallback != null) {
                            mCallback.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (mCallback != null) {
                            mCallback.onFail(e.getMessage());
                        }
                    }
                });
            } else {
                if (mCallback != null) {
                    // A null or empty URL fails at once without reaching Glide.
                    mCallback.onFail("mUrl is empty");
                }
            }
        }
    }
}
