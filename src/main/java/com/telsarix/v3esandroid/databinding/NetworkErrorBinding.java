/*
 * Binds the network_error layout. inflate builds the view tree, and bind finds a button, an image
 * view and a text view under the LinearLayout root, then hands them to the private constructor.
 * Each lookup must succeed before the next one runs. The first missing view ends binding with a
 * NullPointerException naming its ID, so callers never get a partly filled binding.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.R;

public final class NetworkErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNetworkError;

  @NonNull
  public final ImageView imageNetworkError;

  @NonNull
  public final TextView textNetworkErrorDes01;

  private NetworkErrorBinding(@NonNull LinearLayout rootView, @NonNull Button btnNetworkError,
      @NonNull ImageView imageNetworkError, @NonNull TextView textNetworkErrorDes01) {
    this.rootView = rootView;
    this.btnNetworkError = btnNetworkError;
    this.imageNetworkError = imageNetworkError;
    this.textNetworkErrorDes01 = textNetworkErrorDes01;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView throws, so a parent is required
    // whenever attaching is requested.
    View root = inflater.inflate(R.layout.network_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkErrorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, on failure, the code after the block knows
      // which view was absent.
      id = R.id.btn_network_error;
      Button btnNetworkError = ViewBindings.findChildViewById(rootView, id);
      if (btnNetworkError == null) {
        break missingId;
      }

      id = R.id.image_network_error;
      ImageView imageNetworkError = ViewBindings.findChildViewById(rootView, id);
      if (imageNetworkError == null) {
        break missingId;
      }

      id = R.id.text_network_error_des01;
      TextView textNetworkErrorDes01 = ViewBindings.findChildViewById(rootView, id);
      if (textNetworkErrorDes01 == null) {
        break missingId;
      }

      return new NetworkErrorBinding((LinearLayout) rootView, btnNetworkError, imageNetworkError,
          textNetworkErrorDes01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
