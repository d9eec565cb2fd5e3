/*
 * Runs a foreground service that keeps a real-time notification up, watches downloads and package
 * installs, and relays status events to listeners. Callers register listeners through static
 * methods that change the static registries directly, then start the service with an intent
 * carrying a request code, which onStartCommand dispatches. Timer listeners are keyed by interval,
 * and ServiceHandler drives one tick clock whose step is the greatest common divisor of those
 * intervals. Requests sent through startWithRequest or refreshNotification first recheck
 * isServiceEnabled and stop the service when the settings no longer allow it.
 */
package com.telsarix.v3esandroid.service;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.PendingIntentCompat;
import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antivirus.AntiVirusManager;
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.antivirus.DownloadObserver;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.main.LauncherActivity;
import com.telsarix.v3esandroid.main.receiver.MainEventReceiver;
import com.telsarix.v3esandroid.notimgr.NotificationChannels;
import com.telsarix.v3esandroid.notimgr.NotificationHelper2;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings;

import junit.framework.Assert;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

@SuppressLint("UseSparseArrays") 
public class StaticService extends Service {

	/**
	 * Request codes travel in the EXTRA_REQ_CODE intent extra and are dispatched in
	 * onStartCommand; REQ_CODE_NONE is the fallback when the extra is absent, which lands in the
	 * default branch.
	 */
	public static final int REQ_CODE_NONE = -1;
	public static final String EXTRA_REQ_CODE = "req_code";
	public static final int REQ_RELEASE = 0;
	public static final int REQ_STOP_TIMER = 1;
	public static final int REQ_ADD_LISTENER = 2;
	public static final int REQ_ADD_TIMER_LISTENER = 3;
	public static final int REQ_UPDATE = 4;
	public static final int REQ_STOP = 5;
	public static final int REQ_UNHANDLED_6 = 6;
	public static final int REQ_SHOW_NOTICE = 7;
	public static final int REQ_UNHANDLED_8 = 8;
	public static final int REQ_APPLY_STATE = 9;
	public static final int REQ_SHOW_ALTERNATE_NOTICE = 10;
	private static final int UNSET = -1;
	/**
	 * Used only by addIntervalListener when the first timer listener arrives; onStartCommand turns
	 * it into handler message 3, the first tick.
	 */
	private static final int REQ_START_TIMER = 100;
	private static final String KEY_ICON = "icon";
	@SuppressLint("UseSparseArrays")
	private static HashMap<Long, HashSet<ServiceStatusListener>> timerListeners = new HashMap<>();
	private static HashSet<ServiceStatusListener> listeners = new HashSet<>();
	/**
	 * Scan handed over by enqueueScan and consumed by the REQ_APPLY_STATE branch; while it is
	 * non-null, further enqueueScan calls are refused.
	 */
	private static AntiVirusManager pendingManager = null;
	private static int pendingState = -1;
	/**
	 * Step of the tick clock; set to the interval most recently passed to addIntervalListener or
	 * changeInterval.
	 */
	private static long tickIntervalMillis = 400;
	/**
	 * Reference time for the tick clock, reset only when the first timer listener is added; onTick
	 * measures elapsed time from it.
	 */
	private static long timerStartMillis = 0;
	/**
	 * Scan progress shown in the notification; -1 means none, which hides the progress bar.
	 */
	private static int progressPercent = -1;
	/** Set while a service instance exists (onCreate to onDestroy). */
	private static boolean created = false;

	private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;
	private final ServiceHandler handler = new ServiceHandler(this);
	private BroadcastReceiver eventReceiver = null;
	private DownloadObserver downloadObserver;

	/**
	 * Returns false without contacting the service when there are no plain listeners. Otherwise
	 * REQ_RELEASE makes the service send STATUS_RELEASED and then empty the plain set. If no timer
	 * listeners remain either, the tick is stopped and the service is asked to stop.
	 */
	public static boolean releaseListeners(Context ctx) {
		if(listeners.isEmpty()) {
			return false;
		}
		startWithRequest(ctx, REQ_RELEASE);
		if(timerListeners.isEmpty()) {
			startWithRequest(ctx, REQ_STOP_TIMER);
			stopStaticService(ctx);
		}
		return true;
	}

	private static void stopStaticService(Context ctx) {
		ctx.stopService(new Intent(ctx, StaticService.class));
	}

	/**
	 * The new interval becomes the tick before the listener is re-added, so addIntervalListener
	 * computes its GCD against it. If the listener was not registered at the old interval, &&
	 * skips the add and false is returned, yet the tick has already changed.
	 */
	public static boolean changeInterval(Context ctx, ServiceStatusListener serviceStatusListener, long beforeIntervalMilli, long afterIntervalMilli) {
		Assert.assertNotNull(ctx);
		Assert.assertNotNull(serviceStatusListener);
		Assert.assertTrue(beforeIntervalMilli > 0);
		Assert.assertTrue(afterIntervalMilli > 0);
		setTickInterval(afterIntervalMilli);
		return removeFromInterval(beforeIntervalMilli, serviceStatusListener) && addIntervalListener(ctx, serviceStatusListener, afterIntervalMilli);
	}

	public static void sendRequest(Context ctx, int reqCode) {
		startWithRequest(ctx, reqCode);
	}

	static long getTickInterval() {
		return tickIntervalMillis;
	}

	static HashMap getTimerListeners() {
		return timerListeners;
	}

	static long getTimerStartMillis() {
		return timerStartMillis;
	}

	/**
	 * Returns false, leaving the set unchanged, when settings disable the service or the listener
	 * is already present. Otherwise the service answers with STATUS_REGISTERED, which
	 * notifyListeners sends to every listener in both registries.
	 */
	public static boolean registerListener(Context ctx, ServiceStatusListener listener) {
		Assert.assertNotNull(ctx);
		Assert.assertNotNull(listener);
		if(!isServiceEnabled(ctx)) {
			return false;
		}
		if(listeners.contains(listener)) {
			return false;
		}
		listeners.add(listener);
		startWithRequest(ctx, REQ_ADD_LISTENER);
		return true;
	}

	public static boolean addIntervalListener(Context ctx, ServiceStatusListener listener, long interval) {
		Assert.assertNotNull(ctx);
		Assert.assertNotNull(listener);
		Assert.assertTrue(interval > 0);
		if(!isServiceEnabled(ctx)) {
			return false;
		}
		int reqCode = REQ_ADD_TIMER_LISTENER;
		// The first timer listener starts the tick clock
		if (timerListeners.values().isEmpty()) {
			timerStartMillis = System.currentTimeMillis();
			reqCode = REQ_START_TIMER;
		}
		// Runs before the duplicate check, so the tick changes even when false is returned. A later
		// listener makes the tick the greatest common divisor, so every interval stays a multiple.
		setTickInterval(reqCode == REQ_START_TIMER ? interval : BigInteger.valueOf(tickIntervalMillis).gcd(BigInteger.valueOf(interval)).longValue());
		if (timerListeners.get(interval) == null) {
			timerListeners.put(interval, new HashSet());
		}
		HashSet hashSet = timerListeners.get(interval);
		if (hashSet.contains(listener)) {
			return false;
		}
		hashSet.add(listener);
		startWithRequest(ctx, reqCode);
		return true;
	}

	/**
	 * Only one scan can wait at a time; while one is pending, this call returns false and the
	 * request is dropped. A negative state is cleared later without starting a scan.
	 */
	public static boolean enqueueScan(final Context ctx, AntiVirusManager fileMonitor, int state) {
		Assert.assertNotNull(ctx);
		Assert.assertNotNull(fileMonitor);
		if (pendingManager != null) {
			return false;
		}
		pendingManager = fileMonitor;
		pendingState = state;
		startWithRequest(ctx, REQ_APPLY_STATE);
		return true;
	}

	/**
	 * Both registries hear every status, not only ticks. Only STATUS_RELEASED empties the plain
	 * set, and timer listeners stay registered.
	 */
	private void notifyListeners(int status) {
		if(!listeners.isEmpty()) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				((ServiceStatusListener) it.next()).onStatusChanged(this, status);
			}
			if (status == ServiceStatusListener.STATUS_RELEASED) {
				listeners.clear();
			}
		}
		if(!timerListeners.isEmpty()) {
			Iterator it2 = timerListeners.keySet().iterator();
			while (it2.hasNext()) {
				Iterator it3 = timerListeners.get((Long) it2.next()).iterator();
				while (it3.hasNext()) {
					((ServiceStatusListener) it3.next()).onStatusChanged(this, status);
				}
			}
		}
	}

	private void clearListeners() {
		listeners.clear();
		timerListeners.clear();
	}

	/**
	 * Opens LauncherActivity with one int extra. On API 34 and later the options bundle allows the
	 * start from the background; earlier versions pass no options. The final false requests an
	 * immutable PendingIntent.
	 */
	public static PendingIntent createLaunchIntent(Context ctx, String key, int value, int reqCode, int flags) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(ctx, LauncherActivity.class));
		intent.putExtra(key, value);

		Bundle bundle = null;
		if (Build.VERSION.SDK_INT >= 34) {
			ActivityOptions optionsBackgroundActivityAllowed = ActivityOptions.makeBasic();
			optionsBackgroundActivityAllowed.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
			bundle = optionsBackgroundActivityAllowed.toBundle();
		}
		return PendingIntentCompat.getActivity(ctx, reqCode, intent, flags, bundle, false);
	}

	private Notification buildNotification(Context context) {
		PendingIntent contentIntent = createLaunchIntent(context, "from", 15, (int) System.currentTimeMillis() - 15, PendingIntent.FLAG_CANCEL_CURRENT);
		// Shows a progress bar out of 100 only while a scan runs and progressPercent is above -1;
		// otherwise the notification shows the plain real-time text.
		if (AntiVirusScanner.getInstance(context).isScanning() && progressPercent > -1) {
			return new NotificationCompat.Builder(context, "real_time_service").setSmallIcon(R.drawable.ic_noti_realtime).setContentTitle(context.getString(R.string.noti_realtime_title)).setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_MAX).setWhen(getWhenTime()).setShowWhen(false).setContentText(getString(R.string.noti_realtime_progress)).setContentInfo(progressPercent + getString(R.string.noti_percent)).setProgress(100, progressPercent, false).build();
		}
		return new NotificationCompat.Builder(context, "real_time_service").setSmallIcon(R.drawable.ic_noti_realtime).setContentTitle(context.getString(R.string.noti_realtime_title)).setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_MAX).setWhen(getWhenTime()).setShowWhen(false).setContentText(getString(R.string.noti_realtime_text)).build();
	}

	private long getWhenTime() {
 		return System.currentTimeMillis();
	}

	/**
	 * Needs a completed initial scan and successful authentication, plus at least one of web
	 * filtering, the notification icon or app control. Example: icon on (the default), scan done,
	 * auth failed gives false.
	 */
	public static boolean isServiceEnabled(Context context) {
		SettingsStore settingsStore = new SettingsStore(context.getApplicationContext());
		boolean isDisplayNotiIcon = settingsStore.getBoolean("preference_noti_icon_state", true);
		boolean isUseControl = settingsStore.getBoolean("preference_app_control_use_yn", false);
		boolean isUseWebFiltering = WebFilterSettings.isWebFilterUsed(context);
		boolean isScanComplete = settingsStore.getBoolean("initscancompleted", false);
		boolean authed = AuthState.isAuthSuccessful(context.getApplicationContext());

		return (isUseWebFiltering || isDisplayNotiIcon || isUseControl) && isScanComplete && authed;
	}

	/**
	 * True while the service is enabled but not yet created: requests then go through its start
	 * (enqueueScan) instead of running at once.
	 */
	public static boolean isStarting(Context context) {
		return isServiceEnabled(context) && !created;
	}

	public static boolean isRealTimeNotificationEnabled(Context context) {
		NotificationChannels notificationChannels = new NotificationChannels(context);
		return notificationChannels.areNotificationsEnabled() && notificationChannels.isChannelEnabled("real_time_service");
	}

	/**
	 * Listens for package-added and package-replaced broadcasts with the package data scheme, not
	 * exported to other apps; the receiver object is reused across calls.
	 */
	private void registerEventReceiver() {
		if(eventReceiver == null){
			eventReceiver = new MainEventReceiver();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.MY_PACKAGE_REPLACED");
		intentFilter.addDataScheme("package");
		ContextCompat.registerReceiver(this, eventReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override 
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override 
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Re-posts the notification through REQ_UPDATE, so its text is reloaded from resources
		// under the new configuration.
		refreshNotification(this);
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		// Set first, so isStarting reports false from here on, even if this instance then stops
		// itself.
		created = true;
		if (isServiceEnabled(this)) {
			startForegroundNotification();
			registerEventReceiver();
			startDownloadObserver();
		} else {
			stopStaticService(this);
		}
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		created = false;
		// Listeners hear STATUS_DESTROYED (code 1) before both registries are cleared. With the
		// registries empty, the handler then drops any pending tick.
		notifyListeners(1);
		clearListeners();
		if (eventReceiver != null) {
			unregisterReceiver(eventReceiver);
		}
		stopDownloadObserver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int state;
		// The system passes a null intent when it restarts this sticky service; listeners are told
		// STATUS_UPDATED and nothing else runs.
		if (intent == null) {
			notifyListeners(ServiceStatusListener.STATUS_UPDATED);
			return Service.START_STICKY;
		}

		int reqCode = intent.getIntExtra(EXTRA_REQ_CODE, REQ_CODE_NONE);
		switch (reqCode) {
			case REQ_RELEASE:
				notifyListeners(ServiceStatusListener.STATUS_RELEASED);
				break;
			case REQ_STOP_TIMER:
				// Message 1 removes pending ticks and message 3 runs onTick; the handler ignores
				// both once no timer listeners remain.
				handler.sendEmptyMessage(1);
				break;
			case REQ_ADD_LISTENER:
			case REQ_ADD_TIMER_LISTENER:
				notifyListeners(ServiceStatusListener.STATUS_REGISTERED);
				break;
			case REQ_UPDATE:
				// Re-posts the foreground notification first, so changed settings or progress are
				// shown before listeners are told.
				startForegroundNotification();
				new NotificationHelper2(this).showRecommendedUpdate();
				notifyListeners(ServiceStatusListener.STATUS_UPDATED);
				break;
			case REQ_STOP:
				// NOT_STICKY, so the system does not restart the service after this stop.
				stopSelfService();
				return Service.START_NOT_STICKY;
			case REQ_SHOW_NOTICE:
				new NotificationHelper2(this).showTimedNotice();
				// One-shot: the service stops itself right after posting the notice.
				stopSelf();
				break;
			case REQ_APPLY_STATE:
				AntiVirusManager manager = pendingManager;
				if (manager != null && (state = pendingState) >= 0) {
					manager.startScan(state);
				}
				// Cleared whether or not the state was applied, so the next enqueueScan can proceed.
				pendingManager = null;
				pendingState = -1;
				break;
			case REQ_SHOW_ALTERNATE_NOTICE:
				new NotificationHelper2(this).showDelayedNotice(REQ_SHOW_ALTERNATE_NOTICE);
				stopSelf();
				break;
			case REQ_START_TIMER:
				handler.sendEmptyMessage(3);
				break;
			default:
				break;
		}
		return Service.START_STICKY;
	}

	/**
	 * Reuses an existing observer and binds this context only when creating one.
	 * stopDownloadObserver drops both the context and the reference, so the next start creates a
	 * fresh observer.
	 */
	public void startDownloadObserver() {
		if (downloadObserver == null) {
			DownloadObserver create = DownloadObserver.create();
			downloadObserver = create;
			create.setContext(this);
		}
		downloadObserver.startWatching();
	}

	public void stopDownloadObserver() {
		FileObserver fileObserver = downloadObserver;
		if (fileObserver != null) {
			fileObserver.stopWatching();
			downloadObserver.setContext(null);
		}
		downloadObserver = null;
	}

	private void stopSelfService() {
		stopStaticService(this);
	}

	private void startForegroundNotification() {
		new NotificationChannels(this).createChannels();
		// The channels are created first because the notification posts to the real_time_service
		// channel; the fixed id makes later calls replace the same notification.
		startForeground(1105, buildNotification(this));
	}

	public static void setTickInterval(long interval) {
		tickIntervalMillis = interval;
	}

	/**
	 * Only a changed value triggers refreshNotification, so repeated reports of the same
	 * percentage send no new request.
	 */
	public static void updateProgress(Context context, int progress) {
		if (progressPercent != progress) {
			progressPercent = progress;
			refreshNotification(context);
		}
	}

	/**
	 * When the service is enabled, this starts it as a foreground service with REQ_UPDATE;
	 * otherwise it stops the service directly and sends no request.
	 */
	public static void refreshNotification(Context ctx) {
		boolean enabled = isServiceEnabled(ctx);
		Intent intent = new Intent(ctx, StaticService.class);
		if (enabled) {
			intent.putExtra(EXTRA_REQ_CODE, REQ_UPDATE);
		} else {
			intent.putExtra(EXTRA_REQ_CODE, REQ_STOP);
		}
		if (enabled) {
			ctx.startForegroundService(intent);
		} else {
			stopStaticService(ctx);
		}
	}

	/**
	 * Removes the listener from both registries; false means it was in neither. The timer is
	 * stopped whenever no timer listeners remain, and the service is stopped only when both
	 * registries are empty.
	 */
	public static boolean removeListener(Context ctx, ServiceStatusListener serviceStatusListener) {
		Assert.assertNotNull(ctx);
		Assert.assertNotNull(serviceStatusListener);
		boolean removed = false;
		boolean removedFromTimers = removeFromAllIntervals(serviceStatusListener);
		if (listeners.remove(serviceStatusListener) || removedFromTimers) {
			removed = true;
		}
		if (!removed) {
			return false;
		}
		boolean isEmpty = timerListeners.isEmpty();
		boolean isEmpty2 = listeners.isEmpty();
		if (isEmpty) {
			startWithRequest(ctx, REQ_STOP_TIMER);
		}
		if (isEmpty && isEmpty2) {
			stopStaticService(ctx);
		}
		return true;
	}

	public static boolean removeTimerListener(Context context, ServiceStatusListener serviceStatusListener, long interval) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(serviceStatusListener);
		Assert.assertTrue(interval > 0);
		// The interval must be a multiple of the current tick, or Assert throws
		// AssertionFailedError; for example, with a 200 ms tick, 600 passes and 500 fails. The
		// tick is not recomputed after removal.
		Assert.assertTrue(interval % tickIntervalMillis == 0);
		if (!removeFromInterval(interval, serviceStatusListener)) {
			return false;
		}
		if (timerListeners.isEmpty()) {
			startWithRequest(context, REQ_STOP_TIMER);
		}
		return true;
	}

	/**
	 * Returns false when no set exists for the interval or when the listener was not in that set.
	 */
	private static boolean removeFromInterval(long interval, ServiceStatusListener serviceStatusListener) {
		if (timerListeners.get(interval) == null) {
			return false;
		}
		boolean remove = timerListeners.get(interval).remove(serviceStatusListener);
		if (timerListeners.get(interval).isEmpty()) {
			timerListeners.remove(interval);
		}
		return remove;
	}

	private static boolean removeFromAllIntervals(ServiceStatusListener serviceStatusListener) {
		if (timerListeners.isEmpty()) {
			return false;
		}
		boolean removed = false;
		// Iterates over a copy of the keys because removeFromInterval can delete map entries
		// mid-loop, which would break a live key iterator.
		for (Long interval : new HashSet<>(timerListeners.keySet())) {
			if (removeFromInterval(interval.longValue(), serviceStatusListener)) {
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Rechecks the settings on every request; when they disable the service, the request is
	 * dropped and the service is stopped instead.
	 */
	private static void startWithRequest(Context ctx, int reqCode) {
		Intent intent = new Intent(ctx, StaticService.class);
		intent.putExtra(EXTRA_REQ_CODE, reqCode);
		if (isServiceEnabled(ctx)) {
			ctx.startForegroundService(intent);
		} else {
			stopStaticService(ctx);
		}
	}

	private static class ServiceHandler extends Handler {
		/**
		 * Weak, so messages still queued in the handler do not keep a destroyed service reachable;
		 * a cleared reference ends the tick chain.
		 */
		private final WeakReference<StaticService> serviceRef;

		ServiceHandler(StaticService staticService) {
			serviceRef = new WeakReference<>(staticService);
		}

		// Notifies the timer listeners whose interval divides the elapsed time, then schedules the next tick
		private void onTick() {
			StaticService staticService = serviceRef.get();
			if (staticService == null || StaticService.getTimerListeners().isEmpty()) {
				return;
			}
			// Elapsed time is rounded down to whole ticks. Example: with a 200 ms tick, 1250 ms
			// since start gives tickCount 6 and elapsed 1200, so listeners at 400 and 600 fire and
			// one at 800 does not.
			long tickCount = (System.currentTimeMillis() - StaticService.getTimerStartMillis()) / StaticService.getTickInterval();
			long elapsed = StaticService.getTickInterval() * tickCount;
			Iterator it = StaticService.getTimerListeners().keySet().iterator();
			while (it.hasNext()) {
				Long interval = (Long) it.next();
				if (elapsed % interval.longValue() == 0) {
					Iterator it2 = ((HashSet) StaticService.getTimerListeners().get(interval)).iterator();
					while (it2.hasNext()) {
						((ServiceStatusListener) it2.next()).onStatusChanged(staticService, ServiceStatusListener.STATUS_TICK);
					}
				}
			}
			// Removing queued ticks first keeps a single pending tick message, so a repeated start
			// cannot double the tick rate.
			removeMessages(3);
			sendEmptyMessageDelayed(3, StaticService.getTickInterval());
		}

		@Override
		public void handleMessage(Message message) {
			// With no timer listeners, every message is ignored and no new tick is queued, which
			// ends the tick chain.
			if (StaticService.getTimerListeners().values().isEmpty()) {
				return;
			}
			if (message.what != 1) {
				onTick();
			} else {
				removeMessages(3);
			}
		}
	}
}
