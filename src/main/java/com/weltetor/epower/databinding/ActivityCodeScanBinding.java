/*
 * Holds typed references to the views of the activity_code_scan layout. Both inflate overloads
 * inflate the layout unattached, optionally add it to a parent, then pass the root to bind. bind
 * looks up each required child in a fixed order and throws on the first one missing, so a returned
 * instance always has every field set. getRoot returns the RelativeLayout under which all of those
 * views were found.
 */
package com.weltetor.epower.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetor.epower.R;

public final class ActivityCodeScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Binding for an included layout; its own bind has already run over the include's root, so the
   * include's children are reached through it.
   */
  @NonNull
  public final LayoutPermissionCameraTipsBinding layoutPermissionTips;

  @NonNull
  public final ImageView qrCodeIvFlashLight;

  @NonNull
  public final ImageView qrCodeTitleBarLeftImg;

  @NonNull
  public final TextView qrCodeTitleBarMiddleTv;

  @NonNull
  public final TextView zxingStatusView;

  private ActivityCodeScanBinding(@NonNull RelativeLayout rootView,
      @NonNull LayoutPermissionCameraTipsBinding layoutPermissionTips,
      @NonNull ImageView qrCodeIvFlashLight, @NonNull ImageView qrCodeTitleBarLeftImg,
      @NonNull TextView qrCodeTitleBarMiddleTv, @NonNull TextView zxingStatusView) {
    this.rootView = rootView;
    this.layoutPermissionTips = layoutPermissionTips;
    this.qrCodeIvFlashLight = qrCodeIvFlashLight;
    this.qrCodeTitleBarLeftImg = qrCodeTitleBarLeftImg;
    this.qrCodeTitleBarMiddleTv = qrCodeTitleBarMiddleTv;
    this.zxingStatusView = zxingStatusView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root rather than parent, which is
    // the view bind needs.
    View root = inflater.inflate(R.layout.activity_code_scan, parent, false);
    // parent must be non-null when attachToParent is true, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodeScanBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layout_permission_tips;
      View layoutPermissionTips = ViewBindings.findChildViewById(rootView, id);
      if (layoutPermissionTips == null) {
        break missingId;
      }
      // This nested bind can throw for a missing child inside the include before any later id here
      // is checked.
      LayoutPermissionCameraTipsBinding binding_layoutPermissionTips = LayoutPermissionCameraTipsBinding.bind(layoutPermissionTips);

      id = R.id.qr_code_iv_flash_light;
      ImageView qrCodeIvFlashLight = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeIvFlashLight == null) {
        break missingId;
      }

      id = R.id.qr_code_title_bar_left_img;
      ImageView qrCodeTitleBarLeftImg = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeTitleBarLeftImg == null) {
        break missingId;
      }

      id = R.id.qr_code_title_bar_middle_tv;
      TextView qrCodeTitleBarMiddleTv = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeTitleBarMiddleTv == null) {
        break missingId;
      }

      id = R.id.zxing_status_view;
      TextView zxingStatusView = ViewBindings.findChildViewById(rootView, id);
      if (zxingStatusView == null) {
        break missingId;
      }

      // A layout whose root is not a RelativeLayout fails here with ClassCastException, after all
      // lookups have succeeded.
      return new ActivityCodeScanBinding((RelativeLayout) rootView, binding_layoutPermissionTips,
          qrCodeIvFlashLight, qrCodeTitleBarLeftImg, qrCodeTitleBarMiddleTv, zxingStatusView);
    }
    // id still holds the last id tried, so with both the flash-light and title views absent the
    // message reads "Missing required view with ID:
    // com.weltetor.epower:id/qr_code_iv_flash_light".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
