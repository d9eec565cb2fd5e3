/*
 * Binds the patch_progress layout: a RelativeLayout root with a LinearLayout, two TextViews, a
 * Toolbar and a plain View, each found by id. inflate inflates without attaching, optionally adds
 * the root to parent, and defers to bind. bind checks the five lookups in a fixed order inside a
 * labeled block; the first null leaves the block and reports that view's id, while success returns
 * a binding whose fields are all non-null.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class PatchProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final RelativeLayout aboutMainLayout;

  @NonNull
  public final TextView patchNameText;

  @NonNull
  public final TextView patchProgressText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View premiumInfoLineTop;

  private PatchProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout filednprogress, @NonNull RelativeLayout layoutAboutMain,
      @NonNull TextView patchpname, @NonNull TextView patchprogresstxt, @NonNull Toolbar toolbar,
      @NonNull View viewPremiumInfoLineTop) {
    this.rootView = rootView;
    this.progressLayout = filednprogress;
    this.aboutMainLayout = layoutAboutMain;
    this.patchNameText = patchpname;
    this.patchProgressText = patchprogresstxt;
    this.toolbar = toolbar;
    this.premiumInfoLineTop = viewPremiumInfoLineTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatchProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatchProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutIds.patch_progress, parent, false);
    // attachToParent true needs a non-null parent; the root is added here, after inflating with
    // false, keeping the layout params parent produced.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatchProgressBinding bind(@NonNull View rootView) {
    // id always holds the most recently looked-up id, so after a break it names the first missing
    // view; e.g. if filednprogress and patchpname resolve but patchprogresstxt does not, the
    // message names patchprogresstxt.
    int id;
    // A missing view breaks out with its id for the exception below.
    missingId: {
      id = AppResources.ViewIds.filednprogress;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // No lookup is needed here: the root doubles as this field, and the cast requires the
      // inflated root to be a RelativeLayout.
      RelativeLayout aboutMainLayout = (RelativeLayout) rootView;

      id = AppResources.ViewIds.patchpname;
      TextView patchNameText = ViewBindings.findChildViewById(rootView, id);
      if (patchNameText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.patchprogresstxt;
      TextView patchProgressText = ViewBindings.findChildViewById(rootView, id);
      if (patchProgressText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.viewPremiumInfoLineTop;
      View premiumInfoLineTop = ViewBindings.findChildViewById(rootView, id);
      if (premiumInfoLineTop == null) {
        break missingId;
      }

      return new PatchProgressBinding((RelativeLayout) rootView, progressLayout, aboutMainLayout,
          patchNameText, patchProgressText, toolbar, premiumInfoLineTop);
    }
    // Reached only through a break, since the block's sole normal exit is the return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
