/*
 * Defines the string keys under which app settings are stored, grouped by section comments, plus
 * three int constants. SettingReserveWeekendActivity passes the two reserve week keys to
 * SettingsStore getString and putString and picks between them by its mode. Every key string is
 * distinct, so no two constants point at the same stored entry. Changing a string changes where
 * the value is looked up, so anything saved under the old string is no longer found through that
 * constant.
 */
package com.telsarix.v3esandroid.settingmgr;

public class PreferenceKeys
{
    //=================================================================================
    // Preference Key : product 설정값
    //=================================================================================
    // 제품버전
    public static final String PRODUCT_VERSION = "productversion";
    /**
     * Like PRODUCT_VERSION and BUILD_VERSION, this stored string has no underscore even though the
     * constant name has one. Keys cannot be rebuilt by lowercasing constant names, so go through
     * the constant.
     */
    public static final String VERSION_CODE = "versioncode";
    // 빌드버전
    public static final String BUILD_VERSION = "buildversion";
    // 제품 초기상태
    public static final String PRODUCT_INIT_STATE = "product_init_state";
    /**
     * In this product block, this key and the next one carry a preference_ prefix while the first
     * keys do not. The prefix is part of the key, so adding or dropping it points at a different
     * entry.
     */
    public static final String PREFERENCE_APP_START_TIME = "preference_app_start_time";
    public static final String RECONFIG_INIT_STATE = "reconfig_init_state";
    // 애널리틱스 추적서비스 사용 유무
    public static final String ANALYTICS_COLLECTION_ENABLED = "analytics_collection_enabled";
    /**
     * The string only names the entry. The server address is the value stored under it.
     */
    public static final String V3ES_API_SERVER_URL = "v3es_api_server_url";
    public static final String MSDK_ENGINE_VERSION = "msdk_engine_version";

    /**
     * The three patch notice keys share the v3es_patch_notice_ prefix and differ only in the last
     * word. State, URL and version are therefore separate stored entries.
     */
    public static final String V3ES_PATCH_NOTICE_STATE = "v3es_patch_notice_state";
    public static final String V3ES_PATCH_NOTICE_URL = "v3es_patch_notice_url";
    public static final String V3ES_PATCH_NOTICE_VERSION = "v3es_patch_notice_version";

    public static final String V3ES_SDK_LICENSE_VERSION = "v3es_sdk_license_version";
    public static final String V3ES_TELSARIX_PRODUCT_LIST = "v3es_telsarix_product_list";
    //=================================================================================


    public static final String MAIN_INIT_STEP = "main_init_step";
    /**
     * Unlike MAIN_INIT_STEP above, this string has no underscores.
     */
    public static final String V3ESSETMAIN = "v3essetmain";


    // devices 용 status(alias)
    public static final String PREFERENCE_USER_DEVICE_ALIAS = "preference_user_device_alias";
    /**
     * This is a separate entry from PREFERENCE_USER_DEVICE_ALIAS. The _writable suffix makes the
     * string distinct, so the two never overwrite each other.
     */
    public static final String PREFERENCE_USER_DEVICE_ALIAS_WRITABLE = "preference_user_device_alias_writable";


    // 설치키
    public static final String PREFERENCE_INSTALL_KEY = "preference_install_key";
    public static final String PREFERENCE_CLIENT_SEQ = "preference_client_seq";
    public static final String PREFERENCE_NOTI_ICON_STATE = "preference_noti_icon_state";
    /**
     * Same base-plus-suffix pattern: the _use key is stored apart from PREFERENCE_NOTI_ICON_STATE.
     */
    public static final String PREFERENCE_NOTI_ICON_STATE_USE = "preference_noti_icon_state_use";
    public static final String PREFERENCE_REMAINING_DYAS = "preference_remaining_dyas";               // 서비스 잔여일
    public static final String PREFERENCE_SEND_USER_DATA_STATE = "preference_send_user_data_state";
    public static final String PREFERENCE_PAYMENT_TYPE = "preference_payment_type";
    public static final String PREFERENCE_HAS_PENDING_LICENSE = "preference_has_pending_license";
    public static final String PREFERENCE_ENABLE_PAYMENT = "preference_enable_payment";
    public static final String PREFERENCE_USER_EMAIL = "preference_user_email";
    public static final String PREFERENCE_SET_RATE_DONE = "preference_set_rate_done";


    //=================================================================================
    // 설정 > 사용자 설정
    //=================================================================================
    public static final String PREFERENCE_CATE_DEFAULTSETTING = "preference_cate_defaultsetting";
    public static final String PREFERENCE_SMART_UPDATE = "preference_smart_update";
    /**
     * Stored apart from PREFERENCE_SMART_UPDATE above, in the same way as the other _use pairs.
     */
    public static final String PREFERENCE_SMART_UPDATE_USE = "preference_smart_update_use";
    /* MDM Mode */
    public static final String PREFERENCE_MDM_MODE = "preference_mdm_mode";
    public static final String PREFERENCE_IS_MDM = "preference_is_mdm";
    public static final String PREFERENCE_CONFIG_REV = "preference_config_rev";

    /**
     * The scan group here and the update group below put the same six suffixes after different
     * stems: on, mod_on, cycle, cycle_option_week, cycle_option_day and cycle_time. Each setting
     * therefore exists once per group.
     */
    public static final String PREFERENCE_RESERV_SCAN_ON = "preference_reserv_scan_on";	                    // 예약 검사 사용
    public static final String PREFERENCE_RESERV_SCAN_MOD_ON = "preference_reserv_scan_mod_on";
    public static final String PREFERENCE_RESERV_SCAN_CYCLE = "preference_reserv_scan_cycle";
    /**
     * Written and read by SettingReserveWeekendActivity when its mode is 1. The value is a comma
     * list of day numbers, 1 (Monday) to 7 (Sunday), written in Sunday-first order, so Monday plus
     * Sunday is saved as "7,1".
     */
    public static final String PREFERENCE_RESERV_SCAN_CYCLE_OPTION_WEEK = "preference_reserv_scan_cycle_option_week";
    public static final String PREFERENCE_RESERV_SCAN_CYCLE_OPTION_DAY = "preference_reserv_scan_cycle_option_day";
    public static final String PREFERENCE_RESERV_SCAN_CYCLE_TIME = "preference_reserv_scan_cycle_time";

    public static final String PREFERENCE_RESERV_UPDATE_ON = "preference_reserv_update_on";	                    // 예약 업데이트 사용
    public static final String PREFERENCE_RESERV_UPDATE_MOD_ON = "preference_reserv_update_mod_on";
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE = "preference_reserv_update_cycle";
    /**
     * Holds the same day-list format, used by SettingReserveWeekendActivity for any mode other
     * than 1. Because it is distinct from the scan key, the two schedules can hold different days.
     */
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE_OPTION_WEEK = "preference_reserv_update_cycle_option_week";
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE_OPTION_DAY = "preference_reserv_update_cycle_option_day";
    public static final String PREFERENCE_RESERV_UPDATE_CYCLE_TIME = "preference_reserv_update_cycle_time";

    public static final String PREFERENCE_UNKNOWN_SRC_ON = "preference_unknown_src_on";	                        // 알수없는 소스 설치 가능
    // 보안설정
    public static final String PREFERENCE_ROOTED = "preference_rooted";                 // root 탐지 설정값
    /**
     * Stored apart from PREFERENCE_ROOTED, following the same _use suffix pattern.
     */
    public static final String PREFERENCE_ROOTED_USE = "preference_rooted_use";
    public static final String PREFERENCE_SYSTEM_LOCK = "preference_system_lock";
    public static final String PREFERENCE_DEV_MODE_ON = "preference_dev_mode_on";	        // 개발자모드
    public static final String PREFERENCE_SIP_ID = "preference_sip_id";
    public static final String PREFERENCE_TWILIO = "preference_twilio";
    public static final String PREFERENCE_DATA_NETWORK = "preference_data_network";	    // 데이터 네트워크 연결
    public static final String PREFERENCE_VPN_DNS_ADDRESS = "preference_vpn_dns_address";	// vpn dns

    // 오류발신처
    public static final String PREFERENCE_REPORT_RECIPIENT = "preference_report_recipient";
    @Deprecated
    public static final String PREFERENCE_WHITE_LIST_YN = "preference_white_list_yn";

    //=================================================================================
    // 앱 제어
    //=================================================================================
    public static final String PREFERENCE_APP_CONTROL = "preference_app_control";
    /**
     * The app control keys share the preference_app_control prefix. The _use_yn, _enabled and
     * _white_list_yn suffixes make each one a separate entry.
     */
    public static final String PREFERENCE_APP_CONTROL_USE_YN = "preference_app_control_use_yn";
    public static final String PREFERENCE_APP_CONTROL_ENABLED = "preference_app_control_enabled";
    public static final String PREFERENCE_APP_CONTROL_WHITE_LIST_YN = "preference_app_control_white_list_yn";

    // 웹 사이트 차단
    public static final String PREFERENCE_WEB_FILTERING = "preference_web_filtering";
    /**
     * The stem preference_web_filter_ differs from the preference_web_filtering key above, so all
     * three web filter strings are distinct entries.
     */
    public static final String PREFERENCE_WEB_FILTER_USE_YN = "preference_web_filter_use_yn";
    public static final String PREFERENCE_WEB_FILTER_TYPE = "preference_web_filter_type";

    public static final String PREFERENCE_PREINSTALL_NOTI = "preference_preinstall_noti";

    /**
     * These EULA and privacy keys carry no preference_ prefix, like the first product keys at the
     * top.
     */
    public static final String EULA_AGREE_STATE = "eula_agree_state";              // eula 동의 상태
    public static final String EULA_VERSION = "eula_version";               // eula 버전
    public static final String EULA_KOR_FILENAME = "eula_kor_filename";         // eula kor 파일 명
    public static final String EULA_ENG_FILENAME = "eula_eng_filename";         // eula eng 파일 명
    public static final String PRIVACY_KOR_FILENAME = "privacy_kor_filename";      // privacy kor 파일 명
    public static final String PRIVACY_ENG_FILENAME = "privacy_eng_filename";      // privacy eng 파일 명
    public static final String PREFERENCE_CATEGORY_ABOUT = "preference_category_about";                // 설정 > 카테고리 About
    public static final String PREFERENCE_ABOUT = "preference_about";                                  // 설정 > 카테고리 About 값
    /**
     * The three scan option keys below add _pua, _cloud and _stable to this key's string. They are
     * still separate entries, not parts of this one.
     */
    public static final String PREFERENCE_SCAN_DETAIL = "preference_scan_detail";                      // 검사설정
    public static final String PREFERENCE_SCAN_PUA = "preference_scan_pua";                            // 검사설정 > PUA 검사
    public static final String PREFERENCE_SCAN_CLOUD = "preference_scan_cloud";                        // 검사설정 > 클라우드 사용
    public static final String PREFERENCE_SCAN_STABLE = "preference_scan_stable";                      // 검사설정 > 안정성모드
    public static final String PREFERENCE_ADMIN = "preference_admin";
    public static final String PREFERENCE_CUST_SEQ = "preference_cust_seq";                            // 고객번호
    public static final String PREFERENCE_DEVICE_SEQ = "preference_device_seq";                        // 디바이스 번호
    /**
     * The start, server and expired date keys are three separate entries.
     */
    public static final String PREFERENCE_START_DATE = "preference_start_date";                        // 시작일자
    public static final String PREFERENCE_SERVER_DATE = "preference_server_date";                      // 서버 일자
    public static final String PREFERENCE_EXPIRED_DATE = "preference_expired_date";                    // 만료일자
    public static final String PREFERENCE_REPORT = "preference_report";

    // 모드
    public static final int MODE_1 = 1;
    /**
     * MODE_1 to MODE_3 are the ints 1, 2 and 3, not key strings like the rest of this class.
     */
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
}
