/*
 * Wraps the guide_item layout, whose root is a ConstraintLayout, with typed fields for its check
 * icon, inner guide layout and text. inflate hands the inflated root to bind, which finds the
 * three children by id in order. bind throws a NullPointerException naming the first one that is
 * absent. The root itself is exposed twice, through getRoot and as rootContainer, and both refer
 * to the same object.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class GuideItemBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final ImageView checkIcon;

  @androidx.annotation.NonNull
  public final ConstraintLayout guideLayout;

  @androidx.annotation.NonNull
  public final TextView guideText;

  @androidx.annotation.NonNull
  public final ConstraintLayout rootContainer;

  private GuideItemBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull ImageView checkIcon,
      @androidx.annotation.NonNull ConstraintLayout guideLayout,
      @androidx.annotation.NonNull TextView guideText,
      @androidx.annotation.NonNull ConstraintLayout rootContainer) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.guideLayout = guideLayout;
    this.guideText = guideText;
    this.rootContainer = rootContainer;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static GuideItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static GuideItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root; the parent, if given, only shapes its
    // layout params. addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.guide_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static GuideItemBinding bind(@androidx.annotation.NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // id is set before every lookup so that a break leaves it on the missing view. For example, a
    // layout without guide_text reaches the throw with id equal to R.id.guide_text.
    missingId: {
      id = R.id.check_icon;
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.guide_layout;
      ConstraintLayout guideLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.guide_text;
      TextView guideText = ViewBindings.findChildViewById(rootView, id);
      if (guideText == null) {
        break missingId;
      }

      // Needs no lookup and cannot miss. It is just the root cast, which throws ClassCastException
      // if the root is not a ConstraintLayout.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      return new GuideItemBinding((ConstraintLayout) rootView, checkIcon, guideLayout, guideText,
          rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
