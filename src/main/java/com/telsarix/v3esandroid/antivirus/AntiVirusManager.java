/*
 * Keeps one shared scan controller per process. The first getInstance call builds it on the
 * application context and registers a receiver for screen and battery broadcasts. It then queues
 * smart-update work if enabled and schedules the next update alarm. Last, it either starts a scan
 * or asks StaticService to queue one while the service is starting. startScan subscribes this
 * object to AntiVirusScanner and records the mode and rootedCount, which onScanFinished later
 * reads to choose a notice before unsubscribing.
 */
package com.telsarix.v3esandroid.antivirus;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.PendingIntentCompat;
import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.LauncherActivity;
import com.telsarix.v3esandroid.notimgr.NotificationHelper2;
import com.telsarix.v3esandroid.service.ServiceStatusListener;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateReceiver;

public class AntiVirusManager implements ServiceStatusListener, AntiVirusScanner.ScanListener {
	/**
	 * Created lazily under the class lock in getInstance; only the first call's context and mode
	 * reach init, and later modes are ignored.
	 */
	private static AntiVirusManager instance = null;
	private SmartUpdateReceiver smartUpdateReceiver = null;

	public static final int MODE_NORMAL = 0;
	public static final int MODE_ONE	= 1;
	public static final int MODE_ALERT = 2;
	public int mode;
	/**
	 * Reset by every startScan; a nonzero value makes a clean MODE_NORMAL result show the
	 * threats-detected notice instead of the plain request notice.
	 */
	private int rootedCount = 0;

	private Context context = null;
	public static AntiVirusManager getInstance(Context context, int mode) {
		if (instance == null) {
			synchronized (AntiVirusManager.class) {
				if (instance == null) {
					instance = new AntiVirusManager(context.getApplicationContext());
					instance.init(context, mode);
				}
			}
		}
		// Runs on every call, not only the first, so the same instance is handed to
		// StaticService.registerListener each time getInstance is used.
		StaticService.registerListener(context, instance);
		return instance;
	}


	private AntiVirusManager(Context context) {
		this.context = context;
	}

	private void init(Context context, int mode) {
		smartUpdateReceiver = new SmartUpdateReceiver();
		IntentFilter smartIntentFilter = new IntentFilter();
		smartIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		smartIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		smartIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// 해제할 때와 같은 애플리케이션 컨텍스트에 등록한다
		ContextCompat.registerReceiver(this.context, smartUpdateReceiver, smartIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		SettingsStore store = new SettingsStore(this.context);
		// Defaults to true, so smart-update work is queued unless the preference has been stored
		// as false.
		boolean useSmartUpdate = store.getBoolean("preference_smart_update", true);
		if (useSmartUpdate) {
			SmartUpdateReceiver.enqueueSmartUpdateWork(this.context);
		}

		SmartUpdateReceiver.scheduleNextUpdateAlarm(this.context);

		if (!StaticService.isStarting(context)) {
			startScan(mode);
		} else {
			StaticService.enqueueScan(context, instance, mode);
		}
	}

	@Override
	public void onStatusChanged(Context context, int serviceStatus) {
		// Status 2 registers the listener again; status 4 unregisters the receiver and nulls it,
		// so a repeated status 4 finds nothing left to unregister.
		switch(serviceStatus) {
			case 2:
				StaticService.registerListener(this.context, instance);
				break;
			case 4:
				if (smartUpdateReceiver != null) {
					this.context.unregisterReceiver(smartUpdateReceiver);
					smartUpdateReceiver = null;
				}
				break;
		}
	}

	@Override
	public void onStatusCode(int rescode) {}
	@Override
	public void onFlagsChanged(int weakPoint) {}
	@Override
	public void onIdle() {
	}

	@Override
	public void onDeviceStep() {
	}

	@Override
	public void onUpdateStarting() {}
	@Override
	public void onScanBegun() {}
	@Override
	public void onScanStarting() {}
	@Override
	public void onScanProgress(int scanId, int scannedCount, int infectedCount) {
	}

	@Override
	public void onScanStopped() {}

	/**
	 * Static, so it is shared process-wide; true only between a scan accepted in startScan and the
	 * next onScanFinished, so finishes this object did not request are ignored.
	 */
	private static boolean scanPending = false;
	@Override
	public void onScanFinished(final boolean successful, int scannedCount, int scanId, final int infectedCount) {
		if (scanPending) {
			PendingIntent pendingIntent;
			try {
				if (this.mode == MODE_NORMAL) {
					NotificationHelper2 nounti = new NotificationHelper2(this.context);
					if (infectedCount > 0) {	// 악성 -> 악성경고
						nounti.showRequestNotice(11, true, false);
						// Sent right away after posting the notice, so an infected result also
						// starts the activity behind this PendingIntent, not just a notification.
						pendingIntent = AppConstants.createLauncherPendingIntent(this.context, 0, 0);
						pendingIntent.send();
					} else {	// 악성 x
						if (rootedCount != 0) {	// 루팅
							nounti.showThreatsDetected();
						} else {	// 루팅 x
							nounti.showRequestNotice(11, false, false);
						}
					}
				} else if (this.mode == MODE_ALERT) {
					if (infectedCount > 0) {
						NotificationHelper2 nounti = new NotificationHelper2(this.context);
						nounti.showRequestNotice(11, true, false);

						Intent intent = new Intent(this.context, LauncherActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						Bundle options = null;
						// From Android 14 the sender must opt in before a PendingIntent may start
						// an activity from the background; older versions pass no options.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
							ActivityOptions opts = ActivityOptions.makeBasic();
							opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
							options = opts.toBundle();
						}
						// FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching this
						// intent, and the final false requests an immutable one; the result may be
						// null, hence the check below.
						pendingIntent = PendingIntentCompat.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT, options, false);
						if (pendingIntent != null) pendingIntent.send();
					}
				}
			} catch (PendingIntent.CanceledException e) {
				// 취소된 PendingIntent는 무시한다
			}

			// Placed after the try so a cancelled PendingIntent still clears the pending state and
			// detaches the listener.
			scanPending = false;
			AntiVirusScanner.getInstance(context).removeListener(this);
		}
	}

	/** 스캔 시작 */
	public void startScan(int mode) {
		rootedCount = 0;
		SettingsStore s = new SettingsStore(this.context);
		boolean completed = s.getBoolean("initscancompleted", false);
		// MODE_ONE calls, and any call before the initial scan is marked completed, start nothing
		// and leave rootedCount at 0.
		if (mode != MODE_ONE && completed) {	// 초기스캔을 가다렸다가 돌리는 것으로
			AntiVirusScanner scanner = AntiVirusScanner.getInstance(this.context);
			// A return of 0 counts as accepted; only then are the listener, scanPending and mode
			// set, so a refused request leaves them as they were.
			if (scanner != null && scanner.startScanType(2) == 0) {
				scanner.addListener(this);
				scanPending = true;
				this.mode = mode;
			}

			// 루팅
			rootedCount = CardManager.getInstance().checkGuardStatus(false, new GuardGuideSettings.SettingChangeCallback() {
				@Override
				public void onResult(boolean success) {
					rootedCount = success ? ++rootedCount : rootedCount;
				}
			}, this.context);
		}
	}
}
