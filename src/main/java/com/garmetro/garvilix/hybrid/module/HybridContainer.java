package com.garmetro.garvilix.hybrid.module;

import android.content.Intent;

import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.garmetro.garvilix.hybrid.framework.FusionTimeRecorder;
import com.garmetro.garvilix.hybrid.framework.PageTimeRecorder;
import com.garmetro.garvilix.hybrid.module.filechooser.FileChooser;
import com.garvilix.ui.titlebar.CommonTitleBar;

import org.json.JSONObject;

/**
 * A full hybrid page host: on top of what bridge modules need, it has a title bar, follows the
 * page's loads and errors, handles Back and routes results to modules.
 */
public interface HybridContainer extends HybridableContainer {

    interface OnBackPressListener {
        void onBackPressed();
    }

    default FusionWebView getWebView() {
        return getFusionWebView();
    }

    HybridModel getHybridModel();

    void onReceivedTitle(String title);

    void onPageStart(String url);

    void onPageFinished(String url);

    boolean shouldOverrideUrlLoading(String url);

    void onReceiveError(String failUrl, int errorCode, String description);

    void dispose();

    FileChooser getFileChooser();

    CommonTitleBar getTitleBar();

    void confirmGoBack(JSONObject data);

    void setOnBackPressListener(OnBackPressListener listener);

    void setResultOk();

    PageTimeRecorder getPageTimeRecorder();

    FusionTimeRecorder getFusionTimeRecorder();

    void onRequestSetTitle(String title);

    void registerRequestCode(int requestCode, AbstractHybridModule module, boolean isPermissionRc);

    void finish(Intent intent);
}
