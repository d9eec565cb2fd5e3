/*
 * Shows full-screen windows drawn over other apps: a lock screen, a list of alarm messages and an
 * incoming-call screen. showForType() creates the view for a type code and wakes the screen, and
 * showLock(), showItems() or showCall() then attach it. overlayView is the attached non-call view.
 * pendingView holds a view taken off screen while a call or the lock activity has priority, and
 * restoreOverlay() or restorePendingView() puts it back. lockActive keeps hideOverlay() from
 * removing the lock screen.
 */
package com.telsarix.v3esandroid.antitheft;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.antitheft.listener.AlarmClosedListener;
import com.telsarix.v3esandroid.antitheft.listener.CallEndListener;
import com.telsarix.v3esandroid.antitheft.listener.UnlockListener;
import com.telsarix.v3esandroid.antitheft.view.ATLockActivity;
import com.telsarix.v3esandroid.antitheft.view.IncomingCallView;
import com.telsarix.v3esandroid.antitheft.view.LockScreenView;
import com.telsarix.v3esandroid.antitheft.view.MessageListView;
import com.telsarix.v3esandroid.webfiltering.WebFilterManager;
import com.twilio.voice.CallInvite;

import java.util.List;

public class AntiTheftOverlay implements View.OnClickListener, UnlockListener, CallEndListener {
    private Context context;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private MessageListView itemView = null;
    private LockScreenView lockView = null;
    private IncomingCallView callView = null;
    private AlarmClosedListener callback;
    private View overlayView = null;

    /**
     * Holds a view that was removed from the window manager but should return later; when it is
     * set, overlayView is usually null or the call view.
     */
    private View pendingView = null;

    private LayoutInflater layoutInflater = null;
    /**
     * Set by showLock() and cleared by the close button or setLockActive(false); while true,
     * hideOverlay() does nothing.
     */
    private boolean lockActive = false;

    public AntiTheftOverlay(Context ctx, AlarmClosedListener callback) {
        context = ctx;
        this.callback = callback;
        initWindow();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Shared by the lock and message views; TYPE_APPLICATION_OVERLAY windows need the
        // draw-over-other-apps permission.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private WindowInsets applyCutoutInsets(View v, WindowInsets insets) {
        // A null cutout means the display has none, so the layout is left unchanged.
        final DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {

            View targetView = v.findViewById(AppResources.ViewIds.lockTopView);
            // Insets can be dispatched many times; the applied flag limits the margin change to
            // once for each showLock() call.
            if (targetView != null && !lockView.isInsetsApplied()) {
                ConstraintSet cs = new ConstraintSet();
                ConstraintLayout cl = (ConstraintLayout) v;
                cs.clone(cl);
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) targetView.getLayoutParams();
                // Pushes the top view below the cutout, for example a safe inset of 80 px plus an
                // existing 16 px margin gives 96 px.
                cs.setMargin(AppResources.ViewIds.lockTopView, ConstraintSet.TOP, cutout.getSafeInsetTop() + layoutParams.topMargin);
                cs.applyTo(cl);
                lockView.setInsetsApplied(true);
            }
        }
        return insets;
    }

    private void wakeScreen() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; releasing straight away lets the
        // normal screen timeout take over again.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "TAG");
        //wake up the screen
        wakeLock.acquire();
        //release
        wakeLock.release();
    }

    @Override
    public void onUnlock() {
        // Brings back any parked view first, then lets the web filter manager prompt if it needs
        // to.
        restoreOverlay();
        WebFilterManager.INSTANCE.promptIfNeeded(context, null);
    }

    @Override
    public void onHide() {
        // Removes only the current overlay; pendingView is left for a later restore.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }


    public void restoreOverlay() {

        try {
            if (callView != null) {
                // A connected call keeps its window and the method returns before any parked view
                // is restored; an unconnected call is rejected and its window removed.
                if (!callView.isConnected()) {
                    callView.rejectCall();
                    windowManager.removeView(callView.getView());
                } else {
                    return;
                }
            }
            this.callView = null;
        } catch (Exception e) {
            this.callView = null;
        }

        // The parked view becomes the current overlay again and is re-attached with the shared
        // parameters.
        if (pendingView != null) {
            overlayView = pendingView;
            pendingView = null;
            windowManager.addView(overlayView, layoutParams);
        }
    }

    public void restorePendingView() {
        // Unlike restoreOverlay(), this ignores the call view, and it always clears pendingView,
        // even when nothing was added.
        if (pendingView != null && layoutParams != null) {
            windowManager.addView(pendingView, layoutParams);
            overlayView = pendingView;
        }
        pendingView = null;
    }


    public void hideOverlay() {
        if (lockActive)
            return;
        // A failed removal is ignored and leaves overlayView set.
        if (windowManager != null && overlayView != null) {
            try {
                windowManager.removeView(overlayView);
                overlayView = null;
            } catch (Exception e) {
            }
        }
    }

    public void startCallLock() {
        Intent lockIntent = new Intent(context, ATLockActivity.class);
        // Starting an activity from a non-activity context needs NEW_TASK; REORDER_TO_FRONT brings
        // an existing instance forward.
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        lockIntent.putExtra("extra_real_call", true);
        context.startActivity(lockIntent);

        // Only a non-call overlay is parked, so the lock activity can take the screen and the view
        // can return later.
        if (overlayView != null && layoutParams != null
                && (callView == null || overlayView != callView.getView())) {
            pendingView = overlayView;
            windowManager.removeView(pendingView);
            overlayView = null;
        }

        // The current call is ended, then restoreOverlay() uses isConnected() to decide whether to
        // drop the call window and re-attach the parked view.
        if (callView != null) {
            callView.endCall();
            restoreOverlay();
        }
    }

    public void setLockActive(boolean active) {
        lockActive = active;
    }

    public void showForType(String type) {
        // An unknown type returns before wakeScreen(); the lock view is rebuilt on each request
        // while message and call views are reused.
        switch (type) {
            case "SCM1005":
                lockView = new LockScreenView(context, layoutInflater);
                lockView.setOnButtonClickListener(this);
                break;
            case "SCM1007":
                if (itemView == null) {
                    itemView = new MessageListView(layoutInflater);
                    itemView.setUnlockListener(this);
                }
                break;
            case "RM_CALL":
                if (callView == null) {
                    callView = new IncomingCallView(context, layoutInflater);
                }
                break;
            default:
                return;
        }
        wakeScreen();
    }
    public void showLock() {
        // The flag is set even when no lock view exists yet.
        lockActive = true;
        if (lockView == null) {
            return;
        }

        // Whatever is showing is dropped rather than parked, so the lock screen replaces it
        // outright.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
        }
        // Resetting the flag lets applyCutoutInsets() adjust the margin again for this attach.
        lockView.setInsetsApplied(false);
        overlayView = lockView.getView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the window extend into the cutout area, which is why the top view's
            // margin is pushed down by the safe inset.
            WindowCompat.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            overlayView.setOnApplyWindowInsetsListener((v, insets) -> applyCutoutInsets(v, insets));
        }

        windowManager.addView(overlayView, layoutParams);
    }

    public void showItems(List<AlarmMessage> messages) {
        // A null or empty list leaves the screen unchanged; itemView must already exist from
        // showForType("SCM1007").
        if (messages == null) {
            return;
        }

        if (messages.size() == 0) {
            return;
        }

        itemView.setMessages(messages);
        // The list view is attached only when nothing else is on screen; otherwise only its
        // contents change.
        if (overlayView == null) {
            overlayView = itemView.getView();
            windowManager.addView(overlayView, layoutParams);
        }


    }

    public void showCall(CallInvite callInvite) {
        if (callView == null) {
            return;
        }

        // This local set of parameters hides the field and adds FLAG_KEEP_SCREEN_ON only for the
        // call window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        callView.setInvite(callInvite);
        callView.setListener(this);
        // The call window is added before the old overlay is removed, so the screen is never left
        // without an overlay.
        windowManager.addView(callView.getView(), layoutParams);

        // The previous overlay is parked so restoreOverlay() can bring it back after the call.
        if (overlayView != null) {
            pendingView = overlayView;
            windowManager.removeView(pendingView);
            overlayView = callView.getView();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the lock screen's close button is handled; it lifts the lock and tells the owner
        // the alarm was closed.
        if (view.getId() == AppResources.ViewIds.lockCloseButton) {
            lockActive = false;
            lockView.stopRipple();
            callback.onAlarmClosed();
        }
    }

    public void addItem(AlarmMessage message) {
        // Like showItems(), this attaches the list only when no overlay is on screen, and it needs
        // itemView to exist already.
        itemView.addMessage(message);
        if (overlayView == null) {
            overlayView = itemView.getView();
            windowManager.addView(overlayView, layoutParams);
        }
    }
}
