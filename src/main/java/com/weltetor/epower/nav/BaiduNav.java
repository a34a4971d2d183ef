package com.weltetor.epower.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class BaiduNav {
    /**
     *  百度启动导航
     * @param context 上下文
     * @param lat 终点纬度
     * @param lng 终点经度
     */
    public static void baiduGuide(Context context, double lat, double lng) {
        // Driving directions to the station; the coordinates are GCJ-02, the same ones Tencent
        // Maps gets. Example: 39.9, 116.4 gives destination=latlng:39.9,116.4|name:目的地.
        String uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:目的地"
                + "&coord_type=gcj02&mode=driving&src=andr.weltetor.epower";

        // Checked again here because this method can be called without the dialog. Without the
        // app, the user is sent to the store page.
        if (CheckExist.isAvailable(context, NavConstants.BAIDU_PACKAGENAME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(NavConstants.BAIDU_PACKAGENAME);
            context.startActivity(intent);
        } else {
            // 提示用户去应用商店下载应用
            Toast.makeText(context, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uriMarket = Uri.parse("market://details?id=" + NavConstants.BAIDU_PACKAGENAME);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uriMarket));
        }
    }
}
