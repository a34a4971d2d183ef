/*
 * Holds a share request parsed from JSON: a channel type string plus a payload of link, title,
 * text, image sources and optional extra path and app id data. parse maps a JSONObject onto this
 * model with Gson, and the SHARE_ constants hold channel keys.
 */
package com.weltetor.epower.share;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareModel implements Serializable{
    @SerializedName("type")
    public String type;
    @SerializedName("data")
    public ChannelData data;

    /**
     * Goes through the JSON string so Gson can match the serialized names to fields. Any
     * exception, including a null argument failing on toString, yields an empty model whose type
     * and data are null.
     */
    public static ShareModel parse(JSONObject jsonObject) {
        ShareModel info;
        try {
            String jsonStr = jsonObject.toString();
            Gson gson = new Gson();
            info = gson.fromJson(jsonStr, ShareModel.class);
        } catch (Exception e) {
            info = new ShareModel();
        }

        return info;
    }

    /**
     * Gson fills this through its no-argument constructor, so url, title and content stay empty
     * strings when their keys are absent, while the other fields stay null.
     */
    public static class ChannelData implements Serializable{
        @SerializedName("url")
        public String share_url = "";
        @SerializedName("title")
        public String share_title = "";
        @SerializedName("content")
        public String share_content = "";
        @SerializedName("icon")
        public String icon;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("imagePath")
        public String imagePath;
        @SerializedName("base64ImageStr")
        public String base64ImageStr;
        @SerializedName("ext")
        public Ext ext;
    }

    public static class Ext implements Serializable{
        @SerializedName("path")
        public String path;
        @SerializedName("appId")
        public String appId;
        /**
         * Read from the programType key; being an int, it is 0 when the key is missing.
         */
        @SerializedName("programType")
        public int miniprogramType;
    }

    /**
     * Channel keys; nothing in this class reads them.
     */
    public static final String SHARE_EMAIL = "shareEmail";
    public static final String SHARE_SMS = "shareSMS";
    public static final String SHARE_QQ = "shareQqAppmsg";
    public static final String SHARE_QZONE = "shareQzone";
    public static final String SHARE_WECHATMOMENTS = "shareWeixinTimeline";
    public static final String SHARE_WECHAT = "shareWeixinAppmsg";
    public static final String SHARE_ALIPAY_FRIENDS = "shareAlipayFriends";
    public static final String SHARE_ALIPAY_TIMELINE = "shareAlipayLife";
    public static final String SHARE_LINE = "shareLine";
    public static final String SHARE_FACEBOOK = "shareFacebook";
    public static final String SHARE_WHATSAPP = "shareWhatsApp";
    public static final String SHARE_FBMESSENGER = "shareFBMessenger";
    public static final String SHARE_TWITTER = "shareTwitter";
    public static final String SHARE_COPYLINK = "copyLink";
    public static final String SHARE_DIDI_TRIBE = "shareDidiTribe";
    public static final String SHARE_SAVE_PICTURE = "savePicture";
    public static final String SHARE_PAGE_REFRESH = "sharePageRefresh";
}
