/*
 * Gives typed access to the views of a category list layout whose root is a LinearLayout: the
 * list, two total texts, a description text, a progress bar and a toolbar. inflate loads the
 * layout and hands its root to bind. bind resolves each child by id in declaration order and
 * builds the binding only when all are found. The first absent id ends the search and is reported
 * by resource name in a NullPointerException. mainContainer is the root itself, so it is never
 * looked up.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class CategoryListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView categoryList;

  @NonNull
  public final TextView desPrivate;

  /**
   * This aliases the root view. bind fills it by casting rather than searching, so this field and
   * b() return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView totalApp;

  @NonNull
  public final TextView totalTitle;

  private CategoryListBinding(@NonNull LinearLayout rootView, @NonNull ListView categoryList,
      @NonNull TextView desPrivate, @NonNull LinearLayout mainContainer,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull TextView totalApp,
      @NonNull TextView totalTitle) {
    this.rootView = rootView;
    this.categoryList = categoryList;
    this.desPrivate = desPrivate;
    this.mainContainer = mainContainer;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.totalApp = totalApp;
    this.totalTitle = totalTitle;
  }

  @Override
  @NonNull
  public LinearLayout b() {
    return rootView;
  }

  @NonNull
  public static CategoryListBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is switched off in the inflater call, so only the explicit addView below attaches
    // the root. That addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(AppResources.LayoutIds.categoryList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup so that after a break it names the view not found. If
      // categoryList is present but desPrivate is absent, the message names desPrivate even when
      // later views are also absent.
      id = AppResources.ViewIds.categoryList;
      ListView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = AppResources.ViewIds.desPrivate;
      TextView desPrivate = ViewBindings.findChildViewById(rootView, id);
      if (desPrivate == null) {
        break missingId;
      }

      // This is a cast, not a lookup: a root that is not a LinearLayout throws ClassCastException
      // here, before progressBar is searched.
      LinearLayout mainContainer = (LinearLayout) rootView;

      id = AppResources.ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.totalApp;
      TextView totalApp = ViewBindings.findChildViewById(rootView, id);
      if (totalApp == null) {
        break missingId;
      }

      id = AppResources.ViewIds.totalTitle;
      TextView totalTitle = ViewBindings.findChildViewById(rootView, id);
      if (totalTitle == null) {
        break missingId;
      }

      return new CategoryListBinding((LinearLayout) rootView, categoryList, desPrivate,
          mainContainer, progressBar, toolbar, totalApp, totalTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
