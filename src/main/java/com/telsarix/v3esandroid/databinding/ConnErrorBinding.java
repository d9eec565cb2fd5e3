/*
 * View binding for the conn_error layout: after inflating, bind finds the con_err_view, toolbar
 * and web_view views under the LinearLayout root and keeps the first as a nested
 * RetryButtonBinding rather than a raw view. The nested binding is built as soon as con_err_view
 * is found, before the toolbar and web view are looked up. A missing view ends in
 * NullPointerException naming the first absent id.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class ConnErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RetryButtonBinding connErrorView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  private ConnErrorBinding(@NonNull LinearLayout rootView,
      @NonNull RetryButtonBinding conErrView, @NonNull Toolbar toolbar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.connErrorView = conErrView;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is added below when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.conn_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookup order decides the reported id: with con_err_view and web_view both absent, the
      // message names con_err_view.
      id = R.id.con_err_view;
      View conErrView = ViewBindings.findChildViewById(rootView, id);
      if (conErrView == null) {
        break missingId;
      }
      RetryButtonBinding conErrViewBinding = RetryButtonBinding.bind(conErrView);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the inflated root is not a LinearLayout.
      return new ConnErrorBinding((LinearLayout) rootView, conErrViewBinding, toolbar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
