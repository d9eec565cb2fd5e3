/*
 * Holds typed references to the views of the about screen layout, so callers reach them without
 * searching the view tree again. Either inflate overload builds the tree from
 * AppResources.LayoutIds.about and hands its root to bind. bind looks up twenty-four child ids in
 * a fixed order and calls the private constructor only after every lookup has succeeded. A failed
 * lookup ends the bind with a NullPointerException naming the missing id, so no instance is ever
 * built with a null view.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class AboutBinding implements ViewBinding {
  /**
   * The same object bind received, cast to ConstraintLayout; it is kept private and reached
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is non-null once an instance exists, because the constructor's only
   * caller passes values that bind has already null-checked. The fields are final, so a binding
   * points at the same views for its whole life.
   */
  @NonNull
  public final ConstraintLayout allLayout;

  @NonNull
  public final ConstraintLayout deviceAliasLayout;

  @NonNull
  public final ConstraintLayout licenseTermsLayout;

  @NonNull
  public final ConstraintLayout opensourceLicenseLayout;

  @NonNull
  public final ConstraintLayout privacyConsentLayout;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ImageView infoBiIcon;

  @NonNull
  public final ImageView licenseAboutIcon;

  @NonNull
  public final ProgressBar aboutLoadingBar;

  @NonNull
  public final ConstraintLayout userInfoLayout;

  @NonNull
  public final ConstraintLayout versionLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView deviceAliasText;

  @NonNull
  public final TextView editDeviceAliasText;

  @NonNull
  public final TextView engineVersionText;

  @NonNull
  public final TextView licenseTermsText;

  @NonNull
  public final TextView opensourceLicenseText;

  @NonNull
  public final TextView privacyConsentText;

  @NonNull
  public final TextView productVersionText;

  @NonNull
  public final TextView rightReservedText;

  @NonNull
  public final TextView userInfoEmailText;

  @NonNull
  public final TextView userInfoLicenseDateText;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  /**
   * Private, so bind is the only way to get an instance. The arguments are matched by position,
   * and many share a type (eleven ConstraintLayouts, then eleven TextViews), so swapping two in
   * the call from bind would still compile but would wire fields to the wrong views.
   */
  private AboutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout allLayout,
      @NonNull ConstraintLayout deviceAliasLayout, @NonNull ConstraintLayout licenseTermsLayout,
      @NonNull ConstraintLayout opensourceLicenseLayout,
      @NonNull ConstraintLayout privacyConsentLayout, @NonNull ConstraintLayout topLayout,
      @NonNull ImageView infoBiIcon, @NonNull ImageView licenseAboutIcon,
      @NonNull ProgressBar aboutLoadingBar, @NonNull ConstraintLayout userInfoLayout,
      @NonNull ConstraintLayout versionLayout, @NonNull Toolbar toolbar, @NonNull TextView deviceAliasText,
      @NonNull TextView editDeviceAliasText, @NonNull TextView engineVersionText,
      @NonNull TextView licenseTermsText, @NonNull TextView opensourceLicenseText,
      @NonNull TextView privacyConsentText, @NonNull TextView productVersionText,
      @NonNull TextView rightReservedText, @NonNull TextView userInfoEmailText,
      @NonNull TextView userInfoLicenseDateText, @NonNull View firstDivider, @NonNull View secondDivider) {
    this.rootView = rootView;
    this.allLayout = allLayout;
    this.deviceAliasLayout = deviceAliasLayout;
    this.licenseTermsLayout = licenseTermsLayout;
    this.opensourceLicenseLayout = opensourceLicenseLayout;
    this.privacyConsentLayout = privacyConsentLayout;
    this.topLayout = topLayout;
    this.infoBiIcon = infoBiIcon;
    this.licenseAboutIcon = licenseAboutIcon;
    this.aboutLoadingBar = aboutLoadingBar;
    this.userInfoLayout = userInfoLayout;
    this.versionLayout = versionLayout;
    this.toolbar = toolbar;
    this.deviceAliasText = deviceAliasText;
    this.editDeviceAliasText = editDeviceAliasText;
    this.engineVersionText = engineVersionText;
    this.licenseTermsText = licenseTermsText;
    this.opensourceLicenseText = opensourceLicenseText;
    this.privacyConsentText = privacyConsentText;
    this.productVersionText = productVersionText;
    this.rightReservedText = rightReservedText;
    this.userInfoEmailText = userInfoEmailText;
    this.userInfoLicenseDateText = userInfoLicenseDateText;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root and never re-inflates, so repeated calls give the same view that
    // bind received.
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add the returned root to a
    // window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed with attachToRoot false, so it serves only to build layout params for
    // the root; attaching is done separately below.
    View root = inflater.inflate(AppResources.LayoutIds.about, parent, false);
    // A true attachToParent needs a non-null parent, since the parent is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflating and binding are the same two steps whatever the arguments, so both inflate
    // overloads produce a binding the same way.
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id kept for the error.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing: only the first
      // missing one in this sequence reaches the error.
      id = AppResources.ViewIds.allLayout;
      ConstraintLayout allLayout = ViewBindings.findChildViewById(rootView, id);
      if (allLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.deviceAliasLayout;
      ConstraintLayout deviceAliasLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceAliasLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.licenseTermsLayout;
      ConstraintLayout licenseTermsLayout = ViewBindings.findChildViewById(rootView, id);
      if (licenseTermsLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.opensourceLicenseLayout;
      ConstraintLayout opensourceLicenseLayout = ViewBindings.findChildViewById(rootView, id);
      if (opensourceLicenseLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.privacyConsentLayout;
      ConstraintLayout privacyConsentLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyConsentLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.infoBiIcon;
      ImageView infoBiIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoBiIcon == null) {
        break missingId;
      }

      id = AppResources.ViewIds.licenseAboutIcon;
      ImageView licenseAboutIcon = ViewBindings.findChildViewById(rootView, id);
      if (licenseAboutIcon == null) {
        break missingId;
      }

      // Each lookup's result is typed by the local it is assigned to, so a child whose real class
      // doesn't match, such as a non-ProgressBar here, throws ClassCastException instead of
      // reaching the missing-id error.
      id = AppResources.ViewIds.aboutLoadingBar;
      ProgressBar aboutLoadingBar = ViewBindings.findChildViewById(rootView, id);
      if (aboutLoadingBar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.userInfoLayout;
      ConstraintLayout userInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (userInfoLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.versionLayout;
      ConstraintLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      id = AppResources.ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = AppResources.ViewIds.deviceAliasText;
      TextView deviceAliasText = ViewBindings.findChildViewById(rootView, id);
      if (deviceAliasText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.editDeviceAliasText;
      TextView editDeviceAliasText = ViewBindings.findChildViewById(rootView, id);
      if (editDeviceAliasText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.engineVersionText;
      TextView engineVersionText = ViewBindings.findChildViewById(rootView, id);
      if (engineVersionText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.licenseTermsText;
      TextView licenseTermsText = ViewBindings.findChildViewById(rootView, id);
      if (licenseTermsText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.opensourceLicenseText;
      TextView opensourceLicenseText = ViewBindings.findChildViewById(rootView, id);
      if (opensourceLicenseText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.privacyConsentText;
      TextView privacyConsentText = ViewBindings.findChildViewById(rootView, id);
      if (privacyConsentText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.productVersionText;
      TextView productVersionText = ViewBindings.findChildViewById(rootView, id);
      if (productVersionText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.rightReservedText;
      TextView rightReservedText = ViewBindings.findChildViewById(rootView, id);
      if (rightReservedText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.userInfoEmailText;
      TextView userInfoEmailText = ViewBindings.findChildViewById(rootView, id);
      if (userInfoEmailText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.userInfoLicenseDateText;
      TextView userInfoLicenseDateText = ViewBindings.findChildViewById(rootView, id);
      if (userInfoLicenseDateText == null) {
        break missingId;
      }

      id = AppResources.ViewIds.firstDivider;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = AppResources.ViewIds.secondDivider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups returned a view. The root cast throws
      // ClassCastException if the inflated root isn't a ConstraintLayout, even though every child
      // was found.
      return new AboutBinding((ConstraintLayout) rootView, allLayout, deviceAliasLayout,
          licenseTermsLayout, opensourceLicenseLayout, privacyConsentLayout, topLayout, infoBiIcon,
          licenseAboutIcon, aboutLoadingBar, userInfoLayout, versionLayout, toolbar,
          deviceAliasText, editDeviceAliasText, engineVersionText, licenseTermsText,
          opensourceLicenseText, privacyConsentText, productVersionText, rightReservedText,
          userInfoEmailText, userInfoLicenseDateText, firstDivider, secondDivider);
    }
    // Reached only through a break, so id still holds the one lookup that failed. Example: with
    // allLayout present but deviceAliasLayout absent, the loop breaks at the second check and
    // getResourceName turns that id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means a caller never receives a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
