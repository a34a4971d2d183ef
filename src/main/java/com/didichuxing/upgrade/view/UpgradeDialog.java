/*
 * Built-in upgrade dialog that shows a title, up to three description lines, an ignore icon and
 * one action button, and later swaps that button for a progress bar and then an install button.
 * DialogHelper drives it through the IUpgradeDialog calls: onInit stores the response,
 * onBindListener sets the callbacks, and onShow opens it. The layout is inflated in onCreate on
 * the first show, and initViews reads the stored response there. A forced update hides the ignore
 * icon, blocks cancelling with the back key and keeps the dialog open after confirm.
 */
package com.didichuxing.upgrade.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.util.FileUtils;
import com.didichuxing.upgrade.util.SystemUtil;

public class UpgradeDialog extends Dialog implements IUpgradeDialog {

    private static final String TAG = "UpgradeSDK_Dialog";

    private TextView titleTextView;
    private LinearLayout contentRoot;
    private ImageView cancelButton;
    private Button forceConfirmButton;
    private FrameLayout progressRoot;
    private TextView progressTextView;
    private ProgressBar downloadProgress;
    /**
     * Every use of this listener checks for null, so a dialog with no listener bound still works.
     */
    private DialogListener dialogListener;

    private Context mContext;
    private UpdateResponse mUpdateResponse;


    public UpgradeDialog(Context context) {
        super(context);
        mContext = context;
    }


    @Override protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mas_upgrade_dialog);

        setCanceledOnTouchOutside(false);

        initViews();
    }


    @Override public void onInit(UpdateResponse upgradeResponse) {
        this.mUpdateResponse = upgradeResponse;
        // Forced updates cannot be cancelled with the back key; touching outside never closes the
        // dialog, because onCreate sets that.
        setCancelable(!upgradeResponse.isForce);
    }


    /**
     * Repeats DialogHelper's context checks. Because onHide clears mContext, a dialog that has
     * been hidden returns here at once and is never reopened.
     */
    @Override public void onShow() {

        if (mContext == null) {

            return;
        }

        if (mContext instanceof Application) {

            return;
        }

        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {

                return;
            }
        }

        show();
    }

    @Override public boolean isDialogShowing() {
        return isShowing();
    }

    @Override public void onBindListener(DialogListener listener) {
        this.dialogListener = listener;
    }


    @Override public void onHide() {

        dismiss();

        if (mContext != null) {

            mContext = null;
        }
    }

    /**
     * 展示下载进度条
     *
     * @param progress 进度
     */
    @Override public void onProgress(int progress) {

        progressRoot.setVisibility(View.VISIBLE);
        forceConfirmButton.setVisibility(View.GONE);

        // Values outside 0 to 100 leave the text and bar unchanged, but the button is still
        // swapped for the progress area above. For example, 45 sets the bar to 45 and passes "45%"
        // into the download_progress_tv string.
        if (progress >= 0 && progress <= 100) {

            String text = mContext.getString(R.string.download_progress_tv, progress + "%");
            progressTextView.setText(text);
            downloadProgress.setProgress(progress);
        }
    }

    /**
     * 显示安装按钮
     *
     * @param isForce 是否强制升级
     * @param path    包路径
     */
    @Override public void showInstallBtn(boolean isForce, final String path) {

        // Both branches show the install button for path. When the update is forced or
        // progress-bar mode is on, the dialog stays open after the click; otherwise it dismisses
        // right after starting the install.
        if (isForce || UpgradeConfig.isShowUpgradeDialogBarProgress) {

            progressRoot.setVisibility(View.GONE);
            forceConfirmButton.setVisibility(View.VISIBLE);
            forceConfirmButton.setText(mContext.getString(R.string.go_to_install));
            forceConfirmButton.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {

                    FileUtils.installApk(mContext, path);
                }
            });
        } else {

            progressRoot.setVisibility(View.GONE);
            forceConfirmButton.setVisibility(View.VISIBLE);
            forceConfirmButton.setText(mContext.getString(R.string.go_to_install));
            forceConfirmButton.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {

                    FileUtils.installApk(mContext, path);
                    dismiss();
                }
            });
        }
    }


    /**
     * The first call reaches onCreate through super.show, so the views exist before the window is
     * sized and the listener is told.
     */
    @Override public void show() {

        super.show();
        Window window = getWindow();

        if (window != null) {

            // 设置Dialog宽度, 根据屏幕适配
            if (UpgradeConfig.defaultDialogWidthRate <= 0) {

                // A non-positive rate becomes 0.712 and any rate at or above 0.88 becomes 0.88;
                // both are written back to the shared config, so later dialogs reuse the clamped
                // value.
                UpgradeConfig.defaultDialogWidthRate = 0.712;
            } else {

                if (UpgradeConfig.defaultDialogWidthRate >= 0.88) {
                    UpgradeConfig.defaultDialogWidthRate =
                            0.88;
                }
            }

            // Width is the rate times the screen width, truncated; for example 0.712 on a
            // 1080-pixel screen gives (int) 768.96 = 768. Height wraps the content.
            window.setLayout((int) (UpgradeConfig.defaultDialogWidthRate * SystemUtil
                            .getScreenWidth()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims what is behind the dialog by 0.4 and removes the default window background, so
            // only the layout's own views are drawn.
            lp.dimAmount = 0.4f;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (dialogListener != null) {

            dialogListener.onShow();
        }
    }


    /**
     * Runs from onCreate, and every block reads mUpdateResponse, which is set only by onInit.
     */
    private void initViews() {

        {
            titleTextView = (TextView) findViewById(R.id.tv_upgrade_title);
            titleTextView.setText(mUpdateResponse.updateTitle);
        }

        {
            contentRoot = (LinearLayout) findViewById(R.id.ll_msg_root);
            setUpgradeContent(contentRoot, mUpdateResponse.updateDesc);
        }

        {
            cancelButton = (ImageView) findViewById(R.id.iv_upgrade_btn_ignore);
            cancelButton.setVisibility(mUpdateResponse.isForce ? View.GONE : View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialogListener != null) {

                        dialogListener.onClickIgnore();
                    }

                    // The listener hears the ignore click first, then onHide dismisses the dialog
                    // and clears mContext.
                    onHide();
                }
            });
        }


        {
            forceConfirmButton = (Button) findViewById(R.id.btn_upgrade_one_btn);
            forceConfirmButton.setVisibility(View.VISIBLE);
            forceConfirmButton.setText(mUpdateResponse.updateBtn);
            forceConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogListener != null) {

                        dialogListener.onClickConfirm(mUpdateResponse);
                    }

                    // 强制升级，点击升级不dismiss
                    if (!mUpdateResponse.isForce && !UpgradeConfig.isShowUpgradeDialogBarProgress) {

                        // The dialog also stays open in progress-bar mode, so onProgress and
                        // showInstallBtn can still update it after the click.
                        onHide();
                    }
                }
            });
        }

        {
            progressRoot = (FrameLayout) findViewById(R.id.fl_progress);
            progressRoot.setVisibility(View.GONE);
            progressTextView = (TextView) findViewById(R.id.tv_progress);
            downloadProgress = (ProgressBar) findViewById(R.id.pb_progress);
        }
    }


    /**
     * onDismiss fires only when hide itself is called; the dismiss used by onHide and the install
     * click does not pass through here.
     */
    @Override public void hide() {
        super.hide();

        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }


    private void setUpgradeContent(ViewGroup root, String content) {

        if (root == null) return;
        if (TextUtils.isEmpty(content)) return;

        // The character class matches a literal pipe, because a bare | is regex alternation. For
        // example, "A|B|C|D" splits into four parts, and only A, B and C are shown.
        String[] contentStr = content.split("[|]");
        int len = contentStr.length;

        if (len > 3) {
            len = 3;
        }

        for (int i = 0; i < len; i++) {
            View item = LayoutInflater.from(root.getContext())
                    .inflate(R.layout.layout_mas_upgrade_msg_item, null);
            TextView tv = (TextView) item.findViewById(R.id.tv_upgrade_msg);
            tv.setText(contentStr[i]);
            root.addView(item);
        }
    }


    /**
     * Callbacks the host receives from this dialog; DialogHelper passes its caller's listener in
     * through onBindListener.
     */
    public interface DialogListener {

        /**
         * 展示回调
         */
        void onShow();

        /**
         * 点击升级回调
         *
         * @param entity 升级包信息
         */
        void onClickConfirm(UpdateResponse entity);

        /**
         * 点击忽略
         */
        void onClickIgnore();

        /**
         * dialog移除
         */
        void onDismiss();
    }
}
