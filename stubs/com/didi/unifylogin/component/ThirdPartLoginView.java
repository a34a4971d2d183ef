package com.didi.unifylogin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;

import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: a row of the third-party providers, one text each. */
public class ThirdPartLoginView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ThirdPartLoginPresenter presenter = new ThirdPartLoginPresenter();

    public ThirdPartLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(Fragment fragment) {
    }

    public void initAdapter(List<AbsThirdPartyLoginBase> logins, OnItemClickListener listener) {
        removeAllViews();
        for (int i = 0; i < logins.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(logins.get(i).getChannel());
            item.setPadding(24, 24, 24, 24);
            int position = i;
            item.setOnClickListener(v -> listener.onItemClick(position));
            addView(item);
        }
    }

    public ThirdPartLoginPresenter getPresenter() {
        return presenter;
    }
}
