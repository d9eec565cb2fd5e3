/*
 * Binds the system-setting alert layout. inflate builds a LinearLayout tree, and bind first takes
 * the root itself as alertMain. It then finds closeButton, confirmButton and messageText beneath
 * the root in that order. The binding is built only when all three are found. Otherwise a
 * NullPointerException names the first missing id. Because alertMain is the root cast rather than
 * looked up, it and root refer to one object.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * View Binding for com.telsarix.v3esandroid.AppResources.LayoutIds.systemSettingAlert.
 */
public final class SystemSettingAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * This is the same LinearLayout as root, taken directly from rootView in bind and not searched
   * for.
   */
  @NonNull
  public final LinearLayout alertMain;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView messageText;

  private SystemSettingAlertBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alertMain, @NonNull Button closeButton,
      @NonNull Button confirmButton, @NonNull TextView messageText) {
    this.root = rootView;
    this.alertMain = alertMain;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SystemSettingAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Has no parent, so the root comes back detached with no container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemSettingAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the new root rather than parent. Attaching
    // happens separately below.
    View root = inflater.inflate(AppResources.LayoutIds.systemSettingAlert, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemSettingAlertBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type fails with ClassCastException before any
      // missing child is reported.
      LinearLayout alertMain = (LinearLayout) rootView;

      // With confirmButton and messageText both missing, only confirmButton's id is reported,
      // because the checks stop at the first failure.
      id = AppResources.ViewIds.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = AppResources.ViewIds.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new SystemSettingAlertBinding((LinearLayout) rootView, alertMain, closeButton,
          confirmButton, messageText);
    }
    // This is reached only by a break, so id holds the id whose lookup returned null. It is
    // resolved to a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
