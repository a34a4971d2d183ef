/*
 * Holds typed references to the views of the activity_fusion_web_page layout: a web view, a top
 * bar with a back image and a middle title, and a main RelativeLayout. inflate builds the layout
 * unattached and optionally adds it to a parent. bind then looks up the four children in a fixed
 * order and throws on the first one missing, so every field of a returned instance is set. getRoot
 * returns the LinearLayout root.
 */
package com.weltetor.epower.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.didi.onehybrid.container.FusionWebView;
import com.weltetor.epower.R;

public final class ActivityFusionWebPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FusionWebView fusionWebview;

  @NonNull
  public final ImageView layoutTopBack;

  @NonNull
  public final TextView layoutTopMiddle;

  @NonNull
  public final RelativeLayout mainLayout;

  private ActivityFusionWebPageBinding(@NonNull LinearLayout rootView,
      @NonNull FusionWebView fusionWebview, @NonNull ImageView layoutTopBack,
      @NonNull TextView layoutTopMiddle, @NonNull RelativeLayout mainLayout) {
    this.rootView = rootView;
    this.fusionWebview = fusionWebview;
    this.layoutTopBack = layoutTopBack;
    this.layoutTopMiddle = layoutTopMiddle;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFusionWebPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFusionWebPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root rather than parent, so bind
    // receives the right view.
    View root = inflater.inflate(R.layout.activity_fusion_web_page, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFusionWebPageBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fusion_webview;
      // The lookup is typed by the assignment, so an id bound to a view of another class fails
      // with ClassCastException instead of returning null.
      FusionWebView fusionWebview = ViewBindings.findChildViewById(rootView, id);
      if (fusionWebview == null) {
        break missingId;
      }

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

      // The root must be a LinearLayout or this cast throws.
      return new ActivityFusionWebPageBinding((LinearLayout) rootView, fusionWebview,
          layoutTopBack, layoutTopMiddle, mainLayout);
    }
    // If main_layout alone is absent, id was last set to it, giving "Missing required view with
    // ID: com.weltetor.epower:id/main_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
