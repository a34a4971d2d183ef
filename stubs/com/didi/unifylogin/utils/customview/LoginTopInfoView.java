package com.didi.unifylogin.utils.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in (stubs/, see README) for the login SDK: the head of a login screen, a logo, a title
 * (the layout's android:text) and a subtitle. Subclasses build their own views in initView.
 */
public class LoginTopInfoView extends LinearLayout {

    protected ImageView mLogoImage;
    protected TextView mTitleText;
    protected TextView mSubTitleText;
    protected int logoImageId;
    protected String titleTextStr;
    protected String subTitleTextStr;
    protected boolean showTitle = true;
    protected boolean showSubTitle = true;

    public LoginTopInfoView(Context context) {
        this(context, null);
    }

    public LoginTopInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginTopInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleTextStr = a.getString(0);
        a.recycle();
        initView(context);
    }

    protected void initView(Context context) {
        mLogoImage = new ImageView(context);
        int logo = Math.round(56 * context.getResources().getDisplayMetrics().density);
        addView(mLogoImage, new LayoutParams(logo, logo));
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mTitleText.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleText.setTextColor(0xFF212121);
        addView(mTitleText);
        mSubTitleText = new TextView(context);
        mSubTitleText.setTextColor(0xFF616161);
        addView(mSubTitleText);
        setLogoShow(false);
        setTitle(titleTextStr);
        setSubTitle(subTitleTextStr);
    }

    /** Shows the drawable as the logo. */
    public void setLogo(int resId) {
        logoImageId = resId;
        mLogoImage.setImageResource(resId);
        setLogoShow(resId != 0);
    }

    public void setTitle(String title) {
        titleTextStr = title;
        mTitleText.setText(title);
        mTitleText.setVisibility(showTitle && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
    }

    public void setSubTitle(String subTitle) {
        subTitleTextStr = subTitle;
        mSubTitleText.setText(subTitle);
        mSubTitleText.setVisibility(showSubTitle && !TextUtils.isEmpty(subTitle) ? View.VISIBLE : View.GONE);
    }

    public void setTitleShow(boolean show) {
        showTitle = show;
        setTitle(titleTextStr);
    }

    public void setSubTitleShow(boolean show) {
        showSubTitle = show;
        setSubTitle(subTitleTextStr);
    }

    public void setLogoShow(boolean show) {
        mLogoImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The subtitle in at most maxLines lines, with a bottom margin of marginDp. */
    public void setSubTitleStyle(Context context, int maxLines, float marginDp) {
        mSubTitleText.setMaxLines(maxLines);
        mSubTitleText.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitleText.setPadding(0, 0, 0, Math.round(marginDp * context.getResources().getDisplayMetrics().density));
    }

    public ImageView getLogoImage() {
        return mLogoImage;
    }

    public TextView getTitle() {
        return mTitleText;
    }

    public TextView getSubTitle() {
        return mSubTitleText;
    }
}
