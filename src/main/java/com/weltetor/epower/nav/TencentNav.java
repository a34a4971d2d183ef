package com.weltetor.epower.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.weltetor.epower.R;

import java.net.URISyntaxException;

public class TencentNav {
    /**
     *  腾讯启动导航
     * @param context 上下文
     * @param address 地址
     * @param name 站点名
     * @param endLatLng 目的地
     */
    public static void tencentGuide(Context context, String address, String name, double ... endLatLng) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                // 路线规划
                .append("routeplan?type=drive").append("&from=")
                // 起点留空
                .append("&fromcoord=")
                // 终点坐标
                .append("&to=")
                .append("&tocoord=" + endLatLng[0] + ','+endLatLng[1])
                .append("&policy=1");
        String uri = "qqmap://map/" + stringBuilder + "&referer="
                + context.getResources().getString(R.string.app_name);

        if(CheckExist.isAvailable(context, NavConstants.TENCENT_PACKAGENAME)){
            try{
                // parseUri with flags 0 turns a non-intent: URI into an ACTION_VIEW intent with
                // that data; a parse error is only printed.
                context.startActivity(Intent.parseUri(uri, 0));
            }catch (URISyntaxException e){
                e.printStackTrace();
            }
        }else{
            // 提示用户去应用商店下载应用
            Toast.makeText(context, "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            // The market: URI asks an installed app store to open the Tencent Maps listing.
            Uri uriMarket = Uri.parse("market://details?id="+NavConstants.TENCENT_PACKAGENAME);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uriMarket));
        }
    }

}
