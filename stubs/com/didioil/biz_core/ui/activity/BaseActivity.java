package com.didioil.biz_core.ui.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the business-core library's base page (stubs/, see README): the content view is
 * put below the top bar that the page makes in onCreateTopBar (none by default).
 */
public class BaseActivity extends AppCompatActivity {

    /** The page's top bar, made for the given parent; null for a page without one. */
    protected View onCreateTopBar(ViewGroup parent) {
        return null;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View topBar = onCreateTopBar(root);
        if (topBar != null) {
            root.addView(topBar);
        }
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }
}
