package com.didichuxing.doraemonkit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.didichuxing.doraemonkit.kit.AbstractKit;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the debug panel's page (stubs/, see README): the tools by group, each row its icon
 * and name (a tap calls onClick with this page), then the web door.
 */
public class DoKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad, pad, pad);
        list.setBackgroundColor(Color.WHITE);

        for (Map.Entry<String, List<AbstractKit>> group : DoKit.sKits.entrySet()) {
            TextView header = new TextView(this);
            header.setText(group.getKey());
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            header.setTextColor(0xFF616161);
            header.setPadding(0, pad, 0, pad / 2);
            list.addView(header);
            for (AbstractKit kit : group.getValue()) {
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(0, pad / 2, 0, pad / 2);
                ImageView icon = new ImageView(this);
                icon.setImageResource(kit.getIcon());
                row.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
                TextView name = new TextView(this);
                name.setText(kit.getName());
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                name.setTextColor(0xFF212121);
                name.setPadding(pad, 0, 0, 0);
                row.addView(name);
                row.setOnClickListener(v -> kit.onClick(this));
                list.addView(row);
            }
        }

        if (DoKit.sWebDoorCallback != null) {
            TextView header = new TextView(this);
            header.setText("Web door");
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            header.setTextColor(0xFF616161);
            header.setPadding(0, pad, 0, pad / 2);
            list.addView(header);
            EditText url = new EditText(this);
            url.setHint("https://");
            url.setSingleLine(true);
            list.addView(url, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button open = new Button(this);
            open.setText("打开");
            open.setOnClickListener(v -> {
                String text = url.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    DoKit.sWebDoorCallback.overrideUrlLoading(this, text);
                }
            });
            list.addView(open);
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
