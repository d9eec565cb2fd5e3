/*
 * Binds the reserved-scan settings screen's views to typed fields: the enable checkbox, section
 * layouts, period toggle buttons, time picker, day picker, toolbar, labels and six plain views.
 * inflate inflates the layout and hands the root to bind. bind looks up all twenty-nine children
 * by id in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names it. Every field is final and set once in the constructor, so a
 * binding either holds all views or is never created. The root must be a ConstraintLayout.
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
 * 예약 검사 설정 레이아웃
 */
public final class ReserveScanSettingsBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout, returned by getRoot; this is the view to attach to a
   * parent or set as screen content.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * 예약 사용 체크박스
   */
  @NonNull
  public final CheckBox useReserveCheckBox;

  /**
   * 예약 전체 레이아웃
   */
  @NonNull
  public final ConstraintLayout clReserveAll;

  /**
   * 예약 기간 레이아웃
   */
  @NonNull
  public final ConstraintLayout clReserveTerm;

  /**
   * 예약 시간 레이아웃
   */
  @NonNull
  public final ConstraintLayout clReserveTime;

  /**
   * 예약 상단 레이아웃
   */
  @NonNull
  public final ConstraintLayout clReserveTop;

  /**
   * 예약 요일 레이아웃
   */
  @NonNull
  public final ConstraintLayout clReserveWeekend;

  /**
   * 요일 선택 레이아웃
   */
  @NonNull
  public final ConstraintLayout clSelectWeekend;

  /**
   * 오른쪽 화살표 아이콘
   */
  @NonNull
  public final ImageView ivArrowRight;

  /**
   * 예약 기간 버튼 레이아웃
   */
  @NonNull
  public final LinearLayout llReserveTerm;

  /**
   * 매일 선택 버튼
   */
  @NonNull
  public final ToggleButton tbReserveTermAllday;

  /**
   * 매월 선택 버튼
   */
  @NonNull
  public final ToggleButton tbReserveTermMonth;

  /**
   * 주말 선택 버튼
   */
  @NonNull
  public final ToggleButton tbReserveTermWeekend;

  /**
   * 예약 사용 여부 설명 텍스트
   */
  @NonNull
  public final TextView textOffDesc;

  /**
   * 툴바
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * 시간 선택 피커
   */
  @NonNull
  public final TimePicker tpSetRsvTime;

  /**
   * 예약 기간 레이블 텍스트
   */
  @NonNull
  public final TextView tvReserveTerm;

  /**
   * 예약 시간 요일 레이블 텍스트
   */
  @NonNull
  public final TextView tvReserveTimeDay;

  /**
   * 시간 설정 제목 텍스트
   */
  @NonNull
  public final TextView tvTimeTitle;

  /**
   * 사용 설명 텍스트
   */
  @NonNull
  public final TextView tvUseDesc;

  /**
   * 사용 예약 레이블 텍스트
   */
  @NonNull
  public final TextView tvUseReserve;

  /**
   * 주말 설명 텍스트
   */
  @NonNull
  public final TextView tvWeekendDesc;

  /**
   * 주말 제목 텍스트
   */
  @NonNull
  public final TextView tvWeekendTitle;

  /**
   * view01 to view06 are bound as plain View, so only View methods are reachable on them, yet bind
   * still requires each one to exist in the layout.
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
   * 요일 선택 휠 피커
   */
  @NonNull
  public final NumberPicker wvDay;

  /**
   * Arguments arrive in the same order bind looks the views up; many share a type, so a swapped
   * argument would still compile and silently bind the wrong view.
   */
  private ReserveScanSettingsBinding(@NonNull ConstraintLayout rootView,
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
    this.root = rootView;
    // The checkbox is stored as useReserveCheckBox although its layout id is cb_use_reserve and
    // the parameter is cbUseReserve, so searching for the id-style name will not find this field.
    this.useReserveCheckBox = cbUseReserve;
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
   * Returns the root passed to the constructor, typed as ConstraintLayout rather than View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Shorthand for inflating with no parent and without attaching.
   */
  @NonNull
  public static ReserveScanSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReserveScanSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build layout params that match its type; attaching
    // is always false here and is done by hand below.
    View root = inflater.inflate(AppResources.LayoutIds.reserve_scan_settings, parent, false);
    if (attachToParent) {
      // parent is nullable in the signature, but attachToParent true with a null parent throws a
      // NullPointerException here.
      parent.addView(root);
    }
    // Binding runs after attaching, so a layout with a missing view still throws here even though
    // its root was already added to parent.
    return bind(root);
  }

  @NonNull
  public static ReserveScanSettingsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it is the id that failed, which the
    // message below reports.
    int id;
    // Any lookup that returns null breaks out of this block, skipping the remaining lookups and
    // the constructor.
    missingId: {
      id = AppResources.ViewIds.cb_use_reserve;
      CheckBox useReserveCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (useReserveCheckBox == null) {
        break missingId;
      }

      id = AppResources.ViewIds.cl_reserve_all;
      ConstraintLayout clReserveAll = ViewBindings.findChildViewById(rootView, id);
      if (clReserveAll == null) {
        break missingId;
      }

      id = AppResources.ViewIds.cl_reserve_term;
      ConstraintLayout clReserveTerm = ViewBindings.findChildViewById(rootView, id);
      if (clReserveTerm == null) {
        break missingId;
      }

      id = AppResources.ViewIds.cl_reserve_time;
      ConstraintLayout clReserveTime = ViewBindings.findChildViewById(rootView, id);
      if (clReserveTime == null) {
        break missingId;
      }

      id = AppResources.ViewIds.cl_reserve_top;
      ConstraintLayout clReserveTop = ViewBindings.findChildViewById(rootView, id);
      if (clReserveTop == null) {
        break missingId;
      }

      id = AppResources.ViewIds.cl_reserve_weekend;
      ConstraintLayout clReserveWeekend = ViewBindings.findChildViewById(rootView, id);
      if (clReserveWeekend == null) {
        break missingId;
      }

      id = AppResources.ViewIds.cl_select_weekend;
      ConstraintLayout clSelectWeekend = ViewBindings.findChildViewById(rootView, id);
      if (clSelectWeekend == null) {
        break missingId;
      }

      id = AppResources.ViewIds.iv_arrow_right;
      ImageView ivArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowRight == null) {
        break missingId;
      }

      id = AppResources.ViewIds.ll_reserve_term;
      LinearLayout llReserveTerm = ViewBindings.findChildViewById(rootView, id);
      if (llReserveTerm == null) {
        break missingId;
      }

      // bind only looks up the three period toggles; keeping their selections consistent with one
      // another is left to the code that uses this binding.
      id = AppResources.ViewIds.tb_reserve_term_allday;
      ToggleButton tbReserveTermAllday = ViewBindings.findChildViewById(rootView, id);
      if (tbReserveTermAllday == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tb_reserve_term_month;
      ToggleButton tbReserveTermMonth = ViewBindings.findChildViewById(rootView, id);
      if (tbReserveTermMonth == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tb_reserve_term_weekend;
      ToggleButton tbReserveTermWeekend = ViewBindings.findChildViewById(rootView, id);
      if (tbReserveTermWeekend == null) {
        break missingId;
      }

      id = AppResources.ViewIds.text_off_desc;
      TextView textOffDesc = ViewBindings.findChildViewById(rootView, id);
      if (textOffDesc == null) {
        break missingId;
      }

      // findChildViewById returns whatever type the local variable asks for, so if the layout's
      // toolbar is not an androidx Toolbar, this assignment throws ClassCastException instead of
      // the missing-id error.
      id = AppResources.ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only the view is bound; the picker's hour and minute are neither read nor set here.
      id = AppResources.ViewIds.tp_set_rsv_time;
      TimePicker tpSetRsvTime = ViewBindings.findChildViewById(rootView, id);
      if (tpSetRsvTime == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_reserve_term;
      TextView tvReserveTerm = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveTerm == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_reserve_time_day;
      TextView tvReserveTimeDay = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveTimeDay == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_time_title;
      TextView tvTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeTitle == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_use_desc;
      TextView tvUseDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvUseDesc == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_use_reserve;
      TextView tvUseReserve = ViewBindings.findChildViewById(rootView, id);
      if (tvUseReserve == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_weekend_desc;
      TextView tvWeekendDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekendDesc == null) {
        break missingId;
      }

      id = AppResources.ViewIds.tv_weekend_title;
      TextView tvWeekendTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekendTitle == null) {
        break missingId;
      }

      // The six plain views are looked up after all the typed ones, so a missing wv_day is
      // reported only once all six of them are found.
      id = AppResources.ViewIds.view01;
      View view01 = ViewBindings.findChildViewById(rootView, id);
      if (view01 == null) {
        break missingId;
      }

      id = AppResources.ViewIds.view02;
      View view02 = ViewBindings.findChildViewById(rootView, id);
      if (view02 == null) {
        break missingId;
      }

      id = AppResources.ViewIds.view03;
      View view03 = ViewBindings.findChildViewById(rootView, id);
      if (view03 == null) {
        break missingId;
      }

      id = AppResources.ViewIds.view04;
      View view04 = ViewBindings.findChildViewById(rootView, id);
      if (view04 == null) {
        break missingId;
      }

      id = AppResources.ViewIds.view05;
      View view05 = ViewBindings.findChildViewById(rootView, id);
      if (view05 == null) {
        break missingId;
      }

      id = AppResources.ViewIds.view06;
      View view06 = ViewBindings.findChildViewById(rootView, id);
      if (view06 == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor means all twenty-nine ids were found.
      id = AppResources.ViewIds.wv_day;
      NumberPicker wvDay = ViewBindings.findChildViewById(rootView, id);
      if (wvDay == null) {
        break missingId;
      }

      // The root cast requires the layout's top-level view to be a ConstraintLayout, otherwise
      // ClassCastException is thrown here after every lookup succeeded.
      return new ReserveScanSettingsBinding((ConstraintLayout) rootView, useReserveCheckBox,
          clReserveAll, clReserveTerm, clReserveTime, clReserveTop, clReserveWeekend,
          clSelectWeekend, ivArrowRight, llReserveTerm, tbReserveTermAllday, tbReserveTermMonth,
          tbReserveTermWeekend, textOffDesc, toolbar, tpSetRsvTime, tvReserveTerm, tvReserveTimeDay,
          tvTimeTitle, tvUseDesc, tvUseReserve, tvWeekendDesc, tvWeekendTitle, view01, view02,
          view03, view04, view05, view06, wvDay);
    }
    // Turns the numeric id into its resource name; for example, a missing day picker gives a
    // message ending in id/wv_day.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any required view ends here, so callers can never receive a partly bound
    // object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
