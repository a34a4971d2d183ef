package com.didi.onehybrid.api;

import android.view.View;
import android.view.ViewGroup;

/**
 * The loading indicator shown over the web view while a page loads.
 */
public interface IWebIndicator {
    void init(int color);

    View getView();

    ViewGroup.LayoutParams getViewLayoutParam();

    void setVisibility(int visibility);

    void setProgress(int progress);

    void reset();
}
