/*
 * Builds and shows ready-made dialogs. The static confirm, two-button and one-button helpers
 * inflate a layout into an AlertDialog and give both buttons one wrapper that runs the caller's
 * listener and then dismisses. showMessage, showErrorDialog and showErrorAndFinish build a
 * one-button CustomDialog instead. showPromptDialog is the only instance method; it reads the
 * public text fields, so those must be set before calling it.
 */
package com.telsarix.v3esandroid.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telsarix.v3esandroid.AppResources;

import java.util.Locale;

public class DialogHelper {
    /**
     * Read by showPromptDialog; for the two button-text fields, null keeps the layout's own label.
     */
    public String title = null;
    public String message = null;
    public String negativeText = null;
    public String positiveText = null;

    /**
     * Both buttons share one listener, so the caller tells them apart by the clicked view's id.
     * onClickListener is called without a null check and must be non-null. The builder is
     * cancelable, so back still closes the dialog without calling the listener, while outside
     * touches do not.
     */
    public static void showConfirmDialog(Context context, final String title, final String message, final View.OnClickListener onClickListener) {
        final View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.dialog_confirm, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setView(view);
        final AlertDialog dialog = builder.create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                onClickListener.onClick(v);
                dialog.dismiss();
            }
        };
        ((TextView)view.findViewById(AppResources.ViewIds.dialog_title)).setText(title);
        ((TextView)view.findViewById(AppResources.ViewIds.dialog_message)).setText(message);
        ((Button)view.findViewById(AppResources.ViewIds.confirm_left_button)).setOnClickListener(clickListener);
        ((Button)view.findViewById(AppResources.ViewIds.confirm_right_button)).setOnClickListener(clickListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same wiring as showConfirmDialog, but on the two-button layout, and it equally needs a
     * non-null listener.
     */
    public static void showTwoButtonDialog(Context context, final String title,final String message, final View.OnClickListener onClickListener) {
        final View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.dialog_two_button, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setView(view);
        final AlertDialog dialog = builder.create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                onClickListener.onClick(v);
                dialog.dismiss();
            }
        };
        ((TextView)view.findViewById(AppResources.ViewIds.dialog_title)).setText(title);
        ((TextView)view.findViewById(AppResources.ViewIds.dialog_message)).setText(message);
        ((Button)view.findViewById(AppResources.ViewIds.two_button_ok)).setOnClickListener(clickListener);
        ((Button)view.findViewById(AppResources.ViewIds.two_button_cancel)).setOnClickListener(clickListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reuses the two-button layout with cancel hidden and OK relabelled; here a null listener is
     * allowed, and a tap then only dismisses.
     */
    public static void showOneButtonDialog(Context context,final String title,final String message,final View.OnClickListener onClickListener) {
        final View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.dialog_two_button, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setView(view);
        final AlertDialog dialog = builder.create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onClick(v);
                dialog.dismiss();
            }
        };
        ((TextView)view.findViewById(AppResources.ViewIds.dialog_title)).setText(title);
        ((TextView)view.findViewById(AppResources.ViewIds.dialog_message)).setText(message);
        Button button = view.findViewById(AppResources.ViewIds.two_button_ok);
        button.setOnClickListener(clickListener);
        button.setText(AppResources.StringIds.ok);
        view.findViewById(AppResources.ViewIds.two_button_cancel).setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The dialog is not cancelable and has no BackKeyListener, so the back key does nothing and
     * only OK closes it.
     */
    public static void showMessage(Context context, String info) {
        (new CustomDialog(context, CustomDialog.ButtonType.eOneButton, false, false)).setIcon(AppResources.DrawableIds.ic_dialog_alert).setTitleText(info).setTitleTextSize(14.0f).setButton(-2, context.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).displayDialog();
    }

    public static void showErrorDialog(Context context, int error) {
        String str = context.getString(AppResources.StringIds.error_code_format);
        // The error number is turned into a string before formatting, so the format resource needs
        // a string placeholder; for example, error 12 is inserted as "12".
        str = String.format(Locale.getDefault(), str, Integer.toString(error));
        (new CustomDialog(context, CustomDialog.ButtonType.eOneButton, false, false)).setIcon(AppResources.DrawableIds.ic_dialog_alert).setTitleText(str).setTitleTextSize(14.0f).setButton(-2, context.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).displayDialog();
    }

    /**
     * Same dialog as showErrorDialog, but OK also finishes the activity after dismissing.
     */
    public static void showErrorAndFinish(final Activity activity, int error) {
        String str = activity.getString(AppResources.StringIds.error_code_format);
        str = String.format(Locale.getDefault(), str, new Object[] { Integer.toString(error) });
        (new CustomDialog(activity, CustomDialog.ButtonType.eOneButton, false, false)).setIcon(AppResources.DrawableIds.ic_dialog_alert).setTitleText(str).setTitleTextSize(14.0f).setButton(-2, activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                activity.finish();
            }
        }).displayDialog();
    }

    /**
     * The builder title comes from the title field, while the message goes into the layout's
     * prompt_message view; both buttons share one listener that dismisses afterwards.
     */
    public void showPromptDialog(Context context, final View.OnClickListener onClickListener) {
        final View layout = LayoutInflater.from(context).inflate(AppResources.LayoutIds.dialog_prompt, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setView(layout);
        builder.setTitle(this.title);
        final AlertDialog dialog = builder.create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                onClickListener.onClick(v);
                dialog.dismiss();
            }
        };
        ((TextView)layout.findViewById(AppResources.ViewIds.prompt_message)).setText(this.message);
        Button positive = (Button)layout.findViewById(AppResources.ViewIds.prompt_positive_button);
        positive.setOnClickListener(clickListener);
        if (this.positiveText != null)
            positive.setText(this.positiveText);
        Button negative = (Button)layout.findViewById(AppResources.ViewIds.prompt_negative_button);
        negative.setOnClickListener(clickListener);
        if (this.negativeText != null)
            negative.setText(this.negativeText);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
