/*
 * Holds typed references to the activity_privacy_web layout: a top bar with a back image and a
 * middle title, a main RelativeLayout and a WebView. inflate builds the layout unattached and
 * optionally adds it to a parent. bind then looks up the four children in a fixed order and throws
 * on the first one missing, so a returned instance has every field set. getRoot returns the
 * LinearLayout root.
 */
package com.weltetor.epower.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetor.epower.R;

public final class ActivityPrivacyWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView layoutTopBack;

  @NonNull
  public final TextView layoutTopMiddle;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final WebView webPage;

  private ActivityPrivacyWebBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView layoutTopBack, @NonNull TextView layoutTopMiddle,
      @NonNull RelativeLayout mainLayout, @NonNull WebView webPage) {
    this.rootView = rootView;
    this.layoutTopBack = layoutTopBack;
    this.layoutTopMiddle = layoutTopMiddle;
    this.mainLayout = mainLayout;
    this.webPage = webPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_privacy_web, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyWebBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layout_top_back;
      ImageView layoutTopBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopBack == null) {
        break missingId;
      }

      id = R.id.layout_top_middle;
      TextView layoutTopMiddle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopMiddle == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.web_page;
      WebView webPage = ViewBindings.findChildViewById(rootView, id);
      if (webPage == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityPrivacyWebBinding((LinearLayout) rootView, layoutTopBack, layoutTopMiddle,
          mainLayout, webPage);
    }
    // Only the first missing id is reported: with both main_layout and web_page absent, the
    // message names main_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
