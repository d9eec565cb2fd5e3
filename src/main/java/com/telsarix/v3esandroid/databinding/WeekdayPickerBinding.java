/*
 * Gives typed access to a ConstraintLayout holding two Buttons, a title TextView, a plain View and
 * seven included rows, each wrapped in its own CheckBoxItemBinding. inflate creates the tree from
 * AppResources.LayoutIds.weekdayPicker and passes it to bind. bind finds each child in a fixed
 * order. For each row it runs CheckBoxItemBinding.bind on the found view right away, so the outer
 * binding exists only if every nested binding also succeeded. The object keeps the nested
 * bindings, not the raw row views.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3esandroid.AppResources;

public final class WeekdayPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRight;

  /**
   * The seven layout fields are nested bindings. Each row's box is reached as, for example,
   * layoutMon.checkBox, and the row's own root through its getRoot.
   */
  @NonNull
  public final CheckBoxItemBinding layoutFri;

  @NonNull
  public final CheckBoxItemBinding layoutMon;

  @NonNull
  public final CheckBoxItemBinding layoutSat;

  @NonNull
  public final CheckBoxItemBinding layoutSun;

  @NonNull
  public final CheckBoxItemBinding layoutThu;

  @NonNull
  public final CheckBoxItemBinding layoutTue;

  @NonNull
  public final CheckBoxItemBinding layoutWed;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final View viewLineTop;

  /**
   * The seven CheckBoxItemBinding parameters share one type. Passing them in a different order
   * than bind does still compiles, but leaves a field holding another row's binding.
   */
  private WeekdayPickerBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnLeft,
      @NonNull Button btnRight, @NonNull CheckBoxItemBinding layoutFri,
      @NonNull CheckBoxItemBinding layoutMon, @NonNull CheckBoxItemBinding layoutSat,
      @NonNull CheckBoxItemBinding layoutSun, @NonNull CheckBoxItemBinding layoutThu,
      @NonNull CheckBoxItemBinding layoutTue, @NonNull CheckBoxItemBinding layoutWed,
      @NonNull TextView textTitle, @NonNull View viewLineTop) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.layoutFri = layoutFri;
    this.layoutMon = layoutMon;
    this.layoutSat = layoutSat;
    this.layoutSun = layoutSun;
    this.layoutThu = layoutThu;
    this.layoutTue = layoutTue;
    this.layoutWed = layoutWed;
    this.textTitle = textTitle;
    this.viewLineTop = viewLineTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeekdayPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; the add below does, so true requires a non-null parent.
   */
  @NonNull
  public static WeekdayPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes inflate return the layout's own root, which bind needs. With true it would
    // return parent.
    View root = inflater.inflate(AppResources.LayoutIds.weekdayPicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeekdayPickerBinding bind(@NonNull View rootView) {
    int id;
    // Outer lookups run btnLeft, btnRight, layoutFri, layoutMon, layoutSat, layoutSun, layoutThu,
    // layoutTue, layoutWed, textTitle, viewLineTop. The first one missing decides the id in the
    // message.
    missingId: {
      id = AppResources.ViewIds.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.layoutFri;
      // Found as a plain View because the checks on its shape are left to
      // CheckBoxItemBinding.bind, which needs a ConstraintLayout with a checkBox child.
      View layoutFri = ViewBindings.findChildViewById(rootView, id);
      if (layoutFri == null) {
        break missingId;
      }
      // A failure inside this nested bind leaves the method at once, skipping the missingId exit.
      // The message then names the inner checkBox id, not layoutFri, and does not say which of the
      // seven rows lacked it. A row root that is not a ConstraintLayout throws ClassCastException
      // instead.
      CheckBoxItemBinding binding_layoutFri = CheckBoxItemBinding.bind(layoutFri);

      id = com.telsarix.v3esandroid.AppResources.ViewIds.layoutMon;
      View layoutMon = ViewBindings.findChildViewById(rootView, id);
      if (layoutMon == null) {
        break missingId;
      }
      // The nested lookup searches only under this row's view. Each row's checkBox therefore
      // resolves to that row's own box, even though all seven rows look up the same inner id.
      CheckBoxItemBinding binding_layoutMon = CheckBoxItemBinding.bind(layoutMon);

      id = com.telsarix.v3esandroid.AppResources.ViewIds.layoutSat;
      View layoutSat = ViewBindings.findChildViewById(rootView, id);
      if (layoutSat == null) {
        break missingId;
      }
      CheckBoxItemBinding binding_layoutSat = CheckBoxItemBinding.bind(layoutSat);

      id = com.telsarix.v3esandroid.AppResources.ViewIds.layoutSun;
      View layoutSun = ViewBindings.findChildViewById(rootView, id);
      if (layoutSun == null) {
        break missingId;
      }
      CheckBoxItemBinding binding_layoutSun = CheckBoxItemBinding.bind(layoutSun);

      id = com.telsarix.v3esandroid.AppResources.ViewIds.layoutThu;
      View layoutThu = ViewBindings.findChildViewById(rootView, id);
      if (layoutThu == null) {
        break missingId;
      }
      CheckBoxItemBinding binding_layoutThu = CheckBoxItemBinding.bind(layoutThu);

      id = com.telsarix.v3esandroid.AppResources.ViewIds.layoutTue;
      View layoutTue = ViewBindings.findChildViewById(rootView, id);
      if (layoutTue == null) {
        break missingId;
      }
      CheckBoxItemBinding binding_layoutTue = CheckBoxItemBinding.bind(layoutTue);

      id = com.telsarix.v3esandroid.AppResources.ViewIds.layoutWed;
      View layoutWed = ViewBindings.findChildViewById(rootView, id);
      if (layoutWed == null) {
        break missingId;
      }
      CheckBoxItemBinding binding_layoutWed = CheckBoxItemBinding.bind(layoutWed);

      // textTitle is checked only after all seven rows are bound, so a malformed row is reported
      // ahead of a missing title.
      id = com.telsarix.v3esandroid.AppResources.ViewIds.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = com.telsarix.v3esandroid.AppResources.ViewIds.viewLineTop;
      View viewLineTop = ViewBindings.findChildViewById(rootView, id);
      if (viewLineTop == null) {
        break missingId;
      }

      // The cast of rootView runs last. It throws ClassCastException if the root is not a
      // ConstraintLayout, even when every child was found.
      return new WeekdayPickerBinding((ConstraintLayout) rootView, btnLeft, btnRight,
          binding_layoutFri, binding_layoutMon, binding_layoutSat, binding_layoutSun,
          binding_layoutThu, binding_layoutTue, binding_layoutWed, textTitle, viewLineTop);
    }
    // id holds an outer id here. Failures inside the nested row bindings throw their own exception
    // and never reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
