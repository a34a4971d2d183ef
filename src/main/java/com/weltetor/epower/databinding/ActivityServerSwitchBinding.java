/*
 * Holds typed references to the activity_server_switch layout. The layout is a ScrollView with
 * four switch buttons, one further button, and text views for the current mode, the version info
 * and four api_content_dc fields. inflate builds the layout unattached and optionally adds it to a
 * parent. bind looks up the eleven children in a fixed order and throws on the first one missing,
 * so a returned instance has every field set.
 */
package com.weltetor.epower.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetor.epower.R;

public final class ActivityServerSwitchBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnThanosTest;

  @NonNull
  public final TextView currentMode;

  @NonNull
  public final TextView devApiContentDc;

  @NonNull
  public final TextView onlineApiContentDc;

  @NonNull
  public final TextView sandboxApiContentDc;

  @NonNull
  public final Button switchDevButton;

  @NonNull
  public final Button switchOnlineButton;

  @NonNull
  public final Button switchSandboxButton;

  @NonNull
  public final Button switchTestButton;

  @NonNull
  public final TextView testApiContentDc;

  @NonNull
  public final TextView versionInfo;

  /**
   * Parameters are positional with long runs of Button and TextView, so swapping two of the same
   * type still compiles but wires fields to the wrong views; keep this order in step with the call
   * in bind.
   */
  private ActivityServerSwitchBinding(@NonNull ScrollView rootView,
      @NonNull Button btnThanosTest, @NonNull TextView currentMode,
      @NonNull TextView devApiContentDc, @NonNull TextView onlineApiContentDc,
      @NonNull TextView sandboxApiContentDc, @NonNull Button switchDevButton,
      @NonNull Button switchOnlineButton, @NonNull Button switchSandboxButton,
      @NonNull Button switchTestButton, @NonNull TextView testApiContentDc,
      @NonNull TextView versionInfo) {
    this.rootView = rootView;
    this.btnThanosTest = btnThanosTest;
    this.currentMode = currentMode;
    this.devApiContentDc = devApiContentDc;
    this.onlineApiContentDc = onlineApiContentDc;
    this.sandboxApiContentDc = sandboxApiContentDc;
    this.switchDevButton = switchDevButton;
    this.switchOnlineButton = switchOnlineButton;
    this.switchSandboxButton = switchSandboxButton;
    this.switchTestButton = switchTestButton;
    this.testApiContentDc = testApiContentDc;
    this.versionInfo = versionInfo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_server_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerSwitchBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the same alphabetical order as the fields, which decides which id is
      // reported when several views are missing.
      id = R.id.btn_thanos_test;
      // Each lookup is typed by its assignment, so an id bound to a view of another class throws
      // ClassCastException rather than breaking out.
      Button btnThanosTest = ViewBindings.findChildViewById(rootView, id);
      if (btnThanosTest == null) {
        break missingId;
      }

      id = R.id.current_mode;
      TextView currentMode = ViewBindings.findChildViewById(rootView, id);
      if (currentMode == null) {
        break missingId;
      }

      id = R.id.dev_api_content_dc;
      TextView devApiContentDc = ViewBindings.findChildViewById(rootView, id);
      if (devApiContentDc == null) {
        break missingId;
      }

      id = R.id.online_api_content_dc;
      TextView onlineApiContentDc = ViewBindings.findChildViewById(rootView, id);
      if (onlineApiContentDc == null) {
        break missingId;
      }

      id = R.id.sandbox_api_content_dc;
      TextView sandboxApiContentDc = ViewBindings.findChildViewById(rootView, id);
      if (sandboxApiContentDc == null) {
        break missingId;
      }

      id = R.id.switch_dev_button;
      Button switchDevButton = ViewBindings.findChildViewById(rootView, id);
      if (switchDevButton == null) {
        break missingId;
      }

      id = R.id.switch_online_button;
      Button switchOnlineButton = ViewBindings.findChildViewById(rootView, id);
      if (switchOnlineButton == null) {
        break missingId;
      }

      id = R.id.switch_sandbox_button;
      Button switchSandboxButton = ViewBindings.findChildViewById(rootView, id);
      if (switchSandboxButton == null) {
        break missingId;
      }

      id = R.id.switch_test_button;
      Button switchTestButton = ViewBindings.findChildViewById(rootView, id);
      if (switchTestButton == null) {
        break missingId;
      }

      id = R.id.test_api_content_dc;
      TextView testApiContentDc = ViewBindings.findChildViewById(rootView, id);
      if (testApiContentDc == null) {
        break missingId;
      }

      id = R.id.version_info;
      TextView versionInfo = ViewBindings.findChildViewById(rootView, id);
      if (versionInfo == null) {
        break missingId;
      }

      // The root must be a ScrollView or this cast throws.
      return new ActivityServerSwitchBinding((ScrollView) rootView, btnThanosTest, currentMode,
          devApiContentDc, onlineApiContentDc, sandboxApiContentDc, switchDevButton,
          switchOnlineButton, switchSandboxButton, switchTestButton, testApiContentDc, versionInfo);
    }
    // If switch_dev_button and version_info are both absent, the earlier one wins: "Missing
    // required view with ID: com.weltetor.epower:id/switch_dev_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
