/*
 * Runs an antivirus scan screen on the shared AntiVirusScanner instance. The user can change scan
 * options and press start, or certain scan types start on their own. Both paths animate the
 * options away and, after a delay, call beginScan. Scanner callbacks record counts and flags, then
 * post codes to a Handler, and processMessage updates the ring, percentage and status text on the
 * main thread. When the scanner stops, or a poll after a cancel finds it idle, the ring fills and
 * fades. updateSummaryViews then shows the result and starts ScanCompletedView, whose onFinished
 * callback makes it tappable so the user can close the screen. The fields paused, scanStarted,
 * cancelled and scanType control order: callbacks are ignored while paused, a scan is started
 * once, and teardown runs once before scanType becomes SCAN_TYPE_DONE.
 */
package com.telsarix.v3esandroid.antivirus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.common.dialog.CustomDialog;
import com.telsarix.v3esandroid.common.dialog.DialogHelper;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.main.ActivityLauncher;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.antivirus.scanlog.LogWriter;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own scanner listener, completion listener, toggle listener and click listener, so
 * every callback shares the fields below.
 */
public class ScanActivity extends AppCompatActivity implements AntiVirusScanner.ScanListener, ScanCompletedView.OnScanFinishedListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private ImageView animImage;
    private ImageView rotateImage;
    private RelativeLayout bottomPanel;
    private TextView percentText;
    private TextView statusText;
    private TextView detailText;
    private RingView ringOne;
    private RingView ringTwo;
    private RingView ringThree;
    private RingView mainRing;
    /**
     * Stays unclickable until onFinished, so tapping it can close the screen only after the
     * completion animation ends.
     */
    private ScanCompletedView scanCompletedView = null;
    /**
     * Its clickable state also tells onPrepareOptionsMenu whether the options are still on screen.
     */
    private Button actionButton = null;

    /**
     * Final size the three pulse rings grow to. It is read from ringOne once the hide animation
     * ends.
     */
    private float ringSize;
    private int ringWidth;
    /**
     * Current scan type. It becomes SCAN_TYPE_DONE once teardown has run, and SCAN_TYPE_UNSET when
     * the completion view is tapped.
     */
    private int scanType = SCAN_TYPE_DEFAULT;
    /**
     * Type taken from the intent and never changed. It decides the title, the summary layout and
     * whether RESULT_OK is returned.
     */
    private int initialScanType = SCAN_TYPE_DEFAULT;
    private SettingsStore settings = null;

    /**
     * Infected count from onScanFinished, added into threatCount by updateSummaryViews.
     */
    private int infectedCount = 0;
    /**
     * Recomputed from scratch in updateSummaryViews. Any value above 0 selects the warning look
     * and the launcher intent in onFinished.
     */
    private int threatCount = 0;
    /**
     * Bit flags from onFlagsChanged. Each of bits 1, 2, 4 and 8 adds one weak point to the
     * summary.
     */
    private int weakPoint = 0;
    private int scannedCount = 0;

    /**
     * Package names whose icons cycle in the centre. It can be null when both listing methods
     * fail.
     */
    private ArrayList<String> packageNames;
    /**
     * Next index into packageNames. cycleIcon wraps it to 0 once it passes the end.
     */
    private int iconIndex;

    /**
     * Set by beginScan and cleared when the scan stops. Both the icon cycle and the pulse-ring
     * loop check it before rescheduling, so clearing it ends both.
     */
    private boolean iconCycling;
    /**
     * True while the main ring's fade runs, so a second fadeOutRing call cannot start another fade
     * and show the summary twice.
     */
    private boolean ringAnimRunning;

    private AntiVirusScanner scanner;

    /**
     * Every UI change caused by a scanner callback goes through this handler, never straight from
     * the callback.
     */
    private final ScanHandler handler = new ScanHandler(this);
    private static final int MSG_INIT_SCAN = 1000;

    /**
     * Set only when startScanType is called from this screen, so the scan is started at most once.
     */
    private boolean scanStarted;
    /**
     * Set by the cancel dialog. beginScan, startScanIfNeeded and onScanStopped do nothing more
     * once it is true.
     */
    private boolean cancelled;
    private boolean paused;
    /**
     * Set when a default-type scan reports an update code other than 1 or -6. It adds one weak
     * point in the summary.
     */
    private boolean updateFailed;
    /**
     * Turns true once progress passes 200 permille. From then on the status reads "scanning" and
     * detailText stays visible.
     */
    private boolean showingProgress;

    /**
     * Set when the options are hidden. It is the start point for the elapsed time, and
     * onBackPressed treats a nonzero value as a scan under way.
     */
    private long startTime;
    /**
     * Set when an update result arrives. It stops the rotating image and keeps it from starting
     * again.
     */
    private boolean scanDone;
    /**
     * Loaded from and written to the "initscansuccess" setting. Together with initialScanType it
     * picks which summary layout updateSummaryViews builds.
     */
    private boolean scanFailed;
    /**
     * Loaded from settings and set when MSG_INIT_SCAN runs. Back presses are ignored until it is
     * true.
     */
    private boolean initScanCalled;
    /**
     * Code of the last message a listener posted. onFlagsChanged compares it numerically, so the
     * order of the codes below matters.
     */
    private int lastMessage;
    /**
     * Full size of the main ring. It is read after the hide animation and used both to grow the
     * ring and to shrink it.
     */
    private float startRingSize;

    /**
     * Codes 1001 to 1011 are posted by scanner callbacks or by the poll. Their numeric order
     * matters: a weak-point message is sent only while lastMessage is below MSG_WEAK_POINT.
     */
    private static final int MSG_NOTICE = 1001;
    private static final int MSG_UPDATE_RESULT = 1002;
    private static final int MSG_ERROR = 1003;
    private static final int MSG_WEAK_POINT = 1004;
    private static final int MSG_WAIT = 1005;
    private static final int MSG_SCAN_ABORTED = 1006;
    private static final int MSG_ICON_CYCLE = 1007;
    private static final int MSG_SCAN_DONE = 1008;
    private static final int MSG_PROGRESS = 1009;
    private static final int MSG_RING_FULL = 1010;
    private static final int MSG_POLL_SCAN = 1011;

    /**
     * Internal animation messages, kept apart from the 1000-range codes so they never affect the
     * lastMessage comparison.
     */
    private static final int MSG_RING_ANIM = 2001;
    private static final int MSG_RING_FADE = 2002;
    private static final int MSG_ICON_NEXT = 2003;

    /**
     * Start delay of the second pulse ring. The third ring starts at 500 ms, twice this value.
     */
    private static final int RING_DELAY_MS = 250;
    /**
     * Used both as the icon fade length and as the pause before the pulse rings run again.
     */
    private static final int TEXT_DELAY_MS = 100;

    public static final String EXTRA_SCAN_TYPE = "scantype";
    /**
     * SCAN_TYPE_DEFAULT (12) is also the fallback when the intent has no scan type. SCAN_TYPE_DONE
     * marks a finished teardown, and SCAN_TYPE_UNSET marks leaving through the completion view.
     */
    public static final int SCAN_TYPE_UNSET = -1;
    public static final int SCAN_TYPE_DEFAULT = 12;
    public static final int SCAN_TYPE_DONE = 32;

    /**
     * Holds the activity through a WeakReference, so queued or delayed messages do not keep it
     * reachable. A message that arrives after the activity has been collected is dropped.
     */
    private static class ScanHandler extends Handler {

        private final WeakReference<ScanActivity> activityRef;

        public ScanHandler(ScanActivity activity) {
            this.activityRef = new WeakReference<ScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.processMessage(msg);
            }
        }
    }

    /**
     * Starts the timer, disables every option control and animates the options away. It then posts
     * MSG_INIT_SCAN, which calls beginScan. With auto true the views vanish at once and only the
     * 200 ms value animator runs, for its end callback.
     */
    private void hideButtons(final boolean auto) {
        this.startTime = System.currentTimeMillis();
        this.findViewById(R.id.scan_detail_row).setClickable(false);
        findViewById(R.id.scan_pua_row).setClickable(false);
        findViewById(R.id.scan_cloud_row).setClickable(false);
        findViewById(R.id.help_button).setClickable(false);
        // With the button unclickable, onPrepareOptionsMenu disables the scan log item.
        actionButton.setClickable(false);
        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0F, 0.0F).setDuration(200L);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sizes are read here, after the options are gone, and become the targets for the
                // main ring and the pulse rings.
                ScanActivity.this.startRingSize = ScanActivity.this.mainRing.getInitSize();
                ScanActivity.this.ringSize = ScanActivity.this.ringOne.getInitSize();
                ScanActivity.this.ringWidth = ScanActivity.this.ringOne.getRingWidth();
                ScanActivity.this.animateRingInAuto(auto);
                ScanActivity.this.animateTextsInAuto(auto);
            }
        });
        // Manual start: the button shrinks by using the animated value 1 to 0 as its scale, while
        // the rows slide out one after another.
        if (auto == false) {
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value == null) {
                        return;
                    }
                    float alphaValue = (Float) value;
                    ScanActivity.this.actionButton.setScaleX(alphaValue);
                    ScanActivity.this.actionButton.setScaleY(alphaValue);
                }
            });
            alphaAnimator.start();
            final LinearLayout scanRow = (LinearLayout) findViewById(R.id.scan_options_layout);
            scanRow.animate().alpha(0.0F).setDuration(500L);
            // The rows slide right by the options layout's width. The cloud row leaves first, then
            // pua at 150 ms, detail at 300 ms and the header at 450 ms.
            findViewById(R.id.scan_options_header).animate().setDuration(500L).setStartDelay(450L).translationX((float) scanRow.getWidth());
            findViewById(R.id.scan_detail_row).animate().setDuration(500L).setStartDelay(300L).translationX((float) scanRow.getWidth());
            findViewById(R.id.scan_pua_row).animate().setDuration(500L).setStartDelay(150L).translationX((float) scanRow.getWidth());
            findViewById(R.id.scan_cloud_row).animate().setDuration(500L).translationX((float) scanRow.getWidth());
            final TextView infoOptions = (TextView) findViewById(R.id.last_scan_text);
            // The last-scan label drops 50 dp while it fades out.
            infoOptions.animate().setDuration(500L).translationY(AppConstants.dpToPx(this, 50.0F)).alpha(0.0F);
        } else {
            alphaAnimator.start();
            findViewById(R.id.scan_options_layout).setAlpha(0.0F);
            findViewById(R.id.start_scan_button).setAlpha(0.0F);
            findViewById(R.id.last_scan_text).setAlpha(0.0F);
        }
        findViewById(R.id.scan_options_footer).setVisibility(View.INVISIBLE);
        // Waits 1000 ms in auto mode and 1500 ms for a manual start, leaving time for the entry
        // animations before the scan begins.
        this.handler.sendEmptyMessageDelayed(MSG_INIT_SCAN, auto == true ? 1000L : 1500L);
    }

    /**
     * Runs one pulse of the three rings. Each grows from 0 to ringSize, fades out and thins from
     * ringWidth to 1 over 1000 ms, starting at 0, 250 and 500 ms. ObjectAnimator finds the
     * RingView setters by the property names given, so renaming them breaks the animation.
     */
    private void startRingAnimations() {
        AnimatorSet ringAnimator = new AnimatorSet();
        ringAnimator.playTogether(new Animator[]{
                ObjectAnimator.ofFloat(ringOne, "progress", new float[]{0.0F, 1.0F}),
                ObjectAnimator.ofFloat(ringOne, "ringSize", new float[]{0.0F, ringSize}),
                ObjectAnimator.ofInt(ringOne, "ringAlpha", new int[]{510, 0}),
                ObjectAnimator.ofInt(ringOne, "ringWidth", new int[]{ringWidth, 1})
        });
        ringAnimator.setDuration(1000L);
        ringAnimator.start();

        AnimatorSet ringAnimator2 = new AnimatorSet();
        ringAnimator2.playTogether(new Animator[]{
                ObjectAnimator.ofFloat(ringTwo, "progress", new float[]{1.0F, 0.0F}),
                ObjectAnimator.ofFloat(ringTwo, "ringSize", new float[]{0.0F, ringSize}),
                ObjectAnimator.ofInt(ringTwo, "ringAlpha", new int[]{510, 0}),
                ObjectAnimator.ofInt(ringTwo, "ringWidth", new int[]{ringWidth, 1})
        });
        ringAnimator2.setStartDelay(RING_DELAY_MS);
        ringAnimator2.setDuration(1000L);
        ringAnimator2.start();

        AnimatorSet ringAnimator3 = new AnimatorSet();
        ringAnimator3.playTogether(new Animator[]{
                ObjectAnimator.ofFloat(ringThree, "progress", new float[]{0.0F, 1.0F}),
                ObjectAnimator.ofFloat(ringThree, "ringSize", new float[]{0.0F, ringSize}),
                ObjectAnimator.ofInt(ringThree, "ringAlpha", new int[]{510, 0}),
                ObjectAnimator.ofInt(ringThree, "ringWidth", new int[]{ringWidth, 1})
        });
        ringAnimator3.setStartDelay(500L);
        ringAnimator3.setDuration(1000L);
        // Loops the pulse: when the third ring ends and cycling is still on, MSG_RING_ANIM runs
        // this method again 100 ms later. One full cycle is about 500 + 1000 + 100 = 1600 ms.
        ringAnimator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (ScanActivity.this.iconCycling == true) {
                    ScanActivity.this.handler.sendEmptyMessageDelayed(MSG_RING_ANIM, (long) TEXT_DELAY_MS);
                }
            }
        });
        ringAnimator3.start();
    }

    /**
     * Shows one package icon. The current icon fades out over 100 ms and the new one fades in
     * after a 110 ms offset. The method then reschedules itself through MSG_ICON_NEXT every 1000
     * ms while iconCycling is true.
     */
    private void cycleIcon() {
        if (!this.iconCycling) {
            return;
        }
        android.view.animation.Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration((long) TEXT_DELAY_MS);
        this.animImage.startAnimation(fadeOut);
        Drawable icon = null;
        // With no package list, or an empty one, the default icon is used each time.
        if (this.packageNames == null || this.packageNames.size() <= 0) {
            icon = ContextCompat.getDrawable(this, R.drawable.default_app_icon);
        } else {
            int listSize = this.packageNames.size() - 1;
            // Wraps the index: with 5 packages, index 5 goes back to 0.
            if (this.iconIndex > listSize) {
                this.iconIndex = 0;
            }
            String pkgName = this.packageNames.get(this.iconIndex);
            icon = loadAppIcon(pkgName);
        }
        // A null icon, from an uninstalled package for example, leaves the previous image in
        // place.
        if (icon != null) {
            this.animImage.setImageDrawable(icon);
        }
        android.view.animation.Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration((long) TEXT_DELAY_MS);
        fadeIn.setStartOffset(110L);
        this.animImage.startAnimation(fadeIn);
        // The index moves forward after use, so the wrap check applies on the next call.
        this.iconIndex++;
        if (this.iconCycling) {
            this.handler.sendEmptyMessageDelayed(MSG_ICON_NEXT, 1000L);
        }
    }

    /**
     * Shrinks the main ring from startRingSize to 0 and fades it from 255 to 0 over 250 ms. When
     * the fade ends the summary is shown and the flag is cleared.
     */
    private void fadeOutRing() {
        AnimatorSet ringAnimator = new AnimatorSet();
        ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(this.mainRing, "ringSize", new float[]{this.startRingSize, 0.0F});
        sizeAnim.setDuration(250L);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(this.mainRing, "ringAlpha", new int[]{255, 0});
        alphaAnim.setDuration(250L);
        ringAnimator.playTogether(new Animator[]{sizeAnim, alphaAnim});
        ringAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ScanActivity.this.mainRing.setRingAlpha(0);
                ScanActivity.this.updateSummaryViews();
                ScanActivity.this.ringAnimRunning = false;
            }
        });
        // A call made during a fade builds an animator but never starts it, so its listener never
        // fires and the summary is not built twice. The icon fade below still runs.
        if (!this.ringAnimRunning) {
            ringAnimator.start();
            this.ringAnimRunning = true;
        }
        android.view.animation.Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(150L);
        fadeOut.setFillAfter(true);
        this.animImage.startAnimation(fadeOut);
    }

    /**
     * Posted after MSG_RING_FULL, so the ring shows full for 150 ms before it fades.
     */
    private void scheduleFinish() {
        this.handler.sendEmptyMessageDelayed(MSG_RING_FADE, 150L);
    }

    /**
     * Returns null for any exception, such as a package that no longer exists. Callers treat null
     * as "keep the current image".
     */
    private Drawable loadAppIcon(String packageName) {
        Drawable icon = null;
        PackageManager pm = getPackageManager();
        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (Exception e) {
        }
        return icon;
    }

    /**
     * Keeps apps that have nonzero flags, lack bit 1 (ApplicationInfo.FLAG_SYSTEM), have a
     * sourceDir and a package name, and are outside "com.telsarix.". If the package manager
     * throws, the shell listing is used instead. If it returns null, this method returns null.
     */
    private ArrayList<String> listInstalledPackages() {
        List<ApplicationInfo> apps = null;
        ArrayList<String> packages = new ArrayList();
        PackageManager pm = getPackageManager();
        try {
            apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("method", "ScanActExcept");
            eventBundle.putString("content", "package manager died");
            eventBundle.putString("content_type", "AVScanAct");
            // Fall back to the shell package list when the package manager fails
            return listThirdPartyPackages();
        }
        if (apps == null) {
            return null;
        }
        for (ApplicationInfo app : apps) {
            if (!(app.flags == 0 || (app.flags & 1) > 0 || app.sourceDir == null || app.packageName == null || app.packageName.contains("com.telsarix."))) {
                packages.add(app.packageName);
            }
        }
        return packages;
    }

    /**
     * Runs "pm list package -3" and reads its output as UTF-8. Each line looks like
     * "package:name", and substring(8) removes the 8-character prefix, so
     * "package:org.example.app" becomes "org.example.app". Any exception returns null, and the
     * reader is closed in every case.
     */
    private ArrayList<String> listThirdPartyPackages() {
        ArrayList<String> packages = new ArrayList();
        Runtime run = Runtime.getRuntime();
        BufferedReader reader = null;
        try {
            Process process = run.exec("pm list package -3");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else if (line.startsWith("package:") && !line.contains("com.telsarix.")) {
                    packages.add(line.substring(8));
                }
            }
            return packages;
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Starting icon index: the current time in milliseconds modulo the list size. With 10 packages
     * and a time ending in 1234, it returns 4. It returns 0 for a null or empty list.
     */
    private int pickRandomIndex() {
        if (this.packageNames == null) {
            return 0;
        }
        int listSize = this.packageNames.size();
        if (listSize <= 0) {
            return 0;
        }
        return (int) (System.currentTimeMillis() % ((long) listSize));
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns 0 if it does not
     * exist.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Runs on the main thread through ScanHandler and turns the codes posted by listeners into
     * view changes.
     */
    private void processMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_SCAN:
                this.initScanCalled = true;
                // Saved so later launches allow back presses before any scan has started.
                this.settings.putBoolean("initscancalled", true);
                beginScan();
                return;
            case MSG_NOTICE:
                statusText.setText(R.string.scan_status_update);
                return;
            case MSG_UPDATE_RESULT:
                // arg1 is the code from onStatusCode: 1 means up to date, -6 means skipped, and
                // any other value means the update failed. The spinning image stops in every case.
                this.scanDone = true;
                this.rotateImage.clearAnimation();
                this.rotateImage.setVisibility(View.INVISIBLE);
                int result = msg.arg1;
                if (result == 1) {
                    statusText.setText(R.string.scan_status_update);
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(R.string.scan_update_latest);
                    return;
                } else if (result == -6) {
                    statusText.setText(R.string.scan_update_skipped);
                    return;
                } else {
                    statusText.setText(R.string.scan_update_failed);
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(R.string.scan_update_failed_detail);
                    return;
                }
            // arg1 is progress in permille, arg2 the scanned count and obj the total count as an
            // Integer. For example, arg1 537 gives ring progress 0.537 and shows "53".
            case MSG_PROGRESS:
                // Clamps a negative count to 0 before it is used.
                if (this.scannedCount < 0) {
                    this.scannedCount = 0;
                }
                // Progress above 200 permille switches the status to "scanning" and clears the
                // detail line once, before the count is written.
                if (msg.arg1 > 200) {
                    this.showingProgress = true;
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText("");
                    statusText.setText(R.string.scan_status_scanning);
                }
                if (!this.showingProgress && msg.arg1 > 1000) {
                    return;
                }
                this.mainRing.setProgress(((float) msg.arg1) / 1000.0F);
                Integer val = (Integer) msg.obj;
                // Uses the scanned count in arg2 when it is positive. Otherwise 0 is shown, as
                // long as the Integer in obj is positive. When both are zero, the detail text is
                // left as it was.
                if (msg.arg2 > 0) {
                    detailText.setText(String.format(getResources().getText(R.string.scan_progress_format).toString(), new Object[]{msg.arg2, val}));
                } else if (((Integer) msg.obj).intValue() > 0) {
                    TextView textView = detailText;
                    String string = getResources().getText(R.string.scan_progress_format).toString();
                    Object[] objArr = new Object[]{0, val};
                    textView.setText(String.format(string, objArr));
                }
                // Integer division truncates, so 999 shows 99. Locale.ROOT keeps the digits ASCII.
                percentText.setText(String.format(Locale.ROOT, "%d", new Object[]{Integer.valueOf(msg.arg1 / 10)}));
                return;
            // Posted by onDeviceStep. It puts the device icon in the centre, and a later cycleIcon
            // call replaces it while cycling goes on.
            case MSG_ERROR:
                statusText.setText(R.string.scan_status_device);
                detailText.setText("");
                animImage.setImageResource(R.drawable.scan_device_icon);
                animImage.setVisibility(View.VISIBLE);
                return;
            case MSG_WEAK_POINT:
                statusText.setText(R.string.scan_status_weak_point);
                return;
            // These codes change nothing on screen. They matter only through lastMessage.
            case MSG_WAIT:
            case MSG_SCAN_ABORTED:
                return;
            case MSG_ICON_CYCLE:
                cycleIcon();
                return;
            // onScanFinished posts this twice, the second time with the infected count in arg1,
            // which is not read here.
            case MSG_SCAN_DONE:
                statusText.setText(R.string.scan_status_done);
                return;
            case MSG_RING_FULL:
                this.mainRing.setProgress(1.0F);
                return;
            case MSG_RING_FADE:
                fadeOutRing();
                return;
            case MSG_RING_ANIM:
                startRingAnimations();
                return;
            case MSG_ICON_NEXT:
                cycleIcon();
                return;
            // Polls every 1000 ms after a cancel until the scanner stops, then runs the same
            // teardown as onScanStopped, in case that callback never arrives.
            case MSG_POLL_SCAN:
                if (AntiVirusScanner.getInstance(this).isScanning()) {
                    this.handler.sendEmptyMessageDelayed(MSG_POLL_SCAN, 1000L);
                    return;
                }
                this.iconCycling = false;
                AntiVirusScanner.getInstance(this).removeListener(this);
                this.handler.sendEmptyMessage(MSG_RING_FULL);
                scheduleFinish();
                // Code 12 is SCAN_TYPE_DEFAULT. Only that type records the completed initial scan.
                if (this.scanType == 12) {
                    this.settings.putBoolean("initscancompleted", true);
                }
                // Marks teardown as done, so a late onScanStopped does not run it again.
                this.scanType = SCAN_TYPE_DONE;
                return;
            default:
                return;
        }
    }

    /**
     * Installs a RingView as the view background. RingView is passed as a Drawable and draws
     * itself there.
     */
    private void setBackgroundSafe(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * On OK, sets cancelled. If the scanner is still running, it asks it to cancel and starts
     * polling every 1000 ms. If not, the screen simply finishes. Other buttons do nothing here.
     */
    private void showCancelDialog() {
        DialogHelper.showTwoButtonDialog(this, getString(R.string.scan_cancel_title), getString(R.string.scan_cancel_message), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == AppResources.ViewIds.two_button_ok) {
                    ScanActivity.this.cancelled = true;
                    if (AntiVirusScanner.getInstance(ScanActivity.this).isScanning()) {
                        AntiVirusScanner.getInstance(ScanActivity.this).cancelScan(null);
                        ScanActivity.this.handler.sendEmptyMessageDelayed(MSG_POLL_SCAN, 1000L);
                        // For the default type, a cancelled scan clears scanFailed and saves false
                        // under "initscansuccess".
                        if (ScanActivity.this.scanType == SCAN_TYPE_DEFAULT) {
                            ScanActivity.this.scanFailed = false;
                            ScanActivity.this.settings.putBoolean("initscansuccess", false);
                            return;
                        }
                        return;
                    }
                    ScanActivity.this.finish();
                }
            }
        });
    }

    private void showHelpDialog() {
        new CustomDialog(this, CustomDialog.ButtonType.eOneButton, false, false).setIcon(R.drawable.dialog_help_icon).setTitleText(getString(R.string.scan_help_title)).setDescription(getString(R.string.scan_help_message)).setButton(-2, getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).displayDialog();
    }

    /**
     * The progress panel and status text start shifted down and transparent, then slide in over
     * 750 ms. Delays are 0/300 ms in auto mode and 550/850 ms otherwise, so the status text always
     * trails the panel by 300 ms.
     */
    private void animateTextsInAuto(boolean auto) {
        this.bottomPanel.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.progress_panel_offset));
        this.bottomPanel.setVisibility(View.VISIBLE);
        this.bottomPanel.setAlpha(0.0F);
        this.bottomPanel.animate().setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1.0F).setDuration(750L).setStartDelay(auto == true ? 0L : 550L).translationY(0.0F);
        this.statusText.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.status_text_offset));
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setAlpha(0.0F);
        this.statusText.animate().setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1.0F).setDuration(750L).setStartDelay(auto == true ? 300L : 850L).translationY(0.0F);
    }

    /**
     * Grows the main ring from 0 to startRingSize over 750 ms while it fades in over 150 ms. The
     * 550 ms manual delay matches the panel's delay.
     */
    private void animateRingInAuto(final boolean auto) {
        AnimatorSet ringAnimator = new AnimatorSet();
        ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(this.mainRing, "ringSize", new float[]{0.0F, this.startRingSize});
        sizeAnim.setDuration(750L);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(this.mainRing, "ringAlpha", new int[]{0, 255});
        alphaAnim.setDuration(150L);
        ringAnimator.playTogether(new Animator[]{sizeAnim, alphaAnim});
        if (auto == true) {
            ringAnimator.setStartDelay(0L);
        } else {
            ringAnimator.setStartDelay(550L);
        }
        ringAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If an update result has already arrived, the rotating image is not shown.
                // Otherwise it fades in over 150 ms and then starts spinning.
                if (!ScanActivity.this.scanDone) {
                    ScanActivity.this.rotateImage.setImageResource(R.drawable.scan_rotate_image);
                    android.view.animation.Animation rotateFadeIn = new AlphaAnimation(0.0F, 1.0F);
                    rotateFadeIn.setDuration(150L);
                    rotateFadeIn.setFillAfter(true);
                    rotateFadeIn.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            ScanActivity.this.startRotateAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {
                        }
                    });
                    ScanActivity.this.rotateImage.startAnimation(rotateFadeIn);
                }
            }
        });
        ringAnimator.start();
    }

    /**
     * Builds the result screen after the ring fades, then starts the completion animation and
     * colours the status bar. threatCount is rebuilt here from updateFailed, the weakPoint bits
     * and infectedCount.
     */
    private void updateSummaryViews() {
        findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        ImageView resultIcon = findViewById(R.id.result_icon);
        TextView resultTitle = findViewById(R.id.result_title);
        TextView resultSummary1 = findViewById(R.id.result_weak_point_text);
        TextView resultSummary2 = findViewById(R.id.result_infected_text);
        TextView resultSummary3 = findViewById(R.id.result_scanned_text);
        TextView resultSummary4 = findViewById(R.id.result_elapsed_text);
        Animation popAnim = AnimationUtils.loadAnimation(this, R.anim.result_pop);
        this.threatCount = 0;

        // The full summary is built when scanFailed is true or the initial type is neither 12 nor
        // 13. The else branch shows only the incomplete notice.
        if (this.scanFailed || !(this.initialScanType == 12 || this.initialScanType == 13)) {
            if (this.updateFailed) {
                // Example: with updateFailed true and weakPoint 6 (bits 2 and 4), the weak-point
                // line shows 3. With 2 infected files, threatCount becomes 5.
                this.threatCount = 0 + 1;
            }
            if ((this.weakPoint & 2) > 0) {
                this.threatCount++;
            }
            if ((this.weakPoint & 4) > 0) {
                this.threatCount++;
            }
            if ((this.weakPoint & 1) > 0) {
                this.threatCount++;
            }
            if ((this.weakPoint & 8) > 0) {
                this.threatCount++;
            }
            resultSummary1.setText(String.format(getResources().getString(R.string.result_weak_point_format), new Object[]{this.threatCount}));
            // Infections are added after the weak-point line is written, so that line counts only
            // weak points.
            this.threatCount += this.infectedCount;
            resultSummary2.setText(String.format(getResources().getString(R.string.result_infected_format), new Object[]{this.infectedCount}));
            resultSummary3.setText(String.format(getResources().getString(R.string.result_scanned_format), new Object[]{this.scannedCount}));
            long diff = System.currentTimeMillis() - this.startTime;
            int hour = 0;
            int min = 0;
            // Splits whole seconds by repeated subtraction. 3725000 ms gives t = 3725, so 1 hour,
            // then 125 gives 2 minutes and 5 seconds: "01:02:05".
            long t = diff / 1000;
            while (t >= 3600) {
                hour++;
                t -= 3600;
            }
            while (t >= 60) {
                min++;
                t -= 60;
            }
            int sec = (int) t;
            Object[] objArr = new Object[1];
            objArr[0] = String.format(Locale.getDefault(), "%02d:%02d:%02d", new Object[]{hour, min, sec});
            resultSummary4.setText(String.format(getResources().getString(R.string.result_elapsed_format), objArr));
            if (this.threatCount > 0) {
                resultIcon.setImageResource(R.drawable.result_warning_icon);
                resultTitle.setText(R.string.result_threats_found);
                // Type 15 never shows the weak-point line, even when threats exist.
                if (this.initialScanType == 15) {
                    resultSummary1.setVisibility(View.GONE);
                }
            } else {
                resultSummary1.setVisibility(View.GONE);
                resultSummary2.setVisibility(View.GONE);
            }
            resultIcon.startAnimation(popAnim);
            resultTitle.startAnimation(popAnim);
            resultSummary3.startAnimation(popAnim);
            resultSummary4.startAnimation(popAnim);
            if (this.threatCount > 0) {
                if (this.initialScanType != 15) {
                    resultSummary1.startAnimation(popAnim);
                }
                resultSummary2.startAnimation(popAnim);
            }
        } else {
            // The incomplete case counts as one threat, so onFinished sends the launcher intent
            // and the status bar turns to the threat colour.
            this.threatCount = 1;
            CardManager.getInstance().addNoticeCard(true);
            resultTitle.setText(R.string.result_scan_incomplete);
            resultIcon.setImageResource(R.drawable.result_warning_icon);
            resultIcon.startAnimation(popAnim);
            resultTitle.startAnimation(popAnim);
            resultSummary1.setVisibility(View.GONE);
            resultSummary2.setVisibility(View.GONE);
            resultSummary3.setVisibility(View.GONE);
            resultSummary4.setVisibility(View.GONE);
        }

        // The completion animation is centred on the app icon. Its global y is reduced by the
        // status bar height to give a position inside the window.
        Rect animRect = new Rect();
        this.animImage.getGlobalVisibleRect(animRect);
        this.scanCompletedView.startCompletionAnimation(this.threatCount, animRect.centerX(), animRect.centerY() - getStatusBarHeight());

        Window window = getWindow();
        if (this.threatCount > 0) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_threat));
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
        }
    }

    /**
     * Registers this screen as a listener unless cancelled. On the first call only, it clears
     * paused so callbacks are processed and starts the scan of the current type.
     */
    private void startScanIfNeeded() {
        if (this.cancelled) {
            return;
        }
        this.scanner.addListener(this);
        if (!this.scanStarted) {
            this.paused = false;
            this.scanStarted = true;
            int scanType = this.scanType;
            if (scanType == 12 || scanType == 13) {
                this.scanner.startScanType(scanType);
            } else {
                this.scanner.startScanType(scanType);
            }
        }
    }

    /**
     * Called by MSG_INIT_SCAN. iconCycling is set before the pulse starts, because the pulse loop
     * checks it when each pulse ends.
     */
    public void beginScan() {
        if (this.cancelled) {
            return;
        }
        this.iconCycling = true;
        startRingAnimations();
        startScanIfNeeded();
    }

    private void startRotateAnimation() {
        // An update result that arrived first keeps the image from spinning.
        if (this.scanDone) {
            return;
        }
        // It spins about its own centre and stops only through clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0.0F, -360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(1000L);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        this.rotateImage.startAnimation(rotate);
    }

    /**
     * Posts the status code in arg1. For the default type, any code other than 1 or -6 is also
     * reported through CardManager and counted as a weak point in the summary.
     */
    @Override
    public void onStatusCode(int code) {

        if (this.paused) {
            return;
        }
        this.lastMessage = MSG_UPDATE_RESULT;
        this.handler.sendMessage(this.handler.obtainMessage(MSG_UPDATE_RESULT, code, 0));
        if (this.scanType != SCAN_TYPE_DEFAULT || code == 1 || code == -6) {
            return;
        }
        CardManager.getInstance();
        CardManager.reportUpdateFailure(true, code, getApplicationContext());
        this.updateFailed = true;
    }

    /**
     * Starts the icon cycle, which then reschedules itself.
     */
    @Override
    public void onScanStarting() {
        if (this.paused) {
            return;
        }
        this.handler.sendEmptyMessage(MSG_ICON_CYCLE);
        this.lastMessage = MSG_ICON_CYCLE;
    }

    /**
     * Records the final counts and sets scanFailed. A successful default-type scan clears it. A
     * failed scan of type 12, 13, 8, 14 or 3 sets it and saves true. Other types leave it
     * unchanged.
     */
    @Override
    public void onScanFinished(boolean success, int scanned, int total, int infected) {
        if (this.paused) {
            return;
        }
        if (success) {
            if (this.scanType == SCAN_TYPE_DEFAULT) {
                this.scanFailed = false;
                this.settings.putBoolean("initscansuccess", false);
            }
        } else {
            int i = this.scanType;
            if (i == 12 || i == 13 || i == 8 || i == 14 || i == 3) {
                this.scanFailed = true;
                this.settings.putBoolean("initscansuccess", true);
            }
        }
        this.scannedCount = scanned;
        this.infectedCount = infected;
        this.handler.sendEmptyMessage(MSG_SCAN_DONE);
        this.handler.sendMessage(this.handler.obtainMessage(MSG_SCAN_DONE, infected, 0));
        this.lastMessage = MSG_SCAN_DONE;
    }

    /**
     * Always stores the flags. The status text changes only if the last posted code is below 1004.
     * For example, after onScanBegun has posted 1005, new flags update weakPoint but not the text.
     */
    @Override
    public void onFlagsChanged(int flags) {
        if (this.paused) {
            return;
        }
        this.weakPoint = flags;
        if (this.lastMessage < MSG_WEAK_POINT) {
            this.handler.sendEmptyMessage(MSG_WEAK_POINT);
            this.lastMessage = MSG_WEAK_POINT;
        }
    }

    /**
     * The status text switches to the update message when processMessage handles MSG_NOTICE.
     */
    @Override
    public void onUpdateStarting() {
        if (this.paused) {
            return;
        }
        this.lastMessage = MSG_NOTICE;
        this.handler.sendEmptyMessage(MSG_NOTICE);
    }

    @Override
    public void onScanBegun() {
        if (this.paused) {
            return;
        }
        this.handler.sendEmptyMessage(MSG_WAIT);
        this.lastMessage = MSG_WAIT;
    }

    @Override
    public void onIdle() {
        if (this.paused) {
            return;
        }
        this.handler.sendEmptyMessage(MSG_SCAN_ABORTED);
        this.lastMessage = MSG_SCAN_ABORTED;
    }

    /**
     * Counts are taken only while cycling runs, so once the scan stops only onScanFinished sets
     * scannedCount. The infection count travels in msg.obj.
     */
    @Override
    public void onScanProgress(int progressPermille, int scanCount, int infectionCount) {
        if (this.paused) {
            return;
        }
        if (this.iconCycling) {
            this.scannedCount = scanCount;
        }
        this.handler.sendMessage(this.handler.obtainMessage(MSG_PROGRESS, progressPermille, scanCount, Integer.valueOf(infectionCount)));
    }

    @Override
    public void onDeviceStep() {
        if (this.paused) {
            return;
        }
        this.handler.sendEmptyMessage(MSG_ERROR);
        this.lastMessage = MSG_ERROR;
    }

    @Override
    public void onScanStopped() {
        if (this.paused) {
            // A previous scan ended while this screen was waiting; start its own scan now
            this.paused = false;
            if (!this.scanStarted && !this.cancelled) {
                this.scanStarted = true;
                AntiVirusScanner.getInstance(this).startScanType(this.scanType);
            }
            return;
        }
        // Normal stop: ends the icon and pulse loops and cancels any pending poll, so the poll and
        // this callback cannot both run teardown.
        this.iconCycling = false;
        this.handler.removeMessages(MSG_POLL_SCAN);
        // The guard makes teardown run once, whichever of this callback and the poll arrives
        // first.
        if (this.scanType != SCAN_TYPE_DONE) {
            AntiVirusScanner.getInstance(this).removeListener(this);
            this.handler.sendEmptyMessage(MSG_RING_FULL);
            scheduleFinish();
            if (this.scanType == SCAN_TYPE_DEFAULT) {
                this.settings.putBoolean("initscancompleted", true);
            }
            this.scanType = SCAN_TYPE_DONE;
        }
    }

    /**
     * Ignored until the initial scan has been triggered once. During a scan, or once the options
     * have been dismissed, it opens the cancel dialog, or does nothing if the scan was already
     * cancelled. If neither applies, the screen is marked done and closes. A finished default-type
     * scan returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (!initScanCalled) {
            return;
        }
        if (this.scanType != SCAN_TYPE_DONE) {
            if (this.scanStarted || this.startTime != 0) {
                if (!this.cancelled) {
                    showCancelDialog();
                    return;
                }
                return;
            }
            this.scanType = SCAN_TYPE_DONE;
        } else if (this.initialScanType == SCAN_TYPE_DEFAULT) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Saves each toggle under its preference key and restyles its row. Because onCreate attaches
     * this listener before calling setChecked, a saved "on" value is styled at startup. An "off"
     * value fires no change, so the layout's own styling remains.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.scan_detail_toggle) {
            this.settings.putBoolean("preference_scan_detail", isChecked);
            // Checked uses the primary title colour and the "on" text at 11 (unit 1 is
            // TypedValue.COMPLEX_UNIT_DIP). Unchecked uses the disabled colour and the "off" text
            // at 12.
            if (isChecked) {
                findViewById(R.id.scan_detail_row).setBackgroundResource(R.drawable.option_row_on);
                ((TextView) findViewById(R.id.scan_detail_title)).setTextColor(ContextCompat.getColor(this, R.color.primary));
                ((TextView) findViewById(R.id.scan_detail_description)).setText(R.string.scan_detail_on);
                ((TextView) findViewById(R.id.scan_detail_description)).setTextSize(1, 11.0F);
                return;
            }
            findViewById(R.id.scan_detail_row).setBackgroundResource(R.drawable.option_row_off);
            ((TextView) findViewById(R.id.scan_detail_title)).setTextColor(ContextCompat.getColor(this, R.color.text_disabled));
            ((TextView) findViewById(R.id.scan_detail_description)).setText(R.string.scan_option_off);
            ((TextView) findViewById(R.id.scan_detail_description)).setTextSize(1, 12.0F);
        } else if (buttonView.getId() == R.id.scan_pua_toggle) {
            this.settings.putBoolean("preference_scan_pua", isChecked);
            // The pua description is shown only while the option is off.
            if (isChecked) {
                findViewById(R.id.scan_pua_row).setBackgroundResource(R.drawable.option_row_on);
                ((TextView) findViewById(R.id.scan_pua_title)).setTextColor(ContextCompat.getColor(this, R.color.primary));
                findViewById(R.id.scan_pua_description).setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.scan_pua_row).setBackgroundResource(R.drawable.option_row_off);
            ((TextView) findViewById(R.id.scan_pua_title)).setTextColor(ContextCompat.getColor(this, R.color.text_disabled));
            findViewById(R.id.scan_pua_description).setVisibility(View.VISIBLE);
        } else if (buttonView.getId() == R.id.scan_cloud_toggle) {
            this.settings.putBoolean("preference_scan_cloud", isChecked);
            if (isChecked) {
                findViewById(R.id.scan_cloud_row).setBackgroundResource(R.drawable.option_row_on);
                ((TextView) findViewById(R.id.scan_cloud_title)).setTextColor(ContextCompat.getColor(this, R.color.primary));
                TextView view = (TextView) findViewById(R.id.scan_cloud_description);
                view.setText(getResources().getText(R.string.scan_cloud_on));
                view.setTextSize(1, 11.0F);
                return;
            }
            findViewById(R.id.scan_cloud_row).setBackgroundResource(R.drawable.option_row_off);
            ((TextView) findViewById(R.id.scan_cloud_title)).setTextColor(ContextCompat.getColor(this, R.color.text_disabled));
            TextView view2 = (TextView) findViewById(R.id.scan_cloud_description);
            view2.setText(getResources().getText(R.string.scan_option_off));
            view2.setTextSize(1, 12.0F);
        }
    }

    /**
     * The toggles themselves are unclickable, so tapping a row flips its toggle here and
     * onCheckedChanged does the rest.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.scan_detail_row) {
            ((ToggleButton) findViewById(R.id.scan_detail_toggle)).setChecked(true ^ ((ToggleButton) findViewById(R.id.scan_detail_toggle)).isChecked());
        } else if (view.getId() == R.id.scan_pua_row) {
            ((ToggleButton) findViewById(R.id.scan_pua_toggle)).setChecked(true ^ ((ToggleButton) findViewById(R.id.scan_pua_toggle)).isChecked());
        } else if (view.getId() == R.id.start_scan_button) {
            // Starts a manual scan only if the screen is not finished. invalidateOptionsMenu lets
            // the scan log item be disabled now that the button is unclickable.
            if (this.scanType != SCAN_TYPE_DONE) {
                hideButtons(false);
                invalidateOptionsMenu();
            }
        } else if (view.getId() == R.id.scan_cloud_row) {
            ((ToggleButton) findViewById(R.id.scan_cloud_toggle)).setChecked(true ^ ((ToggleButton) findViewById(R.id.scan_cloud_toggle)).isChecked());
        } else if (view.getId() == R.id.help_button) {
            showHelpDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Without successful authentication, the screen returns RESULT_OK and closes before any
        // scanner state is touched.
        if (!AuthState.isAuthSuccessful(getApplicationContext())) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        this.settings = new SettingsStore(this);
        this.scanner = AntiVirusScanner.getInstance(this);
        // Stays paused until onScanStopped or startScanIfNeeded clears it, so callbacks from a scan
        // already running are ignored.
        this.paused = true;
        this.scanFailed = this.settings.getBoolean("initscansuccess", false);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Both fields take the intent's type, defaulting to 12.
        this.scanType = this.initialScanType = getIntent().getIntExtra(EXTRA_SCAN_TYPE, 12);
        ActionBar actionBar = getSupportActionBar();
        int i = this.scanType;
        if (i != 12) {
            switch (i) {
                // Case 13 has no break, so it falls into case 12 and gets the scan title. Types
                // outside 12, 13, 15 and 16 keep the default title.
                case 13:
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                case 12:
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setTitle(R.string.scan_title);
                        break;
                    }
                    break;
                case 15:
                case 16:
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setTitle(R.string.custom_scan_title);
                        break;
                    }
                    break;
            }
        } else {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.scan_title);
            }
        }
        GuardGuideSettings guardGuideSettings = new GuardGuideSettings(this);
        // Non-short-circuit "|" calls all four checks. The device status row stays visible only if
        // at least one of them is true.
        boolean isGuarded = guardGuideSettings.isSystemLockEnabled() | guardGuideSettings.isRooted() | guardGuideSettings.isUnknownSourceEnabled();
        boolean isDanger = guardGuideSettings.isDevModeOn() | isGuarded;
        // Toggles are made unclickable so that taps reach them only through the row click handler.
        findViewById(R.id.scan_pua_toggle).setClickable(false);
        ((ToggleButton) findViewById(R.id.scan_pua_toggle)).setOnCheckedChangeListener(this);
        findViewById(R.id.scan_detail_toggle).setClickable(false);
        ((ToggleButton) findViewById(R.id.scan_detail_toggle)).setOnCheckedChangeListener(this);
        findViewById(R.id.scan_cloud_toggle).setClickable(false);
        ((ToggleButton) findViewById(R.id.scan_cloud_toggle)).setOnCheckedChangeListener(this);
        findViewById(R.id.scan_detail_row).setOnClickListener(this);
        findViewById(R.id.scan_pua_row).setOnClickListener(this);
        findViewById(R.id.scan_cloud_row).setOnClickListener(this);
        this.actionButton = (Button) findViewById(R.id.start_scan_button);
        this.actionButton.setOnClickListener(this);
        ((ToggleButton) findViewById(R.id.scan_detail_toggle)).setChecked(this.settings.getBoolean("preference_scan_detail", false));
        ((ToggleButton) findViewById(R.id.scan_pua_toggle)).setChecked(this.settings.getBoolean("preference_scan_pua", false));
        ((ToggleButton) findViewById(R.id.scan_cloud_toggle)).setChecked(this.settings.getBoolean("preference_scan_cloud", false));
        ((ImageButton) findViewById(R.id.help_button)).setOnClickListener(this);
        this.scanCompletedView = (ScanCompletedView) findViewById(R.id.scan_completed_view);
        this.scanCompletedView.setListener(this);
        this.scanCompletedView.setClickable(false);
        // Becomes reachable once onFinished makes the view clickable. A tap marks the type unset,
        // returns RESULT_OK for the default type and closes the screen.
        this.scanCompletedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.scanType = SCAN_TYPE_UNSET;
                if (ScanActivity.this.initialScanType == ScanActivity.SCAN_TYPE_DEFAULT) {
                    ScanActivity.this.setResult(RESULT_OK);
                }
                ScanActivity.this.finish();
            }
        });
        long lastProtection = this.settings.getLong("lastscan", 0);
        String resultText = getString(R.string.last_scan_label);
        // A stored time of 0 means no scan yet and shows a dash.
        if (lastProtection == 0) {
            ((TextView) findViewById(R.id.last_scan_text)).setText(resultText + " -");
        } else {
            ((TextView) findViewById(R.id.last_scan_text)).setText(resultText + " " + AppConstants.formatDateTime(lastProtection));
        }
        // Type 15 hides both the device and the mode rows. Other types hide the device row only
        // when no risk check is true.
        if (this.scanType == 15) {
            findViewById(R.id.device_status_row).setVisibility(View.GONE);
            findViewById(R.id.scan_mode_row).setVisibility(View.GONE);
        } else if (!isDanger) {
            findViewById(R.id.device_status_row).setVisibility(View.GONE);
        }
        RelativeLayout animateRingArea = (RelativeLayout) findViewById(R.id.ring_area);
        this.animImage = (ImageView) findViewById(R.id.app_icon_image);
        this.rotateImage = (ImageView) findViewById(R.id.rotate_image);
        this.bottomPanel = (RelativeLayout) findViewById(R.id.progress_panel);
        this.percentText = (TextView) findViewById(R.id.percent_text);
        this.statusText = (TextView) findViewById(R.id.status_text);
        this.detailText = (TextView) findViewById(R.id.detail_text);
        // The rings are drawables set as view backgrounds. Each starts at alpha 0, so nothing
        // shows until the animations run.
        this.mainRing = new RingView.RingViewBuilder().setSize(getResources().getDimensionPixelSize(R.dimen.main_ring_size)).setFillColor(ContextCompat.getColor(this, R.color.ring_fill)).setStrokeColor(ContextCompat.getColor(this, R.color.ring_stroke)).setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.main_ring_stroke)).build();
        this.mainRing.setRingAlpha(0);
        setBackgroundSafe(animateRingArea, this.mainRing);

        this.ringOne = new RingView.RingViewBuilder().setSize(getResources().getDimensionPixelSize(R.dimen.pulse_ring_size)).setFillColor(ContextCompat.getColor(this, android.R.color.transparent)).setStrokeColor(ContextCompat.getColor(this, R.color.ring_stroke)).setStrokeWidth(0).build();
        this.ringOne.setRingAlpha(0);
        setBackgroundSafe(findViewById(R.id.pulse_ring_1), this.ringOne);

        this.ringTwo = new RingView.RingViewBuilder().setSize(getResources().getDimensionPixelSize(R.dimen.pulse_ring_size)).setFillColor(ContextCompat.getColor(this, android.R.color.transparent)).setStrokeColor(ContextCompat.getColor(this, R.color.ring_stroke)).setStrokeWidth(0).build();
        this.ringTwo.setRingAlpha(0);
        setBackgroundSafe(findViewById(R.id.pulse_ring_2), this.ringTwo);

        this.ringThree = new RingView.RingViewBuilder().setSize(getResources().getDimensionPixelSize(R.dimen.pulse_ring_size)).setFillColor(ContextCompat.getColor(this, android.R.color.transparent)).setStrokeColor(ContextCompat.getColor(this, R.color.ring_stroke)).setStrokeWidth(0).build();
        this.ringThree.setRingAlpha(0);
        setBackgroundSafe(findViewById(R.id.pulse_ring_3), this.ringThree);

        // Packages are listed once here and a random starting icon is chosen.
        this.packageNames = listInstalledPackages();
        this.iconIndex = pickRandomIndex();
        this.initScanCalled = this.settings.getBoolean("initscancalled", false);
        int i2 = this.scanType;
        // Types 12, 13 and 16 start right away in auto mode. Any other type waits for the start
        // button.
        if (!(i2 == 12 || i2 == 13 || i2 == 16)) {
            return;
        }
        hideButtons(true);
    }

    /**
     * Only type 15 has a menu, with the scan log entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.scanType == 15) {
            getMenuInflater().inflate(R.menu.menu_scan, menu);
        }
        return true;
    }

    /**
     * Drops every queued message first, so no delayed animation or poll reaches the views after
     * destruction, then unregisters from the scanner.
     */
    @Override
    protected void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        AntiVirusScanner.getInstance(this).removeListener(this);
        StaticService.refreshNotification(this);
        this.scannedCount = 0;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so the cancel dialog and result rules apply to it too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_scan_log) {
            ActivityLauncher.startScanLog(this, 0);
            overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The log item is enabled only while the start button is still clickable and at least one scan
     * log exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_scan_log);
        if (this.actionButton.isClickable()) {
            if (menuItem != null) {
                if (LogWriter.countLogs(0) > 0L) {
                    menuItem.setEnabled(true);
                } else {
                    menuItem.setEnabled(false);
                }
            }
        } else if (menuItem != null) {
            menuItem.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Left empty, so nothing is added to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
    }

    /**
     * Called by ScanCompletedView when its animation ends. If threats were counted, the launcher
     * PendingIntent is sent, and a cancelled intent is ignored. The view then becomes tappable so
     * the user can close the screen.
     */
    @Override
    public void onFinished() {
        if (this.threatCount > 0) {
            PendingIntent pending = AppConstants.createLauncherPendingIntent(this, 0, 0);
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
        this.scanCompletedView.setClickable(true);
    }

}
