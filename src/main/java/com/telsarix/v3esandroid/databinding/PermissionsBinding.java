/*
 * Binds the permissions layout: a ConstraintLayout root holding a Button and eight child views,
 * each wrapped in its own PermissionItemBinding. inflate inflates without attaching, optionally
 * adds the root to parent, and passes it to bind. bind looks the children up one at a time in a
 * fixed order through nested null checks, binding each item as soon as it is found; falling out of
 * any level reaches a single error path that reports the id last tried.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class PermissionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Wraps the child view found under accessibility_layout, bound by PermissionItemBinding.bind;
   * the other seven item fields follow the same pattern with their own ids.
   */
  @NonNull
  public final PermissionItemBinding accessibilityLayout;

  @NonNull
  public final PermissionItemBinding adminLayout;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final PermissionItemBinding dndLayout;

  @NonNull
  public final PermissionItemBinding notificationLayout;

  @NonNull
  public final PermissionItemBinding overlayLayout;

  @NonNull
  public final PermissionItemBinding storageLayout;

  @NonNull
  public final PermissionItemBinding usageLayout;

  @NonNull
  public final PermissionItemBinding vpnLayout;

  private PermissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull PermissionItemBinding accessibilityLayout,
      @NonNull PermissionItemBinding adminLayout, @NonNull Button confirmBtn,
      @NonNull PermissionItemBinding dndLayout, @NonNull PermissionItemBinding notificationLayout,
      @NonNull PermissionItemBinding overlayLayout, @NonNull PermissionItemBinding storageLayout,
      @NonNull PermissionItemBinding usageLayout, @NonNull PermissionItemBinding vpnLayout) {
    this.rootView = rootView;
    this.accessibilityLayout = accessibilityLayout;
    this.adminLayout = adminLayout;
    this.confirmButton = confirmBtn;
    this.dndLayout = dndLayout;
    this.notificationLayout = notificationLayout;
    this.overlayLayout = overlayLayout;
    this.storageLayout = storageLayout;
    this.usageLayout = usageLayout;
    this.vpnLayout = vpnLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutIds.permissions, parent, false);
    // attachToParent true needs a non-null parent; the root is added here because the inflate call
    // above never attaches it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so when a check fails it still holds the id just
    // searched for, which the error path turns into a name.
    int id = AppResources.ViewIds.accessibility_layout;
    View accessibilityLayout = ViewBindings.findChildViewById(rootView, id);
    if (accessibilityLayout != null) {
      // Each item is bound right after its view is found and before the next lookup, so anything
      // PermissionItemBinding.bind throws for this item surfaces before later ids are checked.
      PermissionItemBinding binding_accessibilityLayout = PermissionItemBinding.bind(accessibilityLayout);
      id = AppResources.ViewIds.admin_layout;
      View adminLayout = ViewBindings.findChildViewById(rootView, id);
      if (adminLayout != null) {
        PermissionItemBinding binding_adminLayout = PermissionItemBinding.bind(adminLayout);
        id = AppResources.ViewIds.confirm_btn;
        // The button is kept as found with no nested binding, unlike the eight item views.
        Button confirmButton = ViewBindings.findChildViewById(rootView, id);
        if (confirmButton != null) {
          id = AppResources.ViewIds.dnd_layout;
          View dndLayout = ViewBindings.findChildViewById(rootView, id);
          if (dndLayout != null) {
            PermissionItemBinding binding_dndLayout = PermissionItemBinding.bind(dndLayout);
            id = AppResources.ViewIds.notification_layout;
            View notificationLayout = ViewBindings.findChildViewById(rootView, id);
            if (notificationLayout != null) {
              PermissionItemBinding binding_notificationLayout = PermissionItemBinding.bind(notificationLayout);
              id = AppResources.ViewIds.overlay_layout;
              View overlayLayout = ViewBindings.findChildViewById(rootView, id);
              if (overlayLayout != null) {
                PermissionItemBinding binding_overlayLayout = PermissionItemBinding.bind(overlayLayout);
                id = AppResources.ViewIds.storage_layout;
                View storageLayout = ViewBindings.findChildViewById(rootView, id);
                if (storageLayout != null) {
                  PermissionItemBinding binding_storageLayout = PermissionItemBinding.bind(storageLayout);
                  id = AppResources.ViewIds.usage_layout;
                  View usageLayout = ViewBindings.findChildViewById(rootView, id);
                  if (usageLayout != null) {
                    PermissionItemBinding binding_usageLayout = PermissionItemBinding.bind(usageLayout);
                    id = AppResources.ViewIds.vpn_layout;
                    View vpnLayout = ViewBindings.findChildViewById(rootView, id);
                    if (vpnLayout != null) {
                      PermissionItemBinding binding_vpnLayout = PermissionItemBinding.bind(vpnLayout);
                      // Reached only when all nine lookups succeed; the root must be a
                      // ConstraintLayout for this cast to succeed.
                      return new PermissionsBinding((ConstraintLayout) rootView, binding_accessibilityLayout, binding_adminLayout, confirmButton, binding_dndLayout, binding_notificationLayout, binding_overlayLayout, binding_storageLayout, binding_usageLayout, binding_vpnLayout);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Any failed null check drops out of the nesting to here; e.g. if accessibility_layout,
    // admin_layout and confirm_btn are found but dnd_layout is not, id equals dnd_layout and the
    // message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
