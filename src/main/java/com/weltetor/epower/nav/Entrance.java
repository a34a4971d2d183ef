/*
 * Shows a bottom-sheet dialog of installed map apps and, on a tap, passes the station coordinates
 * to the matching navigation helper. CheckExist decides which rows become visible. When no map app
 * is found, only a toast appears and the dialog is never shown. Each app row starts navigation and
 * then dismisses the dialog.
 */
package com.weltetor.epower.nav;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetor.epower.R;

import java.util.List;

public final class Entrance {

    /**
     * 弹出地图选择列表
     */
    public static void showMapDialog(final Context context, String stationAddress, String stationName, double homeLat, double homeLng, double stationLat, double stationLng){

        LayoutInflater mLayoutInflater=LayoutInflater.from(context);
        // Inflated with a null parent because the view becomes the dialog's whole content.
        View view=mLayoutInflater.inflate(R.layout.dialog_navigation, null);

        LinearLayout baiduLayout = view.findViewById(R.id.baiduLayout);
        LinearLayout gaodeLayout = view.findViewById(R.id.gaodeLayout);
        LinearLayout tencentLayout = view.findViewById(R.id.tencentLayout);
        TextView dismiss = view.findViewById(R.id.dismiss);

        /*
        对话框控制逻辑
         */
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnim);
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        // Width is set to MATCH_PARENT, and the bottom gravity makes the dialog span the screen
        // along its lower edge.
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);

        List<String> list = CheckExist.isAvailableList(context);
        if (list.size()==0){
            Toast.makeText(context, "您未安装地图软件，请安装后再发起导航", Toast.LENGTH_LONG).show();
        }else {
            // Only rows whose package was found are set to VISIBLE; the listeners below are
            // attached to all three rows whatever their visibility.
            for (String pkg: list) {
                if(pkg.equals(NavConstants.BAIDU_PACKAGENAME)){
                    baiduLayout.setVisibility(View.VISIBLE);
                } else if (pkg.equals(NavConstants.GAODE_PACKAGENAME)){
                    gaodeLayout.setVisibility(View.VISIBLE);
                } else if (pkg.equals(NavConstants.TENCENT_PACKAGENAME)){
                    tencentLayout.setVisibility(View.VISIBLE);
                }
            }
            baiduLayout.setOnClickListener(v -> {
                BaiduNav.baiduGuide(v.getContext(), stationLat, stationLng);
                dialog.dismiss();
            });
            gaodeLayout.setOnClickListener(v -> {
                GaoDeNav.gaodeGuide(v.getContext(), stationLat, stationLng);
                dialog.dismiss();
            });
            tencentLayout.setOnClickListener(v -> {
                TencentNav.tencentGuide(v.getContext(), stationAddress, stationName, stationLat, stationLng);
                dialog.dismiss();
            });
            dismiss.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // show is reached only when at least one map app is installed, and only after every
            // listener has been attached.
            dialog.show();
        }
    }

    public static void openMonitorNavIfDebug(Context context) {
    }


}
