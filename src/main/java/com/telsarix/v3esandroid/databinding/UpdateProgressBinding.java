/*
 * Binds the update_progress layout: a LinearLayout root, also published as mainContiner, with four
 * children found by ID. inflate builds the tree and hands its root to bind. bind checks each child
 * by ID and constructs the holder only when none is missing, otherwise throwing with the first
 * missing ID's name.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class UpdateProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout mainContiner;

  @NonNull
  public final ProgressBar progressUpdate;

  @NonNull
  public final TextView tvProgress;

  private UpdateProgressBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull ImageView ivIcon, @NonNull LinearLayout mainContiner,
      @NonNull ProgressBar progressUpdate, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.ivIcon = ivIcon;
    this.mainContiner = mainContiner;
    this.progressUpdate = progressUpdate;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches, so root is this layout's LinearLayout and not parent.
    // parent, when given, only supplies layout params.
    View root = inflater.inflate(AppResources.LayoutIds.update_progress, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateProgressBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is btn_cancel, iv_icon, progress_update, tv_progress. A missing
    // progress_update, for example, leaves id on it and skips the tv_progress search.
    missingId: {
      id = AppResources.ViewIds.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = AppResources.ViewIds.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // Takes the root directly instead of searching, so this step cannot fail and id stays on
      // iv_icon. mainContiner and getRoot are the same object.
      LinearLayout mainContiner = (LinearLayout) rootView;

      id = AppResources.ViewIds.progress_update;
      ProgressBar progressUpdate = ViewBindings.findChildViewById(rootView, id);
      if (progressUpdate == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      return new UpdateProgressBinding((LinearLayout) rootView, btnCancel, ivIcon, mainContiner,
          progressUpdate, tvProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only the first view found missing, by resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
