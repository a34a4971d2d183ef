/*
 * Holds typed references to the activity_main layout. The root ConstraintLayout carries two
 * included tip layouts, each wrapped in its own binding, and a FrameLayout. inflate builds the
 * layout unattached and optionally adds it to a parent. bind resolves the children in a fixed
 * order and throws on the first missing one.
 */
package com.weltetor.epower.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetor.epower.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutPermissionCameraTipsBinding layoutCameraTips;

  @NonNull
  public final LayoutPermissionTipsBinding layoutPermissionTips;

  /**
   * The same object as the root view, since the root carries this id.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final FrameLayout webParent;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutPermissionCameraTipsBinding layoutCameraTips,
      @NonNull LayoutPermissionTipsBinding layoutPermissionTips,
      @NonNull ConstraintLayout mainContainer, @NonNull FrameLayout webParent) {
    this.rootView = rootView;
    this.layoutCameraTips = layoutCameraTips;
    this.layoutPermissionTips = layoutPermissionTips;
    this.mainContainer = mainContainer;
    this.webParent = webParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root rather than parent; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layout_camera_tips;
      View layoutCameraTips = ViewBindings.findChildViewById(rootView, id);
      if (layoutCameraTips == null) {
        break missingId;
      }
      // Binding the include runs its own lookups and can throw for its missing children before the
      // next id here is tried.
      LayoutPermissionCameraTipsBinding binding_layoutCameraTips = LayoutPermissionCameraTipsBinding.bind(layoutCameraTips);

      id = R.id.layout_permission_tips;
      View layoutPermissionTips = ViewBindings.findChildViewById(rootView, id);
      if (layoutPermissionTips == null) {
        break missingId;
      }
      LayoutPermissionTipsBinding binding_layoutPermissionTips = LayoutPermissionTipsBinding.bind(layoutPermissionTips);

      // The root is taken by cast rather than looked up, because the search covers only views
      // beneath rootView.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.web_parent;
      FrameLayout webParent = ViewBindings.findChildViewById(rootView, id);
      if (webParent == null) {
        break missingId;
      }

      // rootView is passed both as the root and as mainContainer, so getRoot() and mainContainer
      // return one object.
      return new ActivityMainBinding((ConstraintLayout) rootView, binding_layoutCameraTips,
          binding_layoutPermissionTips, mainContainer, webParent);
    }
    // If layout_permission_tips is missing, the message reads "Missing required view with ID:
    // com.weltetor.epower:id/layout_permission_tips".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
