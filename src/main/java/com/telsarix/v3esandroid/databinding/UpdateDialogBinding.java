/*
 * Binds the update_dialog layout, whose LinearLayout root carries a close button, an icon and two
 * text views found by ID. The mainContainer field is not looked up: bind sets it to the root
 * itself, so it and getRoot refer to the same object. Inflation creates the tree and calls bind,
 * which throws on the first missing child.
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

import com.telsarix.v3esandroid.R;

public final class UpdateDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageView ivIcon;

  /**
   * The same object as rootView; see bind.
   */
  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final TextView tvEngineVersion;

  @NonNull
  public final TextView tvUpdateRes;

  private UpdateDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull ImageView ivIcon, @NonNull LinearLayout mainContainer,
      @NonNull TextView tvEngineVersion, @NonNull TextView tvUpdateRes) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivIcon = ivIcon;
    this.mainContainer = mainContainer;
    this.tvEngineVersion = tvEngineVersion;
    this.tvUpdateRes = tvUpdateRes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout parameters only. With attachToParent true the root is added by
   * addView, so parent must be non-null then.
   */
  @NonNull
  public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateDialogBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Only four IDs are checked. For example, if tv_engine_version is missing, id holds
    // R.id.tv_engine_version and tv_update_res is not looked up.
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // No lookup and no null check here, because the root itself serves as the container. If the
      // root is not a LinearLayout, this cast fails with ClassCastException before
      // tv_engine_version is looked up.
      LinearLayout mainContainer = (LinearLayout) rootView;

      id = R.id.tv_engine_version;
      TextView tvEngineVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvEngineVersion == null) {
        break missingId;
      }

      id = R.id.tv_update_res;
      TextView tvUpdateRes = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateRes == null) {
        break missingId;
      }

      return new UpdateDialogBinding((LinearLayout) rootView, btnClose, ivIcon, mainContainer,
          tvEngineVersion, tvUpdateRes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
