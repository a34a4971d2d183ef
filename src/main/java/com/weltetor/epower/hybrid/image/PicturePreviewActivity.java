/*
 * Shows a swipeable full-screen gallery of images whose URLs arrive as one JSON array string,
 * together with a start index. onCreate reads both values, first finds the pager and sets its
 * margin, then registers the page listener, and last parses the string and binds the adapter.
 * Because of this order, the listener is already in place when the adapter and current item are
 * set. The title shows position/count and is updated on every page change. Tapping any image
 * closes the screen with a fade transition.
 */
package com.weltetor.epower.hybrid.image;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.didi.sdk.util.UiThreadHandler;
import com.google.gson.Gson;
import com.weltetor.epower.R;
import com.weltetor.epower.foundation.BaseActivity;
import com.weltetor.epower.ui.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PicturePreviewActivity extends BaseActivity {

    private ViewPager mViewPager;

    //当前的位置
    private int mCurrentPosition = 0;
    //图片数组
    private String mPictures = "";
    //图片列表
    private List<String> mPictureList = new ArrayList<String>();

    /**
     * The gap between pages, in dp, converted to pixels in initialView.
     */
    private static final int MARGIN = 15;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so a recreated screen reopens on the page
        // the user last viewed, not on the original start index.
        if (savedInstanceState != null) {
            mPictures = savedInstanceState.getString("mPictures");
            mCurrentPosition = savedInstanceState.getInt("mCurrentPosition");
        } else {
            if (getIntent().getExtras() != null) {
                mPictures = getIntent().getExtras().getString("mPictures");
                mCurrentPosition = getIntent().getExtras().getInt("mCurrentPosition");
            }
        }

        initialView();
        registerListener();
        generateData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The raw JSON string is saved rather than the parsed list, and generateData parses it
            // again on recreation.
            outState.putString("mPictures", mPictures);
            outState.putInt("mCurrentPosition", mCurrentPosition);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that the fade applies to this screen closing.
        overridePendingTransition(R.anim.driver_sdk_alpha_incomming, R.anim.driver_sdk_alpha_goout);
    }

    private void initialView() {
        mViewPager = findViewById(R.id.view_pager);

        // Converts dp to pixels. With density 3.0, 15 dp becomes a margin of 45 px.
        mViewPager.setPageMargin((int) (getResources().getDisplayMetrics().density
                * MARGIN));
    }

    public void registerListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping the position here is what onSaveInstanceState stores.
                mCurrentPosition = position;
                // Position is zero-based, so page index 2 of 5 images shows "3/5".
                getTitleBar().setTitle((mCurrentPosition + 1) + "/" + mPictureList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void generateData() {
        try {
            Gson gson = new Gson();
            // A missing or malformed string throws here or in asList below. The exception is
            // caught and printed, so the pager gets no adapter and no title is set.
            String[] imUrlArray = gson.fromJson(mPictures, String[].class);

            // Arrays.asList gives a fixed-size list backed by the parsed array.
            mPictureList = Arrays.asList(imUrlArray);
            bindData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindData() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPictureList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the PhotoView itself, which instantiateItem adds to the
                // container and destroyItem removes.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                PhotoView view = new PhotoView(PicturePreviewActivity.this);
                view.enable();
                // An empty URL still produces a page, blank but closable by tap, so the page count
                // stays equal to the list size.
                if (mPictureList != null && !TextUtils.isEmpty(mPictureList.get(position))) {
                    //load big image
                    RequestBuilder rb = Glide.with(PicturePreviewActivity.this).load(mPictureList.get(position));
                    // The request is built now, but the fitCenter load into the view runs in a
                    // later task posted to the UI thread.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RequestBuilder) rb.fitCenter()).into(view);
                        }
                    });
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // Jumps to the start or restored page. With index 0 and four URLs, the title reads "1/4".
        mViewPager.setCurrentItem(mCurrentPosition);
        getTitleBar().setTitle((mCurrentPosition + 1) + "/" + mPictureList.size());
    }
}
