package com.garmetro.garvilix.hybrid.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks through a view and its descendants, depth first.
 */
public class ViewTree {

    private final View root;

    public ViewTree(View root) {
        this.root = root;
    }

    /** The first view of the type (or a subtype); null when there is none. */
    public <T extends View> T findViewByType(Class<T> type) {
        return find(root, type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
