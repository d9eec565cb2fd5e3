package com.telsarix.enginesdk.device_info;

import android.telephony.TelephonyCallback;

/**
 * TelephonyManager#registerTelephonyCallback(TelephonyCallback) 메서드를
 * 명시적 형 변환없이 사용할 수 있도록 추가한 객체이다.
 *
 * 설치 환경이 31 미만일 경우 예외가 발생하기 때문에
 * 사용 시 Build.VERSION_CODES.S 버전 체크 후 사용해야 한다.
 */
public final class TelephonyCallbackCaster {
    public static TelephonyCallback toTelephonyCallback(Object value) {
        return (TelephonyCallback) value;
    }
}
