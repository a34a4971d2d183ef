package com.didi.unifylogin.base.net.pojo.response;

import java.io.Serializable;
import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: a recycled number's account card. */
public class AllBizStatusData implements Serializable {

    public int type;
    public List<String> subContent;
    public String avatarUrl;
    public String nickName;
    public String realName;
    public String subTitle;
    public String title;
    public String content;
    public String btnContentAgree;
    public String btnContentDisagree;
}
