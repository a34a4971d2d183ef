/*
 * Lists the device id, each channel's name and id, and the engine's token, or shows a notice when
 * no device or device id arrives in the extras.
 */
package com.lechange.demo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.openapi.entity.DeviceDetailListData;
import com.mm.android.deviceaddmodule.LCDeviceEngine;

/**
 * Stand-in for the Lechange SDK's live player page (stubs/, see README): the camera stream is
 * not played; the page shows the device and channel from the "deviceDetail" extra that it would
 * play, with the live token of the device engine.
 */
public class DeviceOnlineMediaPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceDetailListData.ResponseData.DeviceListBean device = null;
        if (getIntent().getExtras() != null) {
            device = (DeviceDetailListData.ResponseData.DeviceListBean) getIntent().getExtras().getSerializable("deviceDetail");
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.BLACK);

        StringBuilder text = new StringBuilder();
        if (device == null || TextUtils.isEmpty(device.deviceId)) {
            text.append("未指定设备");
        } else {
            text.append("设备 ").append(device.deviceId);
            if (device.channels != null) {
                for (DeviceDetailListData.ResponseData.DeviceListBean.ChannelsBean channel : device.channels) {
                    text.append('\n').append(channel.channelName).append(" (").append(channel.channelId).append(')');
                }
            }
            String token = LCDeviceEngine.newInstance().getSubAccessToken();
            text.append('\n').append(TextUtils.isEmpty(token) ? "无播放令牌" : "播放令牌 " + token);
        }
        TextView info = new TextView(this);
        info.setText(text);
        info.setTextColor(Color.WHITE);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        info.setGravity(Gravity.CENTER);
        root.addView(info);

        TextView note = new TextView(this);
        note.setText("乐橙播放器不在此版本中，未播放视频");
        note.setTextColor(0xFFBDBDBD);
        note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        note.setGravity(Gravity.CENTER);
        note.setPadding(0, pad, 0, 0);
        root.addView(note);

        setContentView(root);
    }
}
