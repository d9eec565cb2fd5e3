package com.telsarix.v3esandroid.auth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.common.dialog.CustomDialog;

import java.lang.ref.WeakReference;

/**
 * The screen that blocks the app while the licence is not valid: EXTRA_TYPE 70 for an expired
 * licence, 72 for a device that is not (or no longer) activated. Closing it (the button or back)
 * ends with RESULT_CANCELED, and MainActivity then finishes. When a later authentication finds the
 * licence valid again, MainActivity calls showExpiredDialog(): the screen says so and its OK ends
 * with RESULT_OK.
 */
public class PremiumExpiredActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "expired_type";
    public static final int TYPE_EXPIRED = 70;
    public static final int TYPE_NOT_ACTIVATED = 72;

    public static boolean isRunning = false;
    private static WeakReference<PremiumExpiredActivity> current = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_expired);
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_EXPIRED);
        ((TextView) findViewById(R.id.expired_message)).setText(
                type == TYPE_NOT_ACTIVATED ? R.string.premium_not_activated : R.string.premium_expired);
        findViewById(R.id.btn_expired_close).setOnClickListener(v -> close());
        isRunning = true;
        current = new WeakReference<>(this);
    }

    private void close() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current.get() == this) {
            isRunning = false;
            current = new WeakReference<>(null);
        }
    }

    /** Tells the open screen that the licence is valid again; its OK returns RESULT_OK. */
    public static void showExpiredDialog() {
        final PremiumExpiredActivity activity = current.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new CustomDialog(activity, CustomDialog.ButtonType.eOneButton, false, false)
                .setTitleText(activity.getString(R.string.premium_valid_again))
                .setButton(-2, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                })
                .displayDialog();
    }
}
