/*
 * Package names of the Baidu, Gaode and Tencent map apps, used for install checks and dialog rows.
 */
package com.weltetor.epower.nav;

public class NavConstants {
    public static final String BAIDU_PACKAGENAME = "com.baidu.BaiduMap";
    public static final String GAODE_PACKAGENAME = "com.autonavi.minimap";
    public static final String TENCENT_PACKAGENAME = "com.tencent.map";
}
