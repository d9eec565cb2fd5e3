package com.telsarix.v3esandroid.google.fcm;

import android.content.Context;
import android.os.Build;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antitheft.AntiTheftHelper;
import com.telsarix.v3esandroid.notimgr.NotificationHelper;

/**
 * Each command lists the permissions it needs; constructor arguments run location, audio, overlay,
 * admin, notification access, which differs from the field order below.
 */
public enum RemoteCommand {

    /**
     * 원격 검사 요청은 어떤 권한도 필요치 않습니다.
     */
    REMOTE_SCAN (false,false, false,false, false)

    /**
     * 원격 업데이트 요청  권한은 어떤 권한도 필요치 않습니다.
     */
    , REMOTE_UPDATE (false,false, false,false, false)

    /**
     * 원격  정책 설정 요청  권한은 어떤 권한도 필요치 않습니다.
     */
    , REMOTE_POLICY (false,false, false,false, false)

    /**
     * - 위치
     * - GPS 사용
     * - 백그라운드 위치
     * - admin 권한
     * */
    , REMOTE_LOCATION (true,false, false,true, false)

    /**
     * - 백그라운드 실행에서의 액티비티 실행을 위한  SYSTEM_ALERT_WINDOW(다른 앱 위에 그리기) 권한
     * - admin 권한
     * */
    , REMOTE_ALARM( false,false, true,true, false)

    /**
     * - SYSTEM_ALERT_WINDOW(다른 앱 위에 그리기) 권한
     * - admin 권한
     * */
    , REMOTE_MESSAGE(false,false, true,true, false)

    /**
     * - SYSTEM_ALERT_WINDOW(다른 앱 위에 그리기) 권한
     * - admin 권한
     * */
    , REMOTE_LOCK( false,false, true,true, false)

    /**
     * - admin 권한
     * */
    , REMOTE_CLEAR( false,false, false,true, false)

    /**
     * SCM1009 - 안정화엔진 설정에 대한 요청입니다.
     * */
    , REMOTE_STABLE_ENGINE( false,false, false,false, false)

    /**
     * 전화 걸기에 대한 요청입니다.
     * */
    , REMOTE_CALL( false,true, true,true, true)

    /**
     * 원격 전화 잠금 수행
     * - admin 권한 필요
     * */
    , REMOTE_LOCK_CALL(false, false, false,true, false)

    ;


    /**
     * One notification id per kind of missing permission; both location branches share 1106, and
     * only one of them applies on a given SDK level.
     */
    public static final int NOTIFICATION_ID_LOCATION = 1106;
    public static final int NOTIFICATION_ID_AUDIO 	= 1107;
    public static final int NOTIFICATION_ID_SPARE 	= 1108;
    public static final int NOTIFICATION_ID_OVERLAY 	= 1109;
    public static final int NOTIFICATION_ID_ADMIN 	= 1110;
    public static final int NOTIFICATION_ID_ACCESS 	= 1111;
    public static final int NOTIFICATION_ID_EXTRA 	= 1112;


    //위치 설정 필요유무
    public boolean getRequiresLocation() {
        return requiresLocation;
    }
    private boolean requiresLocation;

    public boolean getRequiresAccessNotification() {
        return requiresAccessNotification;
    }
    private boolean requiresAccessNotification;

    public boolean getRequiresAdmin() {
        return requiresAdmin;
    }
    private boolean requiresAdmin;

    public boolean getRequiresOverlay() {
        return requiresOverlay;
    }
    private boolean requiresOverlay;

    public boolean getRequiresAudio() {
        return requiresAudio;
    }
    private boolean requiresAudio;


    private String label;


    RemoteCommand (boolean requiresLocation, boolean requiresAudio, boolean requiresOverlay, boolean requiresAdmin, boolean requiresAccessNotification) {
        this.requiresLocation = requiresLocation;
		this.requiresAudio = requiresAudio;
		this.requiresOverlay = requiresOverlay;
        this.requiresAdmin = requiresAdmin;
        this.requiresAccessNotification = requiresAccessNotification;
    }


    /**
     * 원격명령에 대해서 셋팅된 권한 체크 및 노티 표시, 그리고 권한 획득으로 이어주는 유틸 함수 입니다.
     *
     * @param context getApplicationContext() 를 지칭합니다.
     * @param remoteCommand 권한을 확인할 RemoteCommand 객체 입니다.
     *
     * @return 해당 명령에 설정된 권한이 존재하면 true , 그렇잖으면 falase.
     * */
    public static boolean checkPermissions(Context context, RemoteCommand remoteCommand) {
        // Every requirement is checked without returning early, so each missing permission posts
        // its own notification and the result is false if any failed.
        boolean hasPermission = true;
        NotificationHelper notificationHelper = new NotificationHelper(context);

        if (remoteCommand.getRequiresLocation()) {
            // Below API 29 only foreground location is checked; from 29 on only background
            // location is.
            if ((!AntiTheftHelper.hasLocationPermission(context))
					&&	(Build.VERSION.SDK_INT < 29)) {
                notificationHelper.showNotification(context.getString(R.string.permission_location_remote_message)
                        , RemoteCommand.NOTIFICATION_ID_LOCATION);
                hasPermission = false;
            }
			if (!AntiTheftHelper.hasBackgroundLocationPermission(context)
					&&	(Build.VERSION.SDK_INT >= 29)) {
				String baseMsg = String.format(context.getString(R.string.permission_background_location_format)
						, new Object[]{context.getString(R.string.permission_location_remote_message)});
				notificationHelper.showDetailedNotification(baseMsg
						, context.getString(R.string.permission_background_location_detail)
						, RemoteCommand.NOTIFICATION_ID_LOCATION);
				hasPermission = false;
			}
            // GPS must also be on; it uses the EXTRA id so it does not share the location
            // permission notice's id.
            if (!AntiTheftHelper.isGpsEnabled(context)) {
                notificationHelper.showDetailedNotification(context.getString(R.string.gps_disabled_message)
                        , context.getString(R.string.gps_disabled_detail)
                        , RemoteCommand.NOTIFICATION_ID_EXTRA);
                hasPermission = false;
            }
        }
        // Audio and notification-policy access are needed only by REMOTE_CALL.
        if (remoteCommand.getRequiresAudio() && !AntiTheftHelper.hasRecordAudioPermission(context)) {
			notificationHelper.showNotification(context.getString(R.string.permission_audio_remote_message)
					, RemoteCommand.NOTIFICATION_ID_AUDIO);
            hasPermission = false;
        }
		if (remoteCommand.getRequiresOverlay() && !AntiTheftHelper.canDrawOverlays(context)) {
			notificationHelper.showNotification(context.getString(R.string.permission_overlay_remote_message)
					, RemoteCommand.NOTIFICATION_ID_OVERLAY);
			hasPermission = false;
		}
        // Every command except scan, update, policy and stable engine needs an active device
        // admin.
        if (remoteCommand.getRequiresAdmin() && !AntiTheftHelper.isAdminActive(context)) {
			notificationHelper.showNotification(context.getString(R.string.permission_admin_remote_message)
					, RemoteCommand.NOTIFICATION_ID_ADMIN);
            hasPermission = false;
        }
		if (remoteCommand.getRequiresAccessNotification() && !AntiTheftHelper.isNotificationPolicyGranted(context)) {
			notificationHelper.showNotification(context.getString(R.string.permission_notification_access_remote_message)
					, RemoteCommand.NOTIFICATION_ID_ACCESS);;
            hasPermission = false;
        }

        return hasPermission;
    }


}
