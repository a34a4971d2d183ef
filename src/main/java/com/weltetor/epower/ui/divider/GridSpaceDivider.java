/*
 * Spaces out and optionally paints the gaps of a grid list. getItemOffsets splits each gap into
 * left and right insets from how many spans come before the item in its row. onDraw recomputes the
 * same insets and fills them with rectangles in the UI-mode colour. Both work only when the layout
 * manager is a GridLayoutManager; otherwise only the base class acts.
 */
package com.weltetor.epower.ui.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceDivider extends AbsSpaceDivider {
    /**
     * Gap in pixels after dp2px; it stays 0 for non-positive input, which gives zero insets.
     */
    private float mSpace = 0;
    /**
     * Created only when drawing is requested or the orientation is non-zero; when it is null,
     * onDraw paints nothing beyond the base class.
     */
    private Paint mPaint;
    /**
     * When true, the outer edges also get the gap and each item gets a bottom inset; when false,
     * only the gaps between columns are spaced.
     */
    private boolean includeEdge;

    public GridSpaceDivider(final float spaceDp) {
        this(spaceDp, 0, false);
    }

    public GridSpaceDivider(final float spaceDp, final int orientation, final boolean drawDivider) {
        this(spaceDp, orientation, false, drawDivider);
    }

    public GridSpaceDivider(final float spaceDp, final int orientation, final boolean includeEdge, final boolean drawDivider) {
        super(orientation, drawDivider);
        if (drawDivider || orientation != 0) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
        }
        // spaceDp goes through dp2px; zero or negative values leave the spacing at 0.
        if (spaceDp > 0){
            mSpace = dp2px(spaceDp);
        }
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            GridLayoutManager.SpanSizeLookup sizeLookup = layoutManager.getSpanSizeLookup();
            int adapterPosition = parent.getChildAdapterPosition(view);
            // Items with no adapter position, such as ones being removed, keep whatever the base
            // class set.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            int size = sizeLookup.getSpanSize(adapterPosition);
            int index = sizeLookup.getSpanIndex(adapterPosition, spanCount);
            // lastIndex is the total span size of the earlier items in the same row, found by
            // walking back until an item at span index 0. For example, with three columns of size
            // 1, the third item adds 1 and 1, then stops, giving 2.
            int lastIndex = 0;
            if (index != 0) {
                int n = 0;
                do {
                    n++;
                    lastIndex += sizeLookup.getSpanSize(adapterPosition - n);
                } while (sizeLookup.getSpanIndex(adapterPosition - n, spanCount) != 0);
            }
            // With 3 spans and a 30px gap: column 0 gets left 30 and right 10, column 1 gets 20
            // and 20, column 2 gets 10 and 30. So every outer edge and every shared gap (10+20)
            // totals 30.
            if (includeEdge) {
                outRect.left = Math.round(mSpace - ((mSpace * lastIndex) / spanCount));
                outRect.right = Math.round(((mSpace * (lastIndex + size)) / spanCount));

                outRect.bottom = Math.round(mSpace);
            } else {
                // Without edges the same grid gives left 0/10/20 and right 20/10/0. Outer edges
                // get nothing, inner gaps still total 30, and no bottom inset is set.
                outRect.left = Math.round((mSpace * lastIndex) / spanCount);
                outRect.right = Math.round(mSpace - ((mSpace * (lastIndex + size)) / spanCount));
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (mPaint == null || parent.getAdapter() == null) {
            return;
        }

        // The colour is read on every draw, so it follows the current UI mode.
        mPaint.setColor(getUiModeColor(parent.getContext()));
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            GridLayoutManager.SpanSizeLookup sizeLookup = layoutManager.getSpanSizeLookup();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int adapterPosition = parent.getChildAdapterPosition(view);
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                float left = view.getLeft() - params.leftMargin;
                float top = view.getTop() - params.topMargin;
                float right = view.getRight() + params.rightMargin;
                float bottom = view.getBottom() + params.bottomMargin;

                float newLeft = left;
                float newRight = right;
                float newBottom = bottom;

                int size = sizeLookup.getSpanSize(adapterPosition);
                // Same walk-back as in getItemOffsets, so the strips line up with the insets set
                // there.
                int lastIndex = 0;
                if (sizeLookup.getSpanIndex(adapterPosition, spanCount) != 0) {
                    int n = 0;
                    do {
                        n++;
                        lastIndex += sizeLookup.getSpanSize(adapterPosition - n);
                    } while (sizeLookup.getSpanIndex(adapterPosition - n, spanCount) != 0);
                }

                if (includeEdge) {
                    newLeft = newLeft - (Math.round(mSpace - ((mSpace * lastIndex) / spanCount)));
                    newRight = newRight + (Math.round(((mSpace * (lastIndex + size)) / spanCount)));
                    newBottom = newBottom + (Math.round(mSpace));
                } else {
                    newLeft = newLeft - (Math.round((mSpace * lastIndex) / spanCount));
                    newRight = newRight + (Math.round(mSpace - ((mSpace * (lastIndex + size)) / spanCount)));
                }

                // The left strip fills the left inset for the item's own height.
                if (left !=  newLeft) {
                    c.drawRect(newLeft, top, left, bottom, mPaint);
                }

                if (top !=  top) {
                    c.drawRect(left, top, newRight, top, mPaint);
                }

                // The right strip runs down to newBottom and the bottom strip runs from newLeft to
                // right, so together they also cover the bottom-right corner.
                if (right != newRight) {
                    c.drawRect(right, top, newRight, newBottom, mPaint);
                }
                if (bottom != newBottom) {
                    c.drawRect(newLeft, bottom, right, newBottom, mPaint);
                }
            }
        }
    }
}
