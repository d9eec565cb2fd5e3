/*
 * Android VpnService subclass that holds no state and forwards lifecycle events to the
 * VpnDetectionService singleton. onCreate and onStartCommand both call attach with the same
 * foreground type, computed from the SDK level. onStartCommand calls attach before the singleton's
 * own onStartCommand, and onDestroy forwards to the singleton after the base service has run its
 * own teardown.
 */
package com.telsarix.mobileurldetection.vpn;

import org.jetbrains.annotations.Nullable;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Build;

public final class VpnGuardService extends VpnService {

    @Override
    public void onCreate() {
        super.onCreate();
        // 포그라운드 서비스 타입: API 34 이상 0x40000000, API 29 이상 0, 그 외 -1
        final int sdkInt = Build.VERSION.SDK_INT;
        final int fgItemType = sdkInt >= 34 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE : sdkInt >= 29 ? 0 : -1;
        // 4: 세 번째 인자(boolean)는 기본값 사용
        VpnDetectionService.Companion.getInstance().attach(this, fgItemType, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VpnDetectionService.Companion.getInstance().onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        final int sdkInt = Build.VERSION.SDK_INT;
        // Recomputed here by the same rule as in onCreate, so both calls to attach pass an
        // identical type.
        final int fgItemType = sdkInt >= 34 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE : sdkInt >= 29 ? 0 : -1;
        VpnDetectionService.Companion.getInstance().attach(this, fgItemType, true);
        // The intent may be null and is passed through unchanged.
        VpnDetectionService.Companion.getInstance().onStartCommand(this, intent);
        // The restart mode is whatever the base Service returns; nothing here overrides it.
        return super.onStartCommand(intent, flags, startId);
    }
}
