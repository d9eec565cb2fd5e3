/*
 * Shows one dialog layout whose button area is chosen by ButtonType: a progress row, one button,
 * two buttons, or two buttons gated by a checkbox. The constructor sets the layout, shrinks it to
 * the screen if needed and looks up the views for the chosen type. Callers then chain setters,
 * each returning the dialog, and finish with show or displayDialog, which picks the visible row.
 * Taps go through onClick to the listeners given to setButton, and onKeyDown handles the back key
 * using the cancelable flag and an optional BackKeyListener. Button setters work only for types
 * that looked up that button; otherwise its field is null.
 */
package com.telsarix.v3esandroid.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telsarix.v3esandroid.AppResources.ColorIds;
import com.telsarix.v3esandroid.AppResources.LayoutIds;
import com.telsarix.v3esandroid.AppResources.ViewIds;

public class CustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Fixed at construction; initViews wires the buttons from it and show picks the visible row
     * from it.
     */
    private ButtonType buttonType;
    private ImageButton closeButton;
    private ConstraintLayout progressLayout;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView subDescriptionView;
    private CheckBox checkBox;
    private ConstraintLayout oneButtonLayout;
    /**
     * Holds the single button for eOneButton and the left button for both two-button types; stays
     * null for eNoButtonProgress.
     */
    private Button positiveButton;
    private ConstraintLayout twoButtonLayout;
    /**
     * Holds the right button; it is looked up only for the two-button types.
     */
    private Button negativeButton;
    private boolean showLater;
    /**
     * Decides what the back key does in onKeyDown; it is not passed to Dialog.setCancelable.
     */
    private boolean cancelable;
    /**
     * Called from onClick with which = -2; registered through setButton(-2, ...).
     */
    private DialogInterface.OnClickListener positiveListener;
    /**
     * Called from onClick with which = -1; registered through setButton(-1, ...).
     */
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Runs on back only when cancelable is false; set through setBackKeyListener.
     */
    BackKeyListener backKeyListener;

    private boolean hasPositiveListener() {
        return positiveListener != null;
    }

    private boolean hasNegativeListener() {
        return negativeListener != null;
    }

    public interface BackKeyListener {
        void onBackKey();
    }

    /**
     * Each constant decides which views initViews looks up and which row show makes visible.
     */
    public enum ButtonType {
        eNoButtonProgress(0),
        eOneButton(1),
        eTwoButton(2),
        eCheckBoxTwoButton(3);
        private int value;
        private ButtonType(int value) {this.value = value;}
    }

    /**
     * All views are built here, so setters can be chained right after construction.
     */
    public CustomDialog(@NonNull Context context, ButtonType enumType,
                        boolean bShowLater, boolean bCancelable) {
        super(context);
        this.buttonType = enumType;
        this.showLater = bShowLater;
        this.cancelable = bCancelable;
        initViews(context);
    }

    private void initViews(Context context) {
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(1);
        getWindow().setBackgroundDrawableResource(ColorIds.dialog_background);
        setCanceledOnTouchOutside(false);
        setContentView(LayoutIds.dialog_custom);

        // Must follow setContentView, because it looks up dialog_root in the content.
        fitWidthToScreen(context);

        this.closeButton = findViewById(ViewIds.close_button);
        this.progressBar = findViewById(ViewIds.progress_bar);
        this.iconView = findViewById(ViewIds.icon_image);
        this.titleView = findViewById(ViewIds.title_text);
        this.descriptionView = findViewById(ViewIds.description_text);
        this.subDescriptionView = findViewById(ViewIds.sub_description_text);
        this.checkBox = findViewById(ViewIds.check_box);
        this.progressLayout = findViewById(ViewIds.progress_layout);
        this.oneButtonLayout = findViewById(ViewIds.one_button_layout);
        this.twoButtonLayout = findViewById(ViewIds.two_button_layout);

        // Only the buttons of the chosen type are looked up and wired; the others keep null
        // fields.
        switch (this.buttonType) {
            case eNoButtonProgress:
                this.progressBar = findViewById(ViewIds.progress_bar);
                this.progressBar.setVisibility(View.VISIBLE);
                break;
            case eOneButton:
                this.positiveButton = findViewById(ViewIds.one_button);
                this.positiveButton.setOnClickListener(this);
                break;
            case eTwoButton:
                this.positiveButton = findViewById(ViewIds.left_button);
                this.positiveButton.setOnClickListener(this);
                this.negativeButton = findViewById(ViewIds.right_button);
                this.negativeButton.setOnClickListener(this);
                break;
            case eCheckBoxTwoButton:
                this.negativeButton = findViewById(ViewIds.right_button);
                this.negativeButton.setOnClickListener(this);
                this.positiveButton = findViewById(ViewIds.left_button);
                this.positiveButton.setOnClickListener(this);
                // The right button starts disabled and the close button is hidden, so the right
                // button can be pressed only after the box is ticked.
                this.negativeButton.setEnabled(false);
                this.closeButton.setVisibility(View.GONE);
                this.checkBox.setVisibility(View.VISIBLE);
                this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Unticking disables the right button again, so the button follows the box
                        // both ways.
                        if (CustomDialog.this.checkBox.isChecked()) {
                            CustomDialog.this.negativeButton.setEnabled(true);
                        } else {
                            CustomDialog.this.negativeButton.setEnabled(false);
                        }
                    }
                });
                break;
        }

        // CENTER_VERTICAL when the checkbox shows, CENTER otherwise.
        if (this.checkBox.getVisibility() == View.VISIBLE) {
            this.descriptionView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            this.descriptionView.setGravity(Gravity.CENTER);
        }
    }

    private CustomDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }

    public CustomDialog setTitleText(CharSequence titleText) {
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(titleText);
        return this;
    }

    /**
     * The value goes straight to setTextColor, so it must be a color value, not a resource id like
     * the button color setters take.
     */
    public CustomDialog setTitleTextColor(int textResColor) {
        this.titleView.setTextColor(textResColor);
        return this;
    }

    /**
     * Size is in dp (COMPLEX_UNIT_DIP), so the user's font scale does not change it.
     */
    public CustomDialog setTitleTextSize(float dpTextSize) {
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpTextSize);
        return this;
    }

    public CustomDialog setPositiveBackground(int btnResDrawable) {
        // btnResDrawable is a drawable resource id, resolved with no theme.
        this.positiveButton.setBackground(getContext().getResources().getDrawable(btnResDrawable, null));
        return this;
    }

    /**
     * Unlike the title and description color setters, this resolves a color resource id first.
     */
    public CustomDialog setPositiveBackgroundColor(int btnResColor) {
        this.positiveButton.setBackgroundColor(getContext().getResources().getColor(btnResColor, null));
        return this;
    }

    public CustomDialog setPositiveTextColor(int btnTextResColor) {
        this.positiveButton.setTextColor(getContext().getResources().getColor(btnTextResColor, null));
        return this;
    }

    public CustomDialog setNegativeBackground(int btnResDrawable) {
        this.negativeButton.setBackground(getContext().getResources().getDrawable(btnResDrawable, null));
        return this;
    }

    public CustomDialog setNegativeBackgroundColor(int btnResColor) {
        this.negativeButton.setBackgroundColor(getContext().getResources().getColor(btnResColor, null));
        return this;
    }

    public CustomDialog setNegativeTextColor(int btnTextResColor) {
        this.negativeButton.setTextColor(getContext().getResources().getColor(btnTextResColor, null));
        return this;
    }

    public CustomDialog setDescription(CharSequence desc01) {
        this.descriptionView.setVisibility(View.VISIBLE);
        this.descriptionView.setText(desc01);
        return this;
    }

    public CustomDialog setDescriptionTextColor(int textResColor) {
        this.descriptionView.setTextColor(textResColor);
        return this;
    }

    public CustomDialog setDescriptionTextSize(float dpTextSize) {
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpTextSize);
        return this;
    }

    public CustomDialog setSubDescription(CharSequence desc02) {
        this.subDescriptionView.setVisibility(View.VISIBLE);
        this.subDescriptionView.setText(desc02);
        return this;
    }

    public CustomDialog setSubDescriptionTextColor(int textResColor) {
        this.subDescriptionView.setTextColor(textResColor);
        return this;
    }

    public CustomDialog setSubDescriptionTextSize(float dpTextSize) {
        this.subDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpTextSize);
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.close_button) {
            dismiss();
        } else if (view.getId() == ViewIds.one_button) {
            if (hasPositiveListener()) {
                this.positiveListener.onClick(this, -2);
            } else {
                dismiss();
            }
        } else if (view.getId() == ViewIds.left_button) {
            if (hasPositiveListener()) {
                this.positiveListener.onClick(this, -2);
            } else {
                dismiss();
            }
        } else if (view.getId() == ViewIds.right_button) {
            if (hasNegativeListener()) {
                this.negativeListener.onClick(this, -1);
            } else {
                dismiss();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Back is always consumed. A cancelable dialog dismisses; otherwise the BackKeyListener runs
     * if one is set, and with none the dialog stays open. Other keys go to Dialog.
     */
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.cancelable) {
                dismiss();
            } else if (this.backKeyListener != null) {
                this.backKeyListener.onBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public CustomDialog setIcon(int resDrawableId) {
        this.iconView.setVisibility(View.VISIBLE);
        this.iconView.setImageResource(resDrawableId);
        return this;
    }

    /**
     * Only the bar is shown here; its row, progressLayout, is made visible by show, and only for
     * eNoButtonProgress.
     */
    public CustomDialog showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The row visibility is set on every show(), so whatever the layout defines is overridden.
     * eCheckBoxTwoButton shows only the two-button row.
     */
    public void show() {
        switch (this.buttonType) {
            case eNoButtonProgress:
                this.progressLayout.setVisibility(View.VISIBLE);
                this.oneButtonLayout.setVisibility(View.GONE);
                this.twoButtonLayout.setVisibility(View.GONE);
                break;
            case eOneButton:
                this.progressLayout.setVisibility(View.GONE);
                this.oneButtonLayout.setVisibility(View.VISIBLE);
                this.twoButtonLayout.setVisibility(View.GONE);
                break;
            case eTwoButton:
                this.progressLayout.setVisibility(View.GONE);
                this.oneButtonLayout.setVisibility(View.GONE);
                this.twoButtonLayout.setVisibility(View.VISIBLE);
                break;
            case eCheckBoxTwoButton:
                this.progressLayout.setVisibility(View.GONE);
                this.oneButtonLayout.setVisibility(View.GONE);
                this.twoButtonLayout.setVisibility(View.VISIBLE);
                break;
        }
        super.show();
    }

    /**
     * Converts the screen width and the root layout's set width to dp, and when the screen is
     * narrower, sets the layout width to the full screen width in pixels. Example: 720 px at
     * density 2 is 360 dp, and an 800 px layout is 400 dp, so its width becomes 720. A
     * match_parent or wrap_content width is negative, so it stays below the screen width and is
     * never changed.
     */
    public void fitWidthToScreen(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenWidthDp = (int)(screenWidth / displayMetrics.density);
        int layoutWidthDp = (int)(findViewById(ViewIds.dialog_root).getLayoutParams().width / displayMetrics.density);
        if (screenWidthDp < layoutWidthDp)
            findViewById(ViewIds.dialog_root).getLayoutParams().width = screenWidth;
    }

    /**
     * whichButton -2 sets the positive (single or left) button and -1 sets the negative (right)
     * one; any other value does nothing. Empty or null text keeps the current label. The listener,
     * even null, replaces the earlier one, and null brings back dismiss on tap.
     */
    public CustomDialog setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        if (whichButton == -2) {
            if (!TextUtils.isEmpty(text)) {
                this.positiveButton.setText(text);
            }
            this.positiveButton.setOnClickListener(this);
            this.positiveListener = listener;
        } else if (whichButton == -1) {
            if (!TextUtils.isEmpty(text)) {
                this.negativeButton.setText(text);
            }
            this.negativeButton.setOnClickListener(this);
            this.negativeListener = listener;
        }
        return this;
    }

    /**
     * A null argument is ignored, so a listener once set cannot be cleared here.
     */
    public CustomDialog setBackKeyListener(BackKeyListener backeyReceivedListener) {
        if (backeyReceivedListener != null) {
            this.backKeyListener = backeyReceivedListener;
        }
        return this;
    }

    /**
     * Same as show but returns the dialog, so it can end a setter chain.
     */
    public CustomDialog displayDialog() {
        show();
        return this;
    }
}
