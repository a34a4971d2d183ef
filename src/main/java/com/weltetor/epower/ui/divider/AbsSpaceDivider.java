package com.weltetor.epower.ui.divider;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weltetor.epower.R;

/**
 * Base of the space dividers: keeps the orientation (0 spaces the items of a vertical list, any
 * other value those of a horizontal one) and whether the gaps are painted, and offers the dp
 * conversion and the gap color of the current UI mode.
 */
public abstract class AbsSpaceDivider extends RecyclerView.ItemDecoration {

    protected final int mOrientation;
    protected final boolean mDrawDivider;

    public AbsSpaceDivider(int orientation, boolean drawDivider) {
        mOrientation = orientation;
        mDrawDivider = drawDivider;
    }

    protected float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The gap color: the divider color by day, a dark grey in night mode. */
    protected int getUiModeColor(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            return 0xFF2C2C2C;
        }
        return ContextCompat.getColor(context, R.color.divider);
    }
}
