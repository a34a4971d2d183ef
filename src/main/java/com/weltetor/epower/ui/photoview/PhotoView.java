/*
 * Shows a drawable through a matrix built from two parts. A base matrix fits the drawable into the
 * view and is rebuilt when the drawable or the view size changes, and a user matrix collects the
 * gestures. After enable(), each touch goes to a rotation detector, a pinch detector and a tap and
 * drag detector. Zoom is kept between fit and 4x, and every zoom or drag is followed by a shift
 * that keeps the picture covering or centred in the view. Until enable() the view acts as a plain
 * fitted image.
 */
package com.weltetor.epower.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that, once enable() is called, lets the user zoom (pinch, or a double tap between
 * fit and 2x), drag the zoomed picture and turn it with two fingers. The picture starts fitted
 * to the view; a single tap counts as a click.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * mBaseMatrix fits the picture, mUserMatrix holds the gestures, and mDrawMatrix is base
     * followed by user, the one shown.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mUserMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * The zoom carried by mUserMatrix, with 1 meaning fitted; zoomBy tracks it instead of reading
     * it back from a matrix that may also be rotated.
     */
    private float mScale = 1f;
    private boolean mEnabled;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private RotateDetector mRotateDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Turns on zooming, dragging and turning. */
    public void enable() {
        if (mEnabled) {
            return;
        }
        mEnabled = true;
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector go on to report scrolls and taps for the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x it zooms to 2x, otherwise back to fit: at 3x the target is 1 and the
                // factor 1/3.
                float target = mScale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : MIN_SCALE;
                zoomBy(target / mScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > MIN_SCALE) {
                    mUserMatrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                    apply();
                }
                return true;
            }
        });
        mRotateDetector = new RotateDetector((degree, focalX, focalY) -> {
            mUserMatrix.postRotate(degree, focalX, focalY);
            apply();
        });
        // resetMatrix does nothing while disabled, so the fit is first built here, once mEnabled
        // is set.
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        mRotateDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed in, the drag belongs to the picture, not to the pager around it.
            getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE || event.getPointerCount() > 1);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the resulting zoom and rescales the factor to match: at 3.5x a pinch of 1.5 would
        // give 5.25, so the target is 4 and the factor 4/3.5 ≈ 1.14.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        mUserMatrix.postScale(factor, factor, focusX, focusY);
        keepInside();
        apply();
    }

    /** Moves the picture back so that it covers the view where it can, or centres it where it is smaller. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's bounds through the whole matrix; mapRect gives the bounding box, so
        // a rotated picture is judged by its outer box.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mUserMatrix);
        mDrawMatrix.mapRect(rect);
        float dx = shift(rect.left, rect.right, getWidth());
        float dy = shift(rect.top, rect.bottom, getHeight());
        mUserMatrix.postTranslate(dx, dy);
    }

    private static float shift(float start, float end, int size) {
        // Content no larger than the view is centred: 600 wide starting at 100 in a 1000 view
        // shifts by 100. Larger content is pulled back to close a gap: start 50 gives -50, end 900
        // in a 1000 view gives +100; otherwise 0.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void resetMatrix() {
        if (!mEnabled) {
            return;
        }
        mUserMatrix.reset();
        mScale = 1f;
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        // Without positive drawable and view sizes, as before layout, the base stays identity
        // until onSizeChanged or a new drawable refits it.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mUserMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /** Follows the angle of the line between the first two fingers and reports each change. */
    private static final class RotateDetector {
        private final OnRotateListener mListener;
        /**
         * NaN means no baseline: the first two-finger event only records the angle and reports
         * nothing.
         */
        private float mLastAngle = Float.NaN;

        RotateDetector(OnRotateListener listener) {
            mListener = listener;
        }

        void onTouchEvent(MotionEvent event) {
            // Clears the baseline when fewer than two fingers are down or one lifts, so the next
            // pair does not report a jump between two unrelated angles.
            if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                mLastAngle = Float.NaN;
                return;
            }
            float dx = event.getX(1) - event.getX(0);
            float dy = event.getY(1) - event.getY(0);
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            // Only moves report, turning about the midpoint of the two fingers.
            if (!Float.isNaN(mLastAngle) && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                mListener.onRotate(angle - mLastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            mLastAngle = angle;
        }
    }
}
