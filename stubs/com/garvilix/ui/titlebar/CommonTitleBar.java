package com.garvilix.ui.titlebar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the UI library's title bar (stubs/, see README): a blue bar with a centred title,
 * whose left slot holds a back button with the word "返回", lighter while pressed, or image
 * buttons side by side, each described by its image's resource name.
 */
public class CommonTitleBar extends FrameLayout {

    private final TextView title;
    private LinearLayout left;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF1565C0);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(17);
        title.setMaxLines(1);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Adds the back button at the left and returns it, so the caller can set its click. */
    public View addLeftBackImageButton() {
        TextView back = new TextView(getContext());
        back.setText("返回");
        back.setTextColor(0xFFFFFFFF);
        back.setTextSize(15);
        back.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        back.setPadding(pad, 0, pad, 0);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x33FFFFFF));
        states.addState(new int[0], new ColorDrawable(0x00000000));
        back.setBackground(states);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        return back;
    }

    /** Adds an image button with the id after the left buttons and returns it, so the caller can set its click. */
    public View addLeftImageButton(int drawable, int id) {
        if (left == null) {
            left = new LinearLayout(getContext());
            addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        }
        ImageView button = new ImageView(getContext());
        button.setId(id);
        button.setImageResource(drawable);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setContentDescription(getResources().getResourceEntryName(drawable));
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        left.addView(button, new LinearLayout.LayoutParams(size, LayoutParams.MATCH_PARENT));
        return button;
    }
}
