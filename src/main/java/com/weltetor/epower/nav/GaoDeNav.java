package com.weltetor.epower.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.weltetor.epower.R;

public class GaoDeNav {
    /**
     *  高德启动导航
     * @param context 上下文
     * @param lat 终点纬度
     * @param lng 终点经度
     */
    public static void gaodeGuide(Context context, double lat, double lng) {
        // Driving route (t=0) from the current position to the station. dev=0 says the
        // coordinates are already GCJ-02, as Gaode uses them, so they are not converted.
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getResources().getString(R.string.app_name)
                + "&dlat=" + lat + "&dlon=" + lng + "&dev=0&t=0";

        // Checked again here because this method can be called without the dialog. Without the
        // app, the user is sent to the store page.
        if (CheckExist.isAvailable(context, NavConstants.GAODE_PACKAGENAME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(NavConstants.GAODE_PACKAGENAME);
            context.startActivity(intent);
        } else {
            // 提示用户去应用商店下载应用
            Toast.makeText(context, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uriMarket = Uri.parse("market://details?id=" + NavConstants.GAODE_PACKAGENAME);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uriMarket));
        }
    }
}
