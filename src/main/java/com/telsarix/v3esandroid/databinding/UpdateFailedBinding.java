/*
 * Binds the update_failed layout, whose root LinearLayout is also exposed as mainContiner. inflate
 * produces the tree and calls bind. bind looks up three children by ID and builds the holder only
 * when all are present, otherwise throwing with the name of the first one missing.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class UpdateFailedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout mainContiner;

  @NonNull
  public final TextView tvUpdateFailed;

  private UpdateFailedBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull ImageView ivIcon, @NonNull LinearLayout mainContiner,
      @NonNull TextView tvUpdateFailed) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivIcon = ivIcon;
    this.mainContiner = mainContiner;
    this.tvUpdateFailed = tvUpdateFailed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only affects layout params here. Attaching after inflation keeps root as the layout
    // root rather than the parent.
    View root = inflater.inflate(AppResources.LayoutIds.update_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateFailedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = AppResources.ViewIds.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = AppResources.ViewIds.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // mainContiner is the root itself, not a child, so no lookup or null check happens and id is
      // left unchanged. getRoot and mainContiner return the same object.
      LinearLayout mainContiner = (LinearLayout) rootView;

      id = AppResources.ViewIds.tv_update_failed;
      TextView tvUpdateFailed = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateFailed == null) {
        break missingId;
      }

      return new UpdateFailedBinding((LinearLayout) rootView, btnClose, ivIcon, mainContiner,
          tvUpdateFailed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view of btn_close, iv_icon and tv_update_failed is named in the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
