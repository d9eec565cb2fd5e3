/*
 * View binding for the eula_page layout: bind finds a ProgressBar at eulaloading, a WebView at
 * eulapage, a Toolbar and the view01 View under the ConstraintLayout root and keeps them with the
 * root. inflate optionally attaches the root to a parent before binding. A missing view raises
 * NullPointerException naming the first absent id.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class EulaPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View separatorView;

  /**
   * Parameters use the id names and are stored as progressBar, webView, toolbar and separatorView.
   */
  private EulaPageBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar eulaloading,
      @NonNull WebView eulapage, @NonNull Toolbar toolbar, @NonNull View view01) {
    this.rootView = rootView;
    this.progressBar = eulaloading;
    this.webView = eulapage;
    this.toolbar = toolbar;
    this.separatorView = view01;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EulaPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EulaPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only lends layout params; with attachToParent true the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.eula_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EulaPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookup order fixes the reported id: with eulapage and view01 both missing, the message
      // names eulapage.
      id = R.id.eulaloading;
      ProgressBar eulaLoading = ViewBindings.findChildViewById(rootView, id);
      if (eulaLoading == null) {
        break missingId;
      }

      id = R.id.eulapage;
      // A view of another class under eulapage fails the WebView cast at this assignment.
      WebView eulaPage = ViewBindings.findChildViewById(rootView, id);
      if (eulaPage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view01;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      // The last parameter is a plain View, so passing any of the other three views there would
      // still compile.
      return new EulaPageBinding((ConstraintLayout) rootView, eulaLoading, eulaPage, toolbar,
          separatorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
