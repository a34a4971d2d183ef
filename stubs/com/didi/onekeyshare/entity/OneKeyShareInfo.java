package com.didi.onekeyshare.entity;

import android.graphics.Bitmap;

/**
 * Stand-in for the share SDK's share content (stubs/, see README). A share with a url is a web
 * page; without one, a picture (imageData, imagePath or imageUrl) or else the text.
 */
public class OneKeyShareInfo {
    public String title;
    public String content;
    public String url;
    public String imageUrl;
    public Bitmap imageData;
    public String imagePath;
    public SharePlatform platform;
}
