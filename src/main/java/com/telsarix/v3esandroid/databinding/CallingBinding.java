/*
 * Gives typed access to the views of the calling layout. Both inflate methods end in bind, and
 * bind can also take a root that was inflated elsewhere. bind finds six child views by ID in a
 * fixed order and builds the holder only if all of them are present. Otherwise it throws an
 * exception naming the first ID it could not find.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;
import com.skyfishjy.library.RippleBackground;

public final class CallingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button atCallingAccept;

  @NonNull
  public final TextView atCallingAcceptText;

  @NonNull
  public final TextView atCallingText;

  @NonNull
  public final RippleBackground backgroundAtArarm;

  @NonNull
  public final ImageView imageAtCalling;

  @NonNull
  public final ImageView imageBi;

  private CallingBinding(@NonNull ConstraintLayout rootView, @NonNull Button atCallingAccept,
      @NonNull TextView atCallingAcceptText, @NonNull TextView atCallingText,
      @NonNull RippleBackground backgroundAtArarm, @NonNull ImageView imageAtCalling,
      @NonNull ImageView imageBi) {
    this.rootView = rootView;
    this.atCallingAccept = atCallingAccept;
    this.atCallingAcceptText = atCallingAcceptText;
    this.atCallingText = atCallingText;
    this.backgroundAtArarm = backgroundAtArarm;
    this.imageAtCalling = imageAtCalling;
    this.imageBi = imageBi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from any container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching. With true it would return the parent
    // instead of the layout root, and bind needs the root. If attachToParent is true while parent
    // is null, the call fails at addView.
    View root = inflater.inflate(AppResources.LayoutIds.calling, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it holding the missing view's ID. For
    // example, if at_calling_accept is found but at_calling_accept_text is not, id is
    // at_calling_accept_text and the later lookups never run.
    missingId: {
      id = AppResources.ViewIds.at_calling_accept;
      Button atCallingAccept = ViewBindings.findChildViewById(rootView, id);
      if (atCallingAccept == null) {
        break missingId;
      }

      id = AppResources.ViewIds.at_calling_accept_text;
      TextView atCallingAcceptText = ViewBindings.findChildViewById(rootView, id);
      if (atCallingAcceptText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.at_calling_text;
      TextView atCallingText = ViewBindings.findChildViewById(rootView, id);
      if (atCallingText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.background_at_ararm;
      RippleBackground backgroundAtArarm = ViewBindings.findChildViewById(rootView, id);
      if (backgroundAtArarm == null) {
        break missingId;
      }

      id = AppResources.ViewIds.image_at_calling;
      ImageView imageAtCalling = ViewBindings.findChildViewById(rootView, id);
      if (imageAtCalling == null) {
        break missingId;
      }

      id = AppResources.ViewIds.image_bi;
      ImageView imageBi = ViewBindings.findChildViewById(rootView, id);
      if (imageBi == null) {
        break missingId;
      }

      // Reached only after all six views were found; a root that is not a ConstraintLayout fails
      // this cast with ClassCastException.
      return new CallingBinding((ConstraintLayout) rootView, atCallingAccept, atCallingAcceptText,
          atCallingText, backgroundAtArarm, imageAtCalling, imageBi);
    }
    // The numeric ID is turned into its resource name for the message, so the error names the
    // first view that was missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
