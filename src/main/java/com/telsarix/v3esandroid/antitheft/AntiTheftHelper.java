package com.telsarix.v3esandroid.antitheft;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.n0_2;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.antitheft.receiver.ATAdminReceiver;
import com.telsarix.v3esandroid.antitheft.worker.RequestAccTokenWorker;
import com.telsarix.v3esandroid.antitheft.worker.ResultSendWorker;
import com.telsarix.v3esandroid.antitheft.worker.TwilioRegisterWorker;
import com.telsarix.v3esandroid.antitheft.worker.TwilioUnregisterWorker;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.odm.OdmProvider;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.webfiltering.WebAccessibilityService;
import com.google.android.gms.common.api.j_2;
import com.google.android.gms.common.api.t_2;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.List;

/**
 * Static helpers for anti-theft permission checks, settings intents and WorkManager jobs, plus the
 * SettingsStore keys the feature shares.
 */
public class AntiTheftHelper {
	public static final String USING_KEY = "AT_USING";
	public static final String MUG_SHOT_ENABLE_KEY = "ATMugShotEnableKey";
	public static final String PASSWORD_CHANGE_KEY = "ATPasswordChangeKey";
	public static final String FIRST_WIZARD_KEY = "AT_FIRST_WIZARD";
	/**
	 * These stored key strings must stay as spelled, or values already saved under them are no
	 * longer found.
	 */
	public static final String VOIP_REGISTERED_KEY = "AT_VOIP_REGISTED";
	public static final String VOIP_REGISTER_TIME_KEY = "AT_VOIP_REGISTER_TIME";
	public static final String VOIP_REGISTERED_RESULT_KEY = "AT_VOIP_REGISTED_RESULT";

	public static final String BOOT_COMPLETED_KEY = "ATBootCompleted";

	/**
	 * Used as a prefix; AntiTheftManager appends a 1-based index.
	 */
	public static final String MESSAGE_DATA_KEY = "ATMessageDataKey";
	public static final String MESSAGE_DATA_POSITION_KEY = "ATMessageDataPositionKey";

	/**
	 * isVoipRegistrationValid counts its one-year limit from this timestamp.
	 */
	public static void saveVoipRegisterTime(Context ctx) {
		new SettingsStore(ctx).putLong(VOIP_REGISTER_TIME_KEY,
				System.currentTimeMillis());
	}

	/**
	 * Order matters: a missing token and an expired registration both trigger token-then-register,
	 * and only then is the registered flag checked. isVoipRegistrationValid also clears that flag
	 * on expiry.
	 */
	public static void checkVoipRegistration(Context ctx) {
		SettingsStore pref = new SettingsStore(ctx);

		// 토큰이 없으면 토큰 요청후 voip 등록함.
		if (TextUtils.isEmpty(DeviceInfo.getAccessToken(ctx))) {
			// 토큰 요청, voip 등록
			requestAccTokenAndTwilioRegister();
			return;
		}

		// 등록 후 1년이 지났으면 토큰 요청후 다시 등록함.
		if (!isVoipRegistrationValid(ctx)) {
			requestAccTokenAndTwilioRegister();
			return;
		}

		if (pref.getBoolean(VOIP_REGISTERED_KEY, false)) {
			if (!pref.getBoolean(VOIP_REGISTERED_RESULT_KEY, false)) {
				// 결과 데이터 전송.
				enqueueResultSend();
			}
		} else {
			registerVoipWorker();
		}
	}

	public static boolean isNotificationPolicyGranted(@NonNull Context ctx){
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if(null == notificationManager) return false;

		return notificationManager.isNotificationPolicyAccessGranted();
	}

	public static boolean canDrawOverlays(@NonNull Context ctx) {
		boolean canDraw;

		// Below Q this reports true without asking the system.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			canDraw = Settings.canDrawOverlays(ctx);
		} else {
			canDraw = true;
		}

		return canDraw;
	}

	public static void hideSystemUi(View v) {
		if (v == null) {
			return;
		}

		v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Prompts activation of ATAdminReceiver as device admin; isAdminActive checks the same
	 * component.
	 */
	public static Intent createDeviceAdminIntent(Context ctx){
		ComponentName me = new ComponentName(ctx, ATAdminReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, me);

		return intent;
	}

	public static Intent createNotificationPolicyIntent(Context ctx){
		return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public static Intent createOverlayPermissionIntent(Context ctx){
		// The package URI opens this app's own entry in the overlay settings.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + ctx.getPackageName()));
		return intent;
	}

	public static boolean isWebAccessibilityEnabled(@NonNull Context ctx) {
		boolean result;

		AccessibilityManager manager = (AccessibilityManager)ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);

		List<AccessibilityServiceInfo> enabledServiceInfoList = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

		String accessibilityServiceName = WebAccessibilityService.class.getName();

		boolean foundFlag = false;

		for (AccessibilityServiceInfo info : enabledServiceInfoList) {
			if (info == null) continue;

			if (info.getResolveInfo() == null) continue;

			if (info.getResolveInfo().serviceInfo == null) continue;

			ServiceInfo serviceInfo = info.getResolveInfo().serviceInfo;

			if (serviceInfo.packageName == null) continue;

			if (serviceInfo.name == null) continue;

			String accessibilityServicePackageName = ctx.getApplicationContext().getPackageName();

			// A match needs both this app's package and the WebAccessibilityService class name.
			boolean isSame = serviceInfo.packageName.equals(accessibilityServicePackageName) &&
					serviceInfo.name.equals(accessibilityServiceName);

			if (isSame) {
				foundFlag = true;
				break;
			}
		}

		result = foundFlag;
		return result;
	}

	public static boolean hasRecordAudioPermission(@NonNull Context ctx){
		int result = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasBackgroundLocationPermission(@NonNull Context ctx){
		// Below Q background location is not a separate permission, so it counts as granted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
				|| ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasLocationPermission(@NonNull Context ctx){
		// From Q on, fine and coarse location alone are not enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (!hasBackgroundLocationPermission(ctx)) return false;
		}

		return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasPhoneStatePermission(@NonNull Context ctx) {
		int readPhoneStateResult = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
		return readPhoneStateResult == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasUsageStatsPermission(@NonNull Context ctx){
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

		try {
			// With no screen to grant usage access the permission is reported missing; any
			// exception also yields false, and only MODE_ALLOWED counts.
			if (ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
				return false;
			}

			ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);

			int result = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName);
			return result == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean hasVpnPermission(Context ctx) {
		return PermissionChecker.isPermissionGranted(ctx, PermissionType.VPN_START);
	}

	public static boolean isAdminActive(@NonNull Context ctx) {
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm == null) {
			return false;
		}
		ComponentName me = new ComponentName(ctx, ATAdminReceiver.class);
		boolean active = false;

		// A SecurityException is treated as not active.
		try {
			active = dpm.isAdminActive(me);
		} catch (SecurityException e) {

		}

		return active;
	}

	/**
	 * 등록 후 1년이 지나면 등록 상태를 해제하고 false 를 반환한다.
	 */
	public static boolean isVoipRegistrationValid(Context ctx) {
		SettingsStore pref = new SettingsStore(ctx);
		long currentTime = System.currentTimeMillis();

		long registerTime = pref.getLong(VOIP_REGISTER_TIME_KEY, 0);
		// A year is 31,536,000,000 ms, beyond int range, so the long literals keep the product
		// from overflowing. With no saved time the default 0 makes any current time count as
		// expired.
		if (currentTime - registerTime >= 1000L * 60L * 60L * 24L * 365L) {
			pref.putBoolean(VOIP_REGISTERED_KEY, false);
			return false;
		}

		return true;
	}

	public static j_2 requestLocationSettings(@NonNull
			 Context ctx, t_2<LocationSettingsResult> callback){
		return PermissionChecker.INSTANCE.requestLocationSettings(ctx, callback);
	}


	public static boolean isGpsEnabled(@NonNull Context ctx) {
		LocationManager locMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@n0_2
	public static LocationSettingsResult getLocationSettings(@NonNull Context ctx){
		return PermissionChecker.INSTANCE.getLocationSettingsResult(ctx);
	}

	public static boolean isKeyguardLocked(Context ctx) {
		KeyguardManager keyguardManager = (KeyguardManager) ctx
				.getSystemService(Context.KEYGUARD_SERVICE);
		// No keyguard service counts as unlocked.
		if (keyguardManager == null) {
			return false;
		}

		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * All four must hold, including notification policy access, which requestAntiTheftPermissions
	 * does not request.
	 */
	public static boolean hasAllAntiTheftPermissions(@NonNull Context ctx) {
		return isAdminActive(ctx) && hasLocationPermission(ctx) && hasRecordAudioPermission(ctx) && isNotificationPolicyGranted(ctx);
	}

	public static void registerVoipWorker() {
		// VoIP jobs are skipped when OdmProvider reports VoIP disabled; every job waits for a
		// connected network.
		if (!OdmProvider.instance.isVoipEnabled()) {
			return;
		}
		// Create a Constraints object that defines when the task should run
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		// Create a WorkRequest for this component
		OneTimeWorkRequest request =
				new OneTimeWorkRequest.Builder(TwilioRegisterWorker.class)
						.setConstraints(constraints)
						.build();

		WorkManager.getInstance().enqueue(request);
	}

	/**
	 * Background location is not requested here, though hasLocationPermission requires it from Q
	 * on.
	 */
	public static void requestAntiTheftPermissions(Activity activity, int requestCode) {
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO},
				requestCode);
	}

	/**
	 * Unlike the other VoIP jobs, this one is queued without the isVoipEnabled check.
	 */
	public static void enqueueResultSend() {
		// Create a Constraints object that defines when the task should run
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest constraintRequest =
				new OneTimeWorkRequest.Builder(ResultSendWorker.class)
						.setConstraints(constraints)
						.build();

		WorkManager.getInstance().enqueue(constraintRequest);
	}

	public static void requestAccTokenAndTwilioRegister() {
		if (!OdmProvider.instance.isVoipEnabled()) {
			return;
		}

		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest tokenRequest =
				new OneTimeWorkRequest.Builder(RequestAccTokenWorker.class)
						.setConstraints(constraints)
						.build();
		OneTimeWorkRequest registerRequest =
				new OneTimeWorkRequest.Builder(TwilioRegisterWorker.class)
						.setConstraints(constraints)
						.build();

		// 토큰 요청 후 voip 등록 순으로 실행함.
		WorkManager.getInstance().beginWith(tokenRequest).then(registerRequest).enqueue();
	}

	public static void enqueueVoipUnregister() {
		if (!OdmProvider.instance.isVoipEnabled()) {
			return;
		}
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest unregisterRequest =
				new OneTimeWorkRequest.Builder(TwilioUnregisterWorker.class)
						.setConstraints(constraints)
						.build();
		WorkManager.getInstance().enqueue(unregisterRequest);
	}
}
