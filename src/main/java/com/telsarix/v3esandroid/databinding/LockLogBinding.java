/*
 * Wraps the lock_log layout, a ConstraintLayout root whose five children include a ShimmerTextView
 * and a RecyclerView. inflate builds the tree and passes its root to bind. bind fills the holder
 * only after finding all five children by ID and throws on the first one that is absent.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;
import com.romainpiel.shimmer.ShimmerTextView;

public final class LockLogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View atLockSlide;

  @NonNull
  public final ShimmerTextView atLockSlideText;

  @NonNull
  public final ImageView imageBi;

  @NonNull
  public final RecyclerView listAtLockLog;

  @NonNull
  public final TextView textTitle;

  private LockLogBinding(@NonNull ConstraintLayout rootView, @NonNull View atLockSlide,
      @NonNull ShimmerTextView atLockSlideText, @NonNull ImageView imageBi,
      @NonNull RecyclerView listAtLockLog, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.atLockSlide = atLockSlide;
    this.atLockSlideText = atLockSlideText;
    this.imageBi = imageBi;
    this.listAtLockLog = listAtLockLog;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Never attaches during inflation, so the returned view is the layout root, which is what bind
    // casts to ConstraintLayout.
    View root = inflater.inflate(AppResources.LayoutIds.lock_log, parent, false);
    // Attaching by hand requires parent to be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockLogBinding bind(@NonNull View rootView) {
    int id;
    // The ID is recorded before each search so the code after this block knows which view was
    // missing. The search order is at_lock_slide, at_lock_slide_text, image_bi, list_at_lock_log,
    // text_title.
    missingId: {
      id = AppResources.ViewIds.at_lock_slide;
      // Declared as a plain View, so whatever view class carries this ID is accepted.
      View atLockSlide = ViewBindings.findChildViewById(rootView, id);
      if (atLockSlide == null) {
        break missingId;
      }

      id = AppResources.ViewIds.at_lock_slide_text;
      ShimmerTextView atLockSlideText = ViewBindings.findChildViewById(rootView, id);
      if (atLockSlideText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.image_bi;
      ImageView imageBi = ViewBindings.findChildViewById(rootView, id);
      if (imageBi == null) {
        break missingId;
      }

      id = AppResources.ViewIds.list_at_lock_log;
      RecyclerView listAtLockLog = ViewBindings.findChildViewById(rootView, id);
      if (listAtLockLog == null) {
        break missingId;
      }

      id = AppResources.ViewIds.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new LockLogBinding((ConstraintLayout) rootView, atLockSlide, atLockSlideText, imageBi,
          listAtLockLog, textTitle);
    }
    // getResourceName turns the numeric ID into its name, which makes the error message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
