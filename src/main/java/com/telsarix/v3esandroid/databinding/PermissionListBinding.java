/*
 * Binds the permission_list layout, whose ConstraintLayout root holds six included rows, a scroll
 * view, a description text and a toolbar. Each included row is found as a plain View and then
 * wrapped by ItemRowBinding.bind. The six layoutAt fields therefore hold row bindings, not the row
 * views themselves. Callers inflate through either inflate overload or pass an existing view to
 * bind, and a missing child ends the lookup with a NullPointerException naming its id.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class PermissionListBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; every public field below is found among its children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One of six row bindings that share the ItemRowBinding type, so each row exposes the same set
   * of inner views.
   */
  @NonNull
  public final ItemRowBinding layoutAtAudio;

  @NonNull
  public final ItemRowBinding layoutAtDa;

  @NonNull
  public final ItemRowBinding layoutAtDnd;

  @NonNull
  public final ItemRowBinding layoutAtGps;

  @NonNull
  public final ItemRowBinding layoutAtLocate;

  @NonNull
  public final ItemRowBinding layoutAtPhone;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView textDes;

  @NonNull
  public final Toolbar toolbar;

  private PermissionListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemRowBinding layoutAtAudio, @NonNull ItemRowBinding layoutAtDa,
      @NonNull ItemRowBinding layoutAtDnd, @NonNull ItemRowBinding layoutAtGps,
      @NonNull ItemRowBinding layoutAtLocate, @NonNull ItemRowBinding layoutAtPhone,
      @NonNull ScrollView scroll, @NonNull TextView textDes, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.layoutAtAudio = layoutAtAudio;
    this.layoutAtDa = layoutAtDa;
    this.layoutAtDnd = layoutAtDnd;
    this.layoutAtGps = layoutAtGps;
    this.layoutAtLocate = layoutAtLocate;
    this.layoutAtPhone = layoutAtPhone;
    this.scroll = scroll;
    this.textDes = textDes;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent provides layout params only. The view is added afterwards when attachToParent is
    // true, and then parent must not be null.
    View root = inflater.inflate(R.layout.permission_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.layoutAtAudio;
      View layoutAtAudio = ViewBindings.findChildViewById(rootView, id);
      if (layoutAtAudio == null) {
        break missingId;
      }
      // The row is wrapped right after it is found, before later ids are checked, so
      // ItemRowBinding.bind has already run on this row even if a later lookup below fails.
      ItemRowBinding binding_layoutAtAudio = ItemRowBinding.bind(layoutAtAudio);

      id = R.id.layoutAtDa;
      View layoutAtDa = ViewBindings.findChildViewById(rootView, id);
      if (layoutAtDa == null) {
        break missingId;
      }
      ItemRowBinding binding_layoutAtDa = ItemRowBinding.bind(layoutAtDa);

      id = R.id.layoutAtDnd;
      View layoutAtDnd = ViewBindings.findChildViewById(rootView, id);
      if (layoutAtDnd == null) {
        break missingId;
      }
      ItemRowBinding binding_layoutAtDnd = ItemRowBinding.bind(layoutAtDnd);

      id = R.id.layoutAtGps;
      View layoutAtGps = ViewBindings.findChildViewById(rootView, id);
      if (layoutAtGps == null) {
        break missingId;
      }
      ItemRowBinding binding_layoutAtGps = ItemRowBinding.bind(layoutAtGps);

      id = R.id.layoutAtLocate;
      View layoutAtLocate = ViewBindings.findChildViewById(rootView, id);
      if (layoutAtLocate == null) {
        break missingId;
      }
      ItemRowBinding binding_layoutAtLocate = ItemRowBinding.bind(layoutAtLocate);

      id = R.id.layoutAtPhone;
      View layoutAtPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutAtPhone == null) {
        break missingId;
      }
      ItemRowBinding binding_layoutAtPhone = ItemRowBinding.bind(layoutAtPhone);

      // The scroll view and the views after it are plain views, unlike the six rows above, and are
      // stored without wrapping.
      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.textDes;
      TextView textDes = ViewBindings.findChildViewById(rootView, id);
      if (textDes == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Stores the row bindings, not the row views; the cast requires a ConstraintLayout root.
      return new PermissionListBinding((ConstraintLayout) rootView, binding_layoutAtAudio,
          binding_layoutAtDa, binding_layoutAtDnd, binding_layoutAtGps, binding_layoutAtLocate,
          binding_layoutAtPhone, scroll, textDes, toolbar);
    }
    // For example, if all six rows and scroll are found but textDes is not, id holds R.id.textDes
    // when the break lands here, and the message gives its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
