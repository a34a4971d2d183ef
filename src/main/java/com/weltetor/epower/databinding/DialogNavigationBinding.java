/*
 * Holds typed references to the dialog_navigation layout: three LinearLayout option rows and a
 * dismiss TextView. inflate builds the layout unattached and optionally adds it to a parent. bind
 * resolves the four children in a fixed order and throws on the first one missing. getRoot returns
 * the LinearLayout root.
 */
package com.weltetor.epower.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetor.epower.R;

public final class DialogNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baiduLayout;

  @NonNull
  public final TextView dismiss;

  @NonNull
  public final LinearLayout gaodeLayout;

  @NonNull
  public final LinearLayout tencentLayout;

  /**
   * Three LinearLayout parameters sit in a row of the same type, so their order must match the
   * call in bind or the fields silently point to the wrong rows.
   */
  private DialogNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baiduLayout, @NonNull TextView dismiss,
      @NonNull LinearLayout gaodeLayout, @NonNull LinearLayout tencentLayout) {
    this.rootView = rootView;
    this.baiduLayout = baiduLayout;
    this.dismiss = dismiss;
    this.gaodeLayout = gaodeLayout;
    this.tencentLayout = tencentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root rather than parent.
    View root = inflater.inflate(R.layout.dialog_navigation, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNavigationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.baiduLayout;
      LinearLayout baiduLayout = ViewBindings.findChildViewById(rootView, id);
      if (baiduLayout == null) {
        break missingId;
      }

      id = R.id.dismiss;
      TextView dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.gaodeLayout;
      LinearLayout gaodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (gaodeLayout == null) {
        break missingId;
      }

      id = R.id.tencentLayout;
      LinearLayout tencentLayout = ViewBindings.findChildViewById(rootView, id);
      if (tencentLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with any other root type throws here.
      return new DialogNavigationBinding((LinearLayout) rootView, baiduLayout, dismiss,
          gaodeLayout, tencentLayout);
    }
    // If only dismiss is absent, id was last set to it, giving "Missing required view with ID:
    // com.weltetor.epower:id/dismiss".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
