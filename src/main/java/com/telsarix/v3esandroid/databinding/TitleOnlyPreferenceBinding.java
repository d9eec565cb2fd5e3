/*
 * Binds the title-only preference layout: a LinearLayout root with one required child found by the
 * framework id android.R.id.title. inflate creates the tree and passes the new root to bind. bind
 * builds the binding only if the title is found beneath the root, and otherwise throws a
 * NullPointerException naming that id.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * View Binding for com.telsarix.v3esandroid.AppResources.LayoutIds.titleOnlyPreference.
 */
public final class TitleOnlyPreferenceBinding implements ViewBinding {
  /**
   * This is the view passed to bind, and getRoot returns the same reference.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView title;

  private TitleOnlyPreferenceBinding(@NonNull LinearLayout rootView, @NonNull TextView title) {
    this.root = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TitleOnlyPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleOnlyPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root and not parent, which bind would
    // otherwise search and cast.
    View root = inflater.inflate(AppResources.LayoutIds.titleOnlyPreference, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleOnlyPreferenceBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The lookup covers only the root's descendants. A root that is not a ViewGroup therefore
      // yields null, and android.R.id.title is reported.
      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after the title is found, and it throws
      // ClassCastException for any other root type.
      return new TitleOnlyPreferenceBinding((LinearLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
