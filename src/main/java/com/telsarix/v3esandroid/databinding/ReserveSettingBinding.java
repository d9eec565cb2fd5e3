/*
 * Gives typed access to every identified view in the layout AppResources.LayoutIds.reserveSetting,
 * whose root must be a ConstraintLayout. inflate creates the view tree and hands its root to bind.
 * bind looks up each child by id in one fixed order, stops at the first one missing, and reports
 * that id in a NullPointerException. Only when every lookup succeeds does it call the private
 * constructor, which stores each reference in a final public field. Callers then reach the widgets
 * through those fields and the root through getRoot.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

/**
 * Holds 29 public view fields plus the private root. All are set once by the constructor and never
 * reassigned.
 */
public final class ReserveSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every field here, this is non-null once bind returns, because bind throws rather than
   * constructing with a missing view.
   */
  @NonNull
  public final CheckBox cbUseReserve;

  /**
   * The six ConstraintLayout fields are containers found under the root. They are distinct from
   * rootView, which is the root itself and is kept private behind getRoot.
   */
  @NonNull
  public final ConstraintLayout clReserveAll;

  @NonNull
  public final ConstraintLayout clReserveTerm;

  @NonNull
  public final ConstraintLayout clReserveTime;

  @NonNull
  public final ConstraintLayout clReserveTop;

  @NonNull
  public final ConstraintLayout clReserveWeekend;

  @NonNull
  public final ConstraintLayout clSelectWeekend;

  @NonNull
  public final ImageView ivArrowRight;

  @NonNull
  public final LinearLayout llReserveTerm;

  /**
   * The three ToggleButton fields are looked up independently; nothing in this class links their
   * checked states.
   */
  @NonNull
  public final ToggleButton tbReserveTermAllday;

  @NonNull
  public final ToggleButton tbReserveTermMonth;

  @NonNull
  public final ToggleButton tbReserveTermWeekend;

  @NonNull
  public final TextView textOffDesc;

  /**
   * This is the androidx.appcompat Toolbar. A layout that puts the platform android.widget.Toolbar
   * under this id makes bind throw ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TimePicker tpSetRsvTime;

  @NonNull
  public final TextView tvReserveTerm;

  @NonNull
  public final TextView tvReserveTimeDay;

  @NonNull
  public final TextView tvTimeTitle;

  @NonNull
  public final TextView tvUseDesc;

  @NonNull
  public final TextView tvUseReserve;

  @NonNull
  public final TextView tvWeekendDesc;

  @NonNull
  public final TextView tvWeekendTitle;

  /**
   * view01 to view06 are typed only as View, so bind accepts any view class under those ids.
   */
  @NonNull
  public final View view01;

  @NonNull
  public final View view02;

  @NonNull
  public final View view03;

  @NonNull
  public final View view04;

  @NonNull
  public final View view05;

  @NonNull
  public final View view06;

  /**
   * The NumberPicker type is enforced in bind, at the assignment from findChildViewById.
   */
  @NonNull
  public final NumberPicker wvDay;

  /**
   * The parameter order must match the argument list in bind exactly. Six ConstraintLayout, three
   * ToggleButton, eight TextView and six View parameters sit next to others of the same type, so a
   * swap still compiles but wires the wrong view to a field.
   */
  private ReserveSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbUseReserve, @NonNull ConstraintLayout clReserveAll,
      @NonNull ConstraintLayout clReserveTerm, @NonNull ConstraintLayout clReserveTime,
      @NonNull ConstraintLayout clReserveTop, @NonNull ConstraintLayout clReserveWeekend,
      @NonNull ConstraintLayout clSelectWeekend, @NonNull ImageView ivArrowRight,
      @NonNull LinearLayout llReserveTerm, @NonNull ToggleButton tbReserveTermAllday,
      @NonNull ToggleButton tbReserveTermMonth, @NonNull ToggleButton tbReserveTermWeekend,
      @NonNull TextView textOffDesc, @NonNull Toolbar toolbar, @NonNull TimePicker tpSetRsvTime,
      @NonNull TextView tvReserveTerm, @NonNull TextView tvReserveTimeDay,
      @NonNull TextView tvTimeTitle, @NonNull TextView tvUseDesc, @NonNull TextView tvUseReserve,
      @NonNull TextView tvWeekendDesc, @NonNull TextView tvWeekendTitle, @NonNull View view01,
      @NonNull View view02, @NonNull View view03, @NonNull View view04, @NonNull View view05,
      @NonNull View view06, @NonNull NumberPicker wvDay) {
    this.rootView = rootView;
    this.cbUseReserve = cbUseReserve;
    this.clReserveAll = clReserveAll;
    this.clReserveTerm = clReserveTerm;
    this.clReserveTime = clReserveTime;
    this.clReserveTop = clReserveTop;
    this.clReserveWeekend = clReserveWeekend;
    this.clSelectWeekend = clSelectWeekend;
    this.ivArrowRight = ivArrowRight;
    this.llReserveTerm = llReserveTerm;
    this.tbReserveTermAllday = tbReserveTermAllday;
    this.tbReserveTermMonth = tbReserveTermMonth;
    this.tbReserveTermWeekend = tbReserveTermWeekend;
    this.textOffDesc = textOffDesc;
    this.toolbar = toolbar;
    this.tpSetRsvTime = tpSetRsvTime;
    this.tvReserveTerm = tvReserveTerm;
    this.tvReserveTimeDay = tvReserveTimeDay;
    this.tvTimeTitle = tvTimeTitle;
    this.tvUseDesc = tvUseDesc;
    this.tvUseReserve = tvUseReserve;
    this.tvWeekendDesc = tvWeekendDesc;
    this.tvWeekendTitle = tvWeekendTitle;
    this.view01 = view01;
    this.view02 = view02;
    this.view03 = view03;
    this.view04 = view04;
    this.view05 = view05;
    this.view06 = view06;
    this.wvDay = wvDay;
  }

  /**
   * Returns the view bind received, which is the outermost view of the layout and none of the cl
   * fields.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. With no parent, the inflater turns none of the root's layout
   * attributes into layout params, and nothing is attached.
   */
  @NonNull
  public static ReserveSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReserveSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attachToParent is true. With true, inflate would return parent
    // instead of the layout's own root, and bind needs that root to find the children.
    View root = inflater.inflate(AppResources.LayoutIds.reserveSetting, parent, false);
    // Reaching addView with a null parent throws, so true must come with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated tree, not only one made by inflate, as long as its root is a
   * ConstraintLayout holding all 29 ids below it.
   */
  @NonNull
  public static ReserveSettingBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the exit code after it can read the id that was being
    // looked up when the break happened.
    int id;
    // Every failed lookup breaks to the same exit, so only the first missing view in lookup order
    // is reported. If tvUseDesc and wvDay are both absent, the exception names tvUseDesc's id,
    // because tvUseDesc is checked 19th and wvDay 29th.
    missingId: {
      // findChildViewById searches the views below rootView and returns null when rootView is not
      // a ViewGroup. A non-group root therefore fails right here, with the cbUseReserve id, before
      // the ConstraintLayout cast is ever reached.
      id = AppResources.ViewIds.cbUseReserve;
      // Each assignment casts the generic result to the declared type. A view of the wrong class
      // under an id throws ClassCastException here instead of taking the missing-id path.
      CheckBox cbUseReserve = ViewBindings.findChildViewById(rootView, id);
      if (cbUseReserve == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.clReserveAll;
      ConstraintLayout clReserveAll = ViewBindings.findChildViewById(rootView, id);
      if (clReserveAll == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.clReserveTerm;
      ConstraintLayout clReserveTerm = ViewBindings.findChildViewById(rootView, id);
      if (clReserveTerm == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.clReserveTime;
      ConstraintLayout clReserveTime = ViewBindings.findChildViewById(rootView, id);
      if (clReserveTime == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.clReserveTop;
      ConstraintLayout clReserveTop = ViewBindings.findChildViewById(rootView, id);
      if (clReserveTop == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.clReserveWeekend;
      ConstraintLayout clReserveWeekend = ViewBindings.findChildViewById(rootView, id);
      if (clReserveWeekend == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.clSelectWeekend;
      ConstraintLayout clSelectWeekend = ViewBindings.findChildViewById(rootView, id);
      if (clSelectWeekend == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.ivArrowRight;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.llReserveTerm;
      LinearLayout llReserveTerm = ViewBindings.findChildViewById(rootView, id);
      if (llReserveTerm == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tbReserveTermAllday;
      ToggleButton tbReserveTermAllday = ViewBindings.findChildViewById(rootView, id);
      if (tbReserveTermAllday == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tbReserveTermMonth;
      ToggleButton tbReserveTermMonth = ViewBindings.findChildViewById(rootView, id);
      if (tbReserveTermMonth == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tbReserveTermWeekend;
      ToggleButton tbReserveTermWeekend = ViewBindings.findChildViewById(rootView, id);
      if (tbReserveTermWeekend == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.textOffDesc;
      TextView textOffDesc = ViewBindings.findChildViewById(rootView, id);
      if (textOffDesc == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.toolbar;
      // The narrowing cast at this assignment is where a platform Toolbar under this id would be
      // rejected.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tpSetRsvTime;
      // A view found under this id that is not a TimePicker stops bind here with
      // ClassCastException, before the remaining lookups run.
      TimePicker tpSetRsvTime = ViewBindings.findChildViewById(rootView, id);
      if (tpSetRsvTime == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tvReserveTerm;
      TextView tvReserveTerm = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveTerm == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tvReserveTimeDay;
      TextView tvReserveTimeDay = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveTimeDay == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tvTimeTitle;
      TextView tvTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeTitle == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tvUseDesc;
      TextView tvUseDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvUseDesc == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tvUseReserve;
      TextView tvUseReserve = ViewBindings.findChildViewById(rootView, id);
      if (tvUseReserve == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tvWeekendDesc;
      TextView tvWeekendDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekendDesc == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.tvWeekendTitle;
      TextView tvWeekendTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekendTitle == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.view01;
      // The view01 to view06 lookups only test for presence, because a View target needs no
      // narrowing cast that could fail.
      View view01 = ViewBindings.findChildViewById(rootView, id);
      if (view01 == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.view02;
      View view02 = ViewBindings.findChildViewById(rootView, id);
      if (view02 == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.view03;
      View view03 = ViewBindings.findChildViewById(rootView, id);
      if (view03 == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.view04;
      View view04 = ViewBindings.findChildViewById(rootView, id);
      if (view04 == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.view05;
      View view05 = ViewBindings.findChildViewById(rootView, id);
      if (view05 == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.view06;
      View view06 = ViewBindings.findChildViewById(rootView, id);
      if (view06 == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.wvDay;
      // wvDay is the last lookup, so once it passes every field argument below is non-null.
      NumberPicker wvDay = ViewBindings.findChildViewById(rootView, id);
      if (wvDay == null) {
        break missingId;
      }

      // The ConstraintLayout cast of rootView runs only after all 29 lookups succeed. A root of
      // the wrong class is therefore reported as ClassCastException only when every child is
      // present.
      return new ReserveSettingBinding((ConstraintLayout) rootView, cbUseReserve, clReserveAll,
          clReserveTerm, clReserveTime, clReserveTop, clReserveWeekend, clSelectWeekend,
          ivArrowRight, llReserveTerm, tbReserveTermAllday, tbReserveTermMonth,
          tbReserveTermWeekend, textOffDesc, toolbar, tpSetRsvTime, tvReserveTerm,
          tvReserveTimeDay, tvTimeTitle, tvUseDesc, tvUseReserve, tvWeekendDesc, tvWeekendTitle,
          view01, view02, view03, view04, view05, view06, wvDay);
    }
    // id still holds the value set just before the failed lookup, so the name printed is that of
    // the first absent view. The NullPointerException keeps bind's @NonNull promise, since bind
    // never returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
