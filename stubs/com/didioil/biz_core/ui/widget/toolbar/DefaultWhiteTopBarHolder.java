/*
 * Sizes are dp times screen density, so the bar's height and the arrow's width are 48dp; getView
 * hands out the built bar for the page to add.
 */
package com.didioil.biz_core.ui.widget.toolbar;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the business-core library's white top bar (stubs/, see README): a white bar with
 * a back arrow at the left, which finishes the page, and the title in the middle.
 */
public class DefaultWhiteTopBarHolder {

    private final FrameLayout mView;

    public DefaultWhiteTopBarHolder(ViewGroup parent, Activity activity, String title) {
        float density = parent.getResources().getDisplayMetrics().density;
        mView = new FrameLayout(parent.getContext());
        mView.setBackgroundColor(Color.WHITE);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView back = new TextView(parent.getContext());
        back.setText("\u2039");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setTextColor(0xFF212121);
        back.setGravity(Gravity.CENTER);
        back.setContentDescription("返回");
        back.setOnClickListener(v -> activity.finish());
        mView.addView(back, new FrameLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        TextView titleView = new TextView(parent.getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xFF212121);
        mView.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public View getView() {
        return mView;
    }
}
