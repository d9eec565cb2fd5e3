/*
 * Wraps the eos_notice layout. bind finds six required children below a ConstraintLayout root and
 * keeps them as final fields: a close button, a web view, a progress bar, a checkbox, a
 * ConstraintLayout named noshowView and a text view. The inflate overloads build the layout and
 * pass it to bind, so both paths apply the same checks.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class EosNoticeBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is a separate object from noshowView, which is a ConstraintLayout
   * found below it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final WebView eosWebview;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final CheckBox noshowCheckBox;

  @NonNull
  public final ConstraintLayout noshowView;

  @NonNull
  public final TextView tvNoshow;

  /**
   * Reached only from bind, after all six lookups succeed.
   */
  private EosNoticeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton closeButton,
      @NonNull WebView eosWebview, @NonNull ProgressBar loadingProgress,
      @NonNull CheckBox noshowCheckBox, @NonNull ConstraintLayout noshowView,
      @NonNull TextView tvNoshow) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.eosWebview = eosWebview;
    this.loadingProgress = loadingProgress;
    this.noshowCheckBox = noshowCheckBox;
    this.noshowView = noshowView;
    this.tvNoshow = tvNoshow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EosNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if given, only supplies layout parameters during inflation. When attachToParent is
   * true the root is added to it afterwards, which then requires a non-null parent.
   */
  @NonNull
  public static EosNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.eos_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EosNoticeBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups run in this fixed order and stop at the first null. For example, when close_button
    // is found but eos_webview is not, id holds R.id.eos_webview and the later four lookups are
    // skipped.
    missingId: {
      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.eos_webview;
      WebView eosWebview = ViewBindings.findChildViewById(rootView, id);
      if (eosWebview == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.noshow_checkBox;
      CheckBox noshowCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (noshowCheckBox == null) {
        break missingId;
      }

      id = R.id.noshow_view;
      ConstraintLayout noshowView = ViewBindings.findChildViewById(rootView, id);
      if (noshowView == null) {
        break missingId;
      }

      id = R.id.tv_noshow;
      TextView tvNoshow = ViewBindings.findChildViewById(rootView, id);
      if (tvNoshow == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new EosNoticeBinding((ConstraintLayout) rootView, closeButton, eosWebview,
          loadingProgress, noshowCheckBox, noshowView, tvNoshow);
    }
    // Converts the numeric ID of the first missing child into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
