/*
 * Adds a gap of spaceDp after each item that has an adapter position and is not the last. The gap
 * is a bottom offset in a vertical list and a right one otherwise, and with drawDivider those gaps
 * are painted in the UI-mode color.
 */
package com.weltetor.epower.ui.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a space of the given dp after every list item but the last (below it in a vertical list,
 * at its right in a horizontal one), and can also paint those gaps.
 */
public class ListSpaceDivider extends AbsSpaceDivider {
    /**
     * Pixels, rounded only when used as an offset: 8 dp at density 2.75 gives 22 px, and 7.5 dp at
     * 1.5 gives 11.25 px and an 11 px offset; zero or negative dp leaves 0.
     */
    private float mSpace = 0;
    /**
     * Created only with drawDivider; null makes onDraw paint nothing.
     */
    private Paint mPaint;

    public ListSpaceDivider(double spaceDp, int orientation, boolean drawDivider) {
        super(orientation, drawDivider);
        if (drawDivider) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
        }
        if (spaceDp > 0) {
            mSpace = dp2px((float) spaceDp);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // The last item gets no gap, and neither does a view with no adapter position, such as one
        // being removed.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        if (mOrientation == 0) {
            outRect.bottom = Math.round(mSpace);
        } else {
            outRect.right = Math.round(mSpace);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mPaint == null || mSpace <= 0) {
            return;
        }
        mPaint.setColor(getUiModeColor(parent.getContext()));
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION || position == last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (mOrientation == 0) {
                // The strip starts below the item's bottom margin and is mSpace tall, spanning the
                // item's width plus its side margins.
                float top = view.getBottom() + params.bottomMargin;
                c.drawRect(view.getLeft() - params.leftMargin, top, view.getRight() + params.rightMargin, top + mSpace, mPaint);
            } else {
                float left = view.getRight() + params.rightMargin;
                c.drawRect(left, view.getTop() - params.topMargin, left + mSpace, view.getBottom() + params.bottomMargin, mPaint);
            }
        }
    }
}
