package com.garmetro.garvilix.hybrid.module;

import android.content.Intent;

import java.io.Serializable;

/**
 * What a hybrid page is opened with: its url, an optional first title, whether it shows a title
 * bar and may go back, and an optional activity to start instead of going back.
 */
public class HybridModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String title;
    private boolean titleBar = true;
    private boolean goBack = true;
    /**
     * Not kept when the model is serialized into an Intent extra.
     */
    private transient Intent target;

    public static HybridModel newInstance(String url) {
        HybridModel model = new HybridModel();
        model.url = url;
        return model;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasTitleBar() {
        return titleBar;
    }

    public boolean hasGoBack() {
        return goBack;
    }

    public Intent getTarget() {
        return target;
    }
}
