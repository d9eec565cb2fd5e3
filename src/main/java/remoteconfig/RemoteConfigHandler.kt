/*
 * Fetches Firebase Remote Config, then copies selected values into SettingsStore, which the
 * getters read later. fetchRemoteConfig checks Play services, applies a fetch interval and
 * defaults, and starts fetchAndActivate. The completion then runs onFetchComplete, which writes
 * the API URL once, the DNS addresses, patch notice fields and product list, and then reports to
 * the listener. The reconfig_init_state flag is shared with applyMdmRestrictions: either path that
 * sets it stops later fetches from replacing the stored API server URL.
 */
package remoteconfig

import android.app.Activity
import android.content.Context
import android.content.RestrictionsManager
import com.telsarix.v3esandroid.R
import com.telsarix.v3esandroid.common.dialog.ProgressDialog
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.odm.OdmProvider
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.webfiltering.VpnSetting
import com.telsarix.v3esandroid.webfiltering.WebFilteringSdkController
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig
import webfilter.prefs.PrefUtils
import webfilter.prefs.ValidationResult

internal object RemoteConfigHandler {
    const val STATE_ZERO = "0"
    const val STATE_ONE = "1"
    const val STATE_TWO = "2"
    const val STATE_THREE = "3"
    const val NOT_AVAILABLE = "N/A"
    const val DEFAULT_VERSION = "0"
    const val LICENSE_VERSION_KEY = "sdk_license_version"
    /**
     * Fallback returned by getDnsAddress when no DNS setting has been stored.
     */
    private const val DEFAULT_DNS_ADDRESSES = "8.8.8.8;4.4.4.4"
    /**
     * Compared against the upper-cased remote value in applyDnsAddress; a match stores an empty
     * DNS setting without validation.
     */
    private const val TEST_EMPTY_DNS_MARKER = "TELSARIX_TEST_EMPTY_DNS"
    private const val EMPTY = ""
    private const val CSREPORT_KEY = "esand_android_csreport"
    private const val MDM_SERVER_URL_RESTRICTION = "apiServerUrl"

    /**
     * Remote config key names and the default API URL come from OdmProvider when the object
     * initializes, not from literals.
     */
    private val API_SERVER_URL_KEY = OdmProvider.getTertiaryKey()
    private val DEFAULT_API_SERVER_URL = OdmProvider.getEighthKey()
    private val MAIN_CONFIG_KEY = OdmProvider.getNinthKey()
    private val SUB_CONFIG_KEY = OdmProvider.getEleventhKey()
    private val EXTRA_CONFIG_KEY = OdmProvider.getThirteenthKey()
    private val PATCH_STATE_KEY = OdmProvider.getQuaternaryKey()
    private val PATCH_URL_KEY = OdmProvider.getFifthKey()
    private val PATCH_VERSION_KEY = OdmProvider.getSixthKey()
    private val DNS_KEY = OdmProvider.getSeventhKey()
    private val PRODUCT_LIST_KEY = OdmProvider.getSecondaryKey()

    /**
     * context must be non-null despite its type, because the !! below throws otherwise. When Play
     * services are unavailable, this shows the platform error dialog and returns without fetching,
     * so the listener is never called.
     */
    fun fetchRemoteConfig(
        context: Activity?,
        showProgressDialog: Boolean,
        listener: InitializationListener?
    ){
        val instance = GoogleApiAvailability.getInstance()
        val statusCode = instance.isGooglePlayServicesAvailable(context!!)
        if (statusCode!=ConnectionResult.SUCCESS){
            // 1000 is the request code handed back to the activity when the dialog resolves.
            val dialog = instance.getErrorDialog(context, statusCode, 1000)
            dialog!!.show()
            return
        }

        //Firebase instance 생성
        val remoteConfig = Firebase.remoteConfig

        // 43200 seconds is 12 hours; fetchAndActivate within that window is served from the cached
        // config instead of the server.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(43200)
            .build()

        remoteConfig.setConfigSettingsAsync(configSettings)

        // Values from this XML resource answer any key the fetched config lacks.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // Created even when hidden, because onFetchComplete always takes it and dismisses it only
        // when showProgressDialog is true.
        val progressDialog = ProgressDialog(context)
        if(showProgressDialog) {
            progressDialog.prepare()
            progressDialog.show()
        }

        OdmProvider.applyRemoteConfig(context, remoteConfig)

        // The complete listener runs on success and failure alike, so the listener result comes
        // from onFetchComplete; the failure listener only logs.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener{task ->
                onFetchComplete(
                    showProgressDialog,
                    progressDialog,
                    context,
                    remoteConfig,
                    listener,
                    task
                )
            }
            .addOnFailureListener { e ->
                onFetchFailed(e)
            }
    }

    /**
     * Dismisses the dialog, then on success stores the remote values and reports true. An
     * unsuccessful task, or any exception while applying values, reports false.
     */
    private fun onFetchComplete(
        showProgressDialog: Boolean,
        progressDialog: ProgressDialog,
        context: Activity?,
        remoteConfig: FirebaseRemoteConfig,
        listener: InitializationListener?,
        task: Task<*>
    ){
        try {
            if(showProgressDialog)
                progressDialog.dismiss()

            if(task.isSuccessful){
                // The API server URL is taken from remote config only while the flag is false.
                // After the first success, or after applyMdmRestrictions, the stored URL is kept.
                if(!isReconfigInitialized(context)) {
                    setApiServerUrl(context, remoteConfig.getString(API_SERVER_URL_KEY))
                    setReconfigInitialized(context, true)
                }
                applyDnsAddress(context, remoteConfig.getString(DNS_KEY))
                setPatchNoticeState(context, remoteConfig.getString(PATCH_STATE_KEY))
                setPatchNoticeUrl(context, remoteConfig.getString(PATCH_URL_KEY))
                setPatchNoticeVersion(context, remoteConfig.getString(PATCH_VERSION_KEY))
                setProductList(context, remoteConfig.getString(PRODUCT_LIST_KEY))

                // context!! throws here if context is null. The catch then reports false, although
                // the settings above are already saved.
                OdmProvider.notifyMessage(context!!, remoteConfig.getString(CSREPORT_KEY))
                listener?.onResult(true)
                return
            }

            listener?.onResult(false)
        }
        catch (e: Exception){
            AppLogger.logError("RemoteConfig, apply Failed : ${e.message}")
            listener?.onResult(false)
        }
    }

    /**
     * Only logs; the listener still hears from onFetchComplete, which also fires on failure.
     */
    private fun onFetchFailed(e: Exception){
        AppLogger.logError("RemoteConfig, fetch Failed : ${e.message}")
    }

    private fun applyDnsAddress(context: Context?, rawDnsStr: String?){
        // Read before any write, so the restart check compares against the setting in effect
        // before this fetch.
        val oldDnsAddresses = RemoteConfigHandler.getDnsAddress(context)

        // Trims characters up to ' ' from both ends: st advances past leading ones, then et steps
        // back past trailing ones. For example, "  a;b \n" gives "a;b". An empty or all-whitespace
        // string leaves st past et, giving "".
        var dnsAddresses = if (rawDnsStr != null) {
            val len = rawDnsStr.length
            var st = 0
            var et = len-1
            var dnsStartVal = false

            while (st <= et) {
                val startTest = rawDnsStr[if (dnsStartVal) et else st] <= ' '
                if (!dnsStartVal) {
                    if (!startTest) dnsStartVal = true else st++
                }else {
                    if (!startTest) break else et--
                }
            }
            rawDnsStr.subSequence(st, et + 1).toString()
        } else {
            EMPTY
        }

        val dnsAddUpperCase = dnsAddresses.uppercase()
        if(dnsAddUpperCase== TEST_EMPTY_DNS_MARKER){
            val settingsStore = SettingsStore(context)
            settingsStore.setStringValue(
                "preference_vpn_dns_address",
                EMPTY
            )
        } else if (PrefUtils.parsePrefState(dnsAddresses) == ValidationResult.SUCCEED) {
            val settingsStore = SettingsStore(context)
            settingsStore.setStringValue(
                "preference_vpn_dns_address",
                dnsAddresses
            )
        }

        // Restart only when the stored setting differs from the old setting and web
        // filtering is on.
        if(oldDnsAddresses!=getDnsAddress(context)){
            if(WebFilteringSdkController.isWebFilteringEnabled(context!!))
                VpnSetting.restartVpn(context)
        }
    }

    /**
     * Falls back to the OdmProvider default URL when nothing has been stored.
     */
    fun getApiServerUrl(context: Context?): String{
        val settingsStore = SettingsStore(context)
        return settingsStore.getStringValue(
            "v3es_api_server_url",
            DEFAULT_API_SERVER_URL)
    }

    fun getProductList(context: Context?): String{
        val settingsStore = SettingsStore(context)
        return settingsStore.getStringValue(
            "v3es_telsarix_product_list",
            EMPTY)
    }

    /**
     * Unlike the other getters, this reads the activated remote config, not SettingsStore.
     * getLocalLicenseVersion reads the stored copy written by setLocalLicenseVersion.
     */
    fun getRemoteLicenseVersion(): Long{
        val settingsStore = FirebaseRemoteConfig.getInstance()
        return settingsStore.getLong(LICENSE_VERSION_KEY)
    }

    /**
     * Returns 2 when no version has been saved.
     */
    fun getLocalLicenseVersion(context: Context?): Long{
        val settingsStore = SettingsStore(context)
        return settingsStore.getLongValue(
            "v3es_sdk_license_version",
            2L)
    }

    /**
     * STATE_ZERO until the first successful fetch stores a remote value.
     */
    fun getPatchNoticeState(context: Context?): String{
        val settingsStore = SettingsStore(context)
        return settingsStore.getStringValue(
            "v3es_patch_notice_state",
            STATE_ZERO)
    }

    fun getPatchNoticeUrl(context: Context?): String{
        val settingsStore = SettingsStore(context)
        return settingsStore.getStringValue(
            "v3es_patch_notice_url",
            NOT_AVAILABLE)
    }

    /**
     * Its default is STATE_ZERO, the same "0" as DEFAULT_VERSION.
     */
    fun getPatchNoticeVersion(context: Context?): String{
        val settingsStore = SettingsStore(context)
        return settingsStore.getStringValue(
            "v3es_patch_notice_version",
            RemoteConfigHandler.STATE_ZERO)
    }

    fun getDnsAddress(context: Context?): String{
        val settingsStore = SettingsStore(context)
        return settingsStore.getStringValue(
            "preference_vpn_dns_address",
            DEFAULT_DNS_ADDRESSES
        )
    }

    /**
     * These key getters return the OdmProvider-supplied names fixed at object initialization.
     */
    fun getMainConfigKey(): String {
        return MAIN_CONFIG_KEY
    }

    fun getSubConfigKey(): String {
        return SUB_CONFIG_KEY
    }

    fun getExtraConfigKey(): String {
        return EXTRA_CONFIG_KEY
    }

    /**
     * Called by the first successful fetch and by applyMdmRestrictions; it does not set the
     * initialized flag itself.
     */
    fun setApiServerUrl(context: Context?, url: String?){
        val settingsStore = SettingsStore(context)
        settingsStore.setStringValue(
            "v3es_api_server_url",
            url)
    }

    fun setProductList(context: Context?, list: String?){
        val settingsStore = SettingsStore(context)
        settingsStore.setStringValue(
            "v3es_telsarix_product_list",
            list)
    }

    /**
     * Reads managed app restrictions. When apiServerUrl is present, it stores that URL and sets
     * the initialized flag, so later fetches in onFetchComplete keep the managed URL.
     */
    fun applyMdmRestrictions(context: Context){
        val restrictionsManager = context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        val appRestrictions = restrictionsManager.applicationRestrictions
        val keys = appRestrictions.keySet()

        // Returns early when no restrictions are configured, leaving the URL and flag untouched.
        if (keys == null || keys.size == 0) {
            AppLogger.log("no Configurations")
            return
        }

        for (key in keys)
            AppLogger.log("MDM RESTRICTIONS[$key] : ${appRestrictions[key]}")

        if(appRestrictions.containsKey(MDM_SERVER_URL_RESTRICTION)){
            val url = appRestrictions.getString(MDM_SERVER_URL_RESTRICTION)
            AppLogger.log("MDM URL : $url")

            setApiServerUrl(context, url)
            setReconfigInitialized(context, true)
        }
    }

    fun setLocalLicenseVersion(context: Context?, version: Long){
        val settingsStore = SettingsStore(context)
        settingsStore.setLongValue(
            "v3es_sdk_license_version",
            version
        )
    }

    /**
     * Stores the remote string as is, without validation, on every successful fetch.
     */
    fun setPatchNoticeState(context: Context?, state: String?){
        val settingsStore = SettingsStore(context)
        settingsStore.setStringValue(
            "v3es_patch_notice_state",
            state)
    }

    fun setPatchNoticeUrl(context: Context?, url: String?){
        val settingsStore = SettingsStore(context)
        settingsStore.setStringValue(
            "v3es_patch_notice_url",
            url)
    }

    fun setPatchNoticeVersion(context: Context?, version: String?){
        val settingsStore = SettingsStore(context)
        settingsStore.setStringValue(
            "v3es_patch_notice_version",
            version)
    }

    /**
     * Read by onFetchComplete; while it is true, remote config does not overwrite the API server
     * URL.
     */
    fun setReconfigInitialized(context: Context?, booleanValue: Boolean){
        val settingsStore = SettingsStore(context)
        settingsStore.setBooleanValue(
            "reconfig_init_state",
            booleanValue)
    }

    /**
     * Defaults to false, so on a fresh install the first successful fetch stores the remote URL.
     */
    fun isReconfigInitialized(context: Context?) =
        SettingsStore(context).getBooleanValue("reconfig_init_state",false)
}
