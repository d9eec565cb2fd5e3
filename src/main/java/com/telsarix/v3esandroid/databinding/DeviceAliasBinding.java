/*
 * View binding for the device_alias layout: bind looks up six required views under the
 * ConstraintLayout root, from the ClearEditText at device_alias_edit to the plain View at view01,
 * and wraps them in an immutable holder. inflate inflates the layout, optionally adds it to a
 * parent, and then binds. Field names differ from the ids: infotxt feeds infoText, regbtn
 * registerButton, userinfolayout userInfoLayout and view01 separatorView. A missing view ends in
 * NullPointerException naming the first absent id in lookup order.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.auth.ClearEditText;

public final class DeviceAliasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClearEditText deviceAliasEdit;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout userInfoLayout;

  @NonNull
  public final View separatorView;

  /**
   * Parameters keep the id names while fields use the longer names; bind must pass them in this
   * order.
   */
  private DeviceAliasBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClearEditText deviceAliasEdit, @NonNull TextView infotxt,
      @NonNull Button regbtn, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout userinfolayout, @NonNull View view01) {
    this.rootView = rootView;
    this.deviceAliasEdit = deviceAliasEdit;
    this.infoText = infotxt;
    this.registerButton = regbtn;
    this.toolbar = toolbar;
    this.userInfoLayout = userinfolayout;
    this.separatorView = view01;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceAliasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceAliasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params; a true attachToParent with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.device_alias, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceAliasBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Order matters for the error: if both regbtn and toolbar are missing, the message names
      // regbtn.
      id = R.id.device_alias_edit;
      // The lookup result is cast to ClearEditText on assignment, so a different view type at this
      // id throws ClassCastException.
      ClearEditText deviceAliasEdit = ViewBindings.findChildViewById(rootView, id);
      if (deviceAliasEdit == null) {
        break missingId;
      }

      id = R.id.infotxt;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.regbtn;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.userinfolayout;
      ConstraintLayout userInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (userInfoLayout == null) {
        break missingId;
      }

      id = R.id.view01;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      return new DeviceAliasBinding((ConstraintLayout) rootView, deviceAliasEdit, infoText,
          registerButton, toolbar, userInfoLayout, separatorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
