package com.telsarix.enginesdk.atsc;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ATSC 정책
 */
public class ATSCPolicy {

    private static final String TAG = "a";

    /**
     * Lazily builds one shared default policy JSON. Every default policy returns this same
     * instance from getJson, so changing it changes all of them.
     */
    private static class DefaultPolicy {

        private static JSONObject defaultJson;

        // 创建默认 JSON
        static synchronized JSONObject getDefaultJson() {

            // Guarded by the class lock. After a failed build the field stays null, and the next
            // call tries again.
            if (defaultJson == null) {

                try {

                    defaultJson = new JSONObject();
                    JSONObject serviceItems = new JSONObject();

                    defaultJson.put(JsonKeys.KEY_SERVICE_NUMBER, -1);
                    // org.json's put with a null value removes the key, so the default JSON has no
                    // exceptions entries at all.
                    defaultJson.put(JsonKeys.KEY_EXCEPTIONS, null);
                    defaultJson.put(JsonKeys.KEY_RC_REMOTE_EXCEPTIONS, null);

                    serviceItems.put(JsonKeys.KEY_FORCE_CALL, true);
                    serviceItems.put(JsonKeys.KEY_REMOTE_CONTROL, true);
                    serviceItems.put(JsonKeys.KEY_ROOTING, true);
                    serviceItems.put(JsonKeys.KEY_UNIDENTIFIED_INSTALLER, true);
                    serviceItems.put(JsonKeys.KEY_SPECIAL_PERMISSION, true);
                    serviceItems.put(JsonKeys.KEY_PHISHING, true);
                    serviceItems.put(JsonKeys.KEY_TAMPERING, true);

                    defaultJson.put(JsonKeys.KEY_SERVICE_ITEMS, serviceItems);

                } catch (Throwable e) {
                    SDKLogger.log(TAG, "fail to create default policy json: " + e.getMessage());
                    // A null return here makes createDefault throw IllegalArgumentException from
                    // the constructor.
                    defaultJson = null;
                }

            }

            return defaultJson;
        }
    }


    private static class JsonKeys {
        static final String KEY_SERVICE_NUMBER = "serviceNumber";
        static final String KEY_EXCEPTIONS = "exceptions";
        static final String KEY_RC_REMOTE_EXCEPTIONS = "rcRemoteExceptions";

        static final String KEY_PACKAGE_NAME = "packageName";
        static final String KEY_REGISTRATION_DATE = "registrationDate";

        static final String KEY_SERVICE_ITEMS = "serviceItems";

        static final String KEY_FORCE_CALL = "forceCall";
        static final String KEY_REMOTE_CONTROL = "remoteControl";
        static final String KEY_ROOTING = "rooting";
        static final String KEY_UNIDENTIFIED_INSTALLER = "unIdentifiedInstaller";
        static final String KEY_SPECIAL_PERMISSION = "specialPermission";
        static final String KEY_PHISHING = "phishing";
        static final String KEY_TAMPERING = "tampering";
    }

    /**
     * Bit values match categoryFlag: forceCall is bit 0x01.
     */
    public static class ServiceFlags {
        public static final int FLAG_FORCE_CALL = 0x1;
    }

    public static class RemoteKeys {
        public static final String KEY_TYPE = "type";
        public static final String KEY_REMOTE_PACKAGE_NAME = "remotePackageName";
        public static final String KEY_REGISTRATION_DATE = "registrationDate";
        public static final String KEY_IDENTIFICATION = "identification";
    }

    // 항목별 동작 여부 플래그
    // 0x01 : forceCall
    // 0x02 : remoteControl
    // 0x04 : rooting
    // 0x08 : unIdentifiedInstaller
    // 0x10 : specialPermission
    // 0x20 : phishing
    // 0x40 : tampering
    private final int categoryFlag;
    // 예외 처리 어플리케이션 패키지 리스트
    private final String[] exceptions;

    // 원격 제어 예외 처리 어플리케이션 패키지 리스트
    private final String[] rcRemoteExceptions;

    // 디바이스 정보
    private String rcDeviceInfo = null;

    // 서비스 번호
    private final int serviceNumber;
    // 앱 대상
    private final String target;
    // 전체 JSON
    private final JSONObject json;


    /**
     * <code>ATSCPolicy</code> 생성자
     * <p>
     * {@link #createDefault(String)} 또는 {@link #fromJson(String, JSONObject)}
     * 로 객체를 생성한다.
     *
     * @param json               정책 JSON
     * @param target             타겟 Application
     * @param number             서비스 번호
     * @param exception          예외처리할 패키지
     * @param rcRemoteExceptions 원격 제어 예외처리할 패키지
     * @param flag               Category 플래그 값
     */
    private ATSCPolicy(@NonNull JSONObject json, @NonNull String target, int number, @Nullable String[] exception, @Nullable String[] rcRemoteExceptions, @IntRange(from = 0x0) int flag) {
        // The NonNull annotations are not enforced at run time, so these checks are what reject
        // null.
        if (json == null) {
            throw new IllegalArgumentException("Invalid argument : jsonObject is null");
        }
        if (target == null) {
            throw new IllegalArgumentException("Invalid argument : target is null");
        }

        // The arrays are kept as given, and the getters return them directly, so edits made
        // through them change this policy.
        this.json = json;
        this.target = target;
        this.serviceNumber = number;
        this.exceptions = exception;
        this.categoryFlag = flag;
        this.rcRemoteExceptions = rcRemoteExceptions;
        // rcDeviceInfo always starts null and is only set through setRcDeviceInfo.
        this.rcDeviceInfo = null;
    }

    @NonNull
    public static ATSCPolicy createDefault(@NonNull String target) {

        // 모든 항목 플래그(0x7F)를 사용하는 기본 값으로 생성
        return new ATSCPolicy(DefaultPolicy.getDefaultJson(), target, -1, null, null, 0x7F);
    }

    /**
     * JSON Data를 이용 하여 ATSCPolicy 를 생성
     *
     * @param target 어플리케이션
     * @param json   정책 JSON
     * @return 생성된 ATSCPolicy 객체
     * @throws JSONException JSON 파싱 실패 시 발생
     */
    public static ATSCPolicy fromJson(@NonNull String target, @NonNull JSONObject json) throws JSONException {

        // Every serviceItems key and serviceNumber is required. A missing or non-boolean item
        // throws JSONException, and no policy is built.
        try {
            // 항목 정보
            JSONObject jsonServiceItems = json.getJSONObject(JsonKeys.KEY_SERVICE_ITEMS);

            // Category (항목 필터링 정책) 플래그 세팅
            int categoryFlag = 0x00;
            if (jsonServiceItems.getBoolean(JsonKeys.KEY_FORCE_CALL)) {
                categoryFlag |= 0x01;
            }
            if (jsonServiceItems.getBoolean(JsonKeys.KEY_REMOTE_CONTROL)) {
                categoryFlag |= 0x02;
            }
            if (jsonServiceItems.getBoolean(JsonKeys.KEY_ROOTING)) {
                categoryFlag |= 0x04;
            }
            if (jsonServiceItems.getBoolean(JsonKeys.KEY_UNIDENTIFIED_INSTALLER)) {
                categoryFlag |= 0x08;
            }
            if (jsonServiceItems.getBoolean(JsonKeys.KEY_SPECIAL_PERMISSION)) {
                categoryFlag |= 0x10;
            }
            if (jsonServiceItems.getBoolean(JsonKeys.KEY_PHISHING)) {
                categoryFlag |= 0x20;
            }
            if (jsonServiceItems.getBoolean(JsonKeys.KEY_TAMPERING)) {
                categoryFlag |= 0x40;
            }

            // 예외 처리 대상 패키지 이름 리스트
            String[] exceptions;
            // If the key is present, it must be an array of objects, each with packageName. An
            // empty array gives an empty String[], not null. Names are trimmed.
            if (json.has(JsonKeys.KEY_EXCEPTIONS)) {
                JSONArray jsonArray = json.getJSONArray(JsonKeys.KEY_EXCEPTIONS);
                exceptions = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject exception = jsonArray.getJSONObject(i);
                    exceptions[i] = exception.getString(JsonKeys.KEY_PACKAGE_NAME).trim();
                }
            } else {
                exceptions = null;
            }

            // 원격 제어 예외 처리 대상 패키지 이름 리스트
            String[] rcRemoteExceptions = null;
            if (json.has(JsonKeys.KEY_RC_REMOTE_EXCEPTIONS)) {
                JSONArray jsonArray = json.getJSONArray(JsonKeys.KEY_RC_REMOTE_EXCEPTIONS);
                // Unlike exceptions, an empty array here leaves rcRemoteExceptions null.
                if(jsonArray.length() != 0){
                    rcRemoteExceptions = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject exception = jsonArray.getJSONObject(i);
                        rcRemoteExceptions[i] = exception.getString(JsonKeys.KEY_PACKAGE_NAME).trim();
                    }
                }
            }

            return new ATSCPolicy(json, target, json.getInt(JsonKeys.KEY_SERVICE_NUMBER), exceptions, rcRemoteExceptions, categoryFlag);

        } catch (Throwable e) {

            // Logs and rethrows the same exception unchanged. Only JSONException is declared
            // because no other checked exception can reach here.
            SDKLogger.log(TAG, "fail to parse Policy JSON: " + e.toString());
            throw e;
        }
    }

    /**
     * Category 항목별 동작 여부
     *
     * @return 항목별 동작 여부 Flag
     */
    public int getCategoryFlag() {
        return categoryFlag;
    }

    /**
     * 예외 패키지 목록
     *
     * @return 예외 패키지 목록
     */
    public String[] getExceptions() {
        return exceptions;
    }

    /**
     * 전체 JSON
     *
     * @return 전체 JSON
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * 설정된 디바이스 정보
     *
     * @return 디바이스 정보
     */
    public String getRcDeviceInfo() {
        return rcDeviceInfo;
    }


    public String[] getRcRemoteExceptions() {
        return rcRemoteExceptions;
    }

    /**
     * 서비스 번호
     *
     * @return 서비스 번호
     */
    public int getServiceNumber() {
        return serviceNumber;
    }

    /**
     * 앱 대상
     *
     * @return 앱 대상
     */
    public String getTarget() {
        return target;
    }

    /**
     * Category 항목별 플래그 유무를 판별한다.
     *
     * @param flag 판별할 각각의 플래그 값
     * @return true : 플래그 포함 여부
     */
    public boolean hasCategoryFlag(@IntRange(from = 0x0, to = 0x7F) int flag) {
        // True only when every bit of flag is set. With categoryFlag 0x05, flag 0x05 gives true
        // and 0x06 gives false. A flag of 0 is always true.
        return (categoryFlag & flag) == flag;
    }

    /**
     * 디바이스 정보를 설정한다.
     *
     * @param rcDeviceInfo 디바이스 정보
     */
    public void setRcDeviceInfo(String rcDeviceInfo) {
        this.rcDeviceInfo = rcDeviceInfo;
    }

    /**
     * 설정된 정책 정보를 출력한다.
     *
     * @return 설정된 정책
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Each list item is followed by ", ", including the last one. An empty list prints nothing
        // after its label.
        sb.append("ATSCPolicy \ntarget: " + target + ", \nserviceNumber: " + serviceNumber + ", \ncategoryFlag: " + categoryFlag + ", \nrcDeviceInfo: " + rcDeviceInfo + ", \nexceptions: ");

        if (exceptions != null) {
            for (String item : exceptions) {
                sb.append(item + ", ");
            }
        } else {
            sb.append("null");
        }

        sb.append("\nrcRemoteExceptions: ");
        if (rcRemoteExceptions != null) {
            for (String item : rcRemoteExceptions) {
                sb.append(item + ", ");
            }
        } else {
            sb.append("null");
        }
        return sb.toString();
    }
}
