package com.lechange.demo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Lechange SDK's guide page (stubs/, see README): the SDK's own screens (server
 * choice, account, device list) are not in this build; the page says so.
 */
public class EnvGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setText("乐橙 SDK\n\n此版本不含乐橙 SDK 的设备与账号页面");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(0xFF212121);
        text.setBackgroundColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        setContentView(text);
    }
}
