package com.weltetor.epower.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for an included tip banner. The layout has no child views looked up by id; only the
 * TextView root is kept.
 */
public final class LayoutPermissionTipsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private LayoutPermissionTipsBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPermissionTipsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new LayoutPermissionTipsBinding((TextView) rootView);
  }
}
