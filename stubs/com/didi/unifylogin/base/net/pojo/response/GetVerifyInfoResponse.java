package com.didi.unifylogin.base.net.pojo.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: the checks a risky sign-in offers. */
public class GetVerifyInfoResponse implements Serializable {

    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    public List<VerifyCommentBean> list;

    public static class VerifyCommentBean implements Serializable {
        public int type;
        public String content;
        @SerializedName("next_title")
        public String nextTitle;
        @SerializedName("next_sub_title")
        public String nextSubTitle;
        @SerializedName("next_help_text")
        public String nextHelpText;
        @SerializedName("next_help_link")
        public String nextHelpLink;
    }
}
