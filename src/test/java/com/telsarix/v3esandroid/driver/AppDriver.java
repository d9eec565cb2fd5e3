package com.telsarix.v3esandroid.driver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import apiserverstub.ManagementServer;
import mailserverstub.MailServer;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

/**
 * Host driver: runs the app under Robolectric as its users would (README, "Start the app").
 * Starts the launcher activity from the manifest, or the component given in -Ddriver.start
 * (exported activity, service or worker class name, or a broadcast action); prints the screen, then
 * reads commands from standard input: screen, click TEXT|ID, type ID TEXT, back, wait SECONDS, start X, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriver {
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity activity;
    private final java.util.Deque<Activity> below = new java.util.ArrayDeque<>();
    private final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();
    private final java.util.Map<Activity, Activity> starter = new java.util.HashMap<>();

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("driver.start", String.join(" ", args));
        System.exit(JUnitCore.runClasses(AppDriver.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the app's API server is the loopback stand-in (stubs/server/apiserverstub)
        new SettingsStore(context).putString(PreferenceKeys.V3ES_API_SERVER_URL, ManagementServer.start().url());
        // report mail goes through the loopback SMTP stand-in (stubs/server/mailserverstub), named in the engine configuration
        java.io.File mmsv = new java.io.File(context.getFilesDir(), "telsarix/engine/mmsv.ini");
        mmsv.getParentFile().mkdirs();
        java.nio.file.Files.write(mmsv.toPath(), ("smtp_server=" + MailServer.start().address() + "\nreport_recipient=reports@localhost\n").getBytes());
        // the device's Google services: FirebaseApp as a google-services config would set it up (no server is reached)
        com.google.firebase.FirebaseApp.initializeApp(context, new com.google.firebase.FirebaseOptions.Builder()
                .setApplicationId("1:000000000000:android:0000000000000000").setProjectId("host").setApiKey("host").build());
        // a device without MDM settings answers an empty bundle (Robolectric: null)
        Shadows.shadowOf((android.content.RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new android.os.Bundle());
        processStart(context);
        String first = System.getProperty("driver.start", "");
        try {
            start(first.isEmpty() ? launcher() : first);
        } catch (SecurityException e) {
            System.out.println("! " + e);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split("\\s+", 3);
            try {
                switch (cmd[0]) {
                    case "quit": return;
                    case "screen": break;
                    case "start": start(line.trim().substring(6).trim()); break;
                    case "back": if (activity != null) activity.onBackPressed(); break;
                    case "click": click(line.trim().substring(6).trim()); break;
                    case "type": ((EditText) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : ""); break;
                    case "wait": waitFor(Integer.parseInt(cmd[1])); break;
                    default: System.out.println("? commands: screen, click TEXT|ID, type ID TEXT, back, wait SECONDS, start X, quit"); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            printScreen();
        }
    }

    /**
     * What a device gives the app's process at its start: the process is named after the package (WorkManager runs
     * work in that process only), the active network is connected (Wi-Fi, internet, validated: WorkManager's network
     * constraint), and the manifest's content providers are created (androidx.startup's initialises WorkManager);
     * Robolectric names no process, has a cellular network without those capabilities, and creates a provider only
     * when it is resolved.
     */
    static void processStart(Context context) throws Exception {
        context.getApplicationInfo().processName = context.getPackageName();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        for (android.content.pm.ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    private String launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest: give -Ddriver.start");
        return found.get(0).activityInfo.name;
    }

    private void start(String what) throws Exception {
        Class<?> type = null;
        try { type = Class.forName(what); } catch (ClassNotFoundException e) { /* a broadcast action */ }
        if (type == null) {
            context.sendBroadcast(new Intent(what).setPackage(context.getPackageName()));
        } else if (Activity.class.isAssignableFrom(type)) {
            // only the app starts its unexported activities (tries of screens behind the licence begin from test code)
            if (!context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, type), 0).exported) {
                throw new SecurityException("not exported: " + what);
            }
            activity = launch(type.asSubclass(Activity.class), new Intent(context, type));
        } else if (Service.class.isAssignableFrom(type)) {
            Robolectric.buildService(type.asSubclass(Service.class), new Intent(context, type)).create().startCommand(0, 1);
        } else if (ListenableWorker.class.isAssignableFrom(type)) {
            ListenableWorker worker = TestListenableWorkerBuilder.from(context, type.asSubclass(ListenableWorker.class)).build();
            ListenableFuture<ListenableWorker.Result> result = worker.startWork();
            // answers that complete the work may arrive on the main thread
            while (!result.isDone()) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            System.out.println("worker result: " + result.get());
        } else if (BroadcastReceiver.class.isAssignableFrom(type)) {
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(context, new Intent());
        } else {
            throw new IllegalArgumentException("not a component: " + what);
        }
        printScreen();
    }

    /** Creates the activity and, unless it finished in onCreate (a device takes such an activity no further), starts and resumes it. */
    static Activity launch(Class<? extends Activity> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        return controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
    }

    /** Lets background work (network, scans, workers) go on for that time, idling the main looper as it does. */
    private void waitFor(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private void click(String target) {
        View view = find(target);
        if (view != null) { view.performClick(); return; }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            for (int which : new int[] {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
                android.widget.Button b = ((android.app.AlertDialog) dialog).getButton(which);
                if (b != null && target.contentEquals(b.getText())) { b.performClick(); return; }
            }
        }
        throw new IllegalArgumentException("no view " + target);
    }

    /** A view by id name or by its text: in the latest dialog first, then in the activity. */
    private View find(String target) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View v = find(dialog.getWindow().getDecorView(), target);
            if (v != null) return v;
        }
        return current() == null ? null : find(current().getWindow().getDecorView(), target);
    }

    private View find(View v, String target) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (target.equals(idName(v)) || (v instanceof TextView && target.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity on top: the next one started, or, when the top one finishes, the one below with its result. */
    private Activity current() {
        for (Intent next; (next = Shadows.shadowOf((Application) context).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                System.out.println("started " + next);
                continue;
            }
            try {
                Activity started = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                if (activity != null && !activity.isFinishing()) below.push(activity);
                startedBy.put(started, next);
                starter.put(started, activity);
                activity = started;
            } catch (Exception e) {
                System.out.println("started " + next + " (" + e + ")");
            }
        }
        if (activity != null && activity.isFinishing() && !below.isEmpty()) {
            Activity done = activity;
            activity = below.pop();
            Activity resultTo = starter.remove(done);
            if (resultTo != null) {
                Shadows.shadowOf(resultTo).receiveResult(startedBy.remove(done), Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
            }
            ShadowLooper.idleMainLooper();
            return current();
        }
        return activity;
    }

    private void printScreen() {
        ShadowLooper.idleMainLooper();
        Activity shown = current();
        if (shown != null) {
            System.out.println("== " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
            print(shown.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (!text.isEmpty() || (id != null && (v.isClickable() || v instanceof Checkable))) {
            System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\"")
                    + (v instanceof Checkable ? (((Checkable) v).isChecked() ? " [on]" : " [off]") : "")
                    + (v.isEnabled() ? "" : " (disabled)"));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return null; }
    }
}
