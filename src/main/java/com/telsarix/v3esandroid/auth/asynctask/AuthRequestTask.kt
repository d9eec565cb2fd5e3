/*
 * Runs device registration, authentication and device-info requests on a background thread,
 * picking the request by a numeric type and filling each payload from the string arguments and
 * device state. onPreExecute can show a progress dialog, doInBackground builds and sends the
 * request, and onPostExecute hides the dialog and passes the result to the callback. A successful
 * registration (types 0 and 13) goes straight on into authenticate, which sends an auth request
 * built from the registration response. If that auth succeeds and the provider flag allows it,
 * authenticate also fetches and stores a token.
 */
package com.telsarix.v3esandroid.auth.asynctask

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import app.callback.AuthCallback
import com.telsarix.v3esandroid.apiserver.AuthApiHelper
import com.telsarix.v3esandroid.apiserver.TwilioApiHelper
import com.telsarix.v3esandroid.apiserver.auth.AuthReqData
import com.telsarix.v3esandroid.apiserver.auth.AuthResData
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData
import com.telsarix.v3esandroid.apiserver.auth.RegReqData
import com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability
import com.telsarix.v3esandroid.apiserver.common.CommonResData
import com.telsarix.v3esandroid.apiserver.twilio.TokenReqData
import com.telsarix.v3esandroid.auth.DeviceInfo
import com.telsarix.v3esandroid.cardmgr.CardManager
import com.telsarix.v3esandroid.common.dialog.ProgressDialog
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper
import com.telsarix.v3esandroid.odm.OdmProvider
import com.telsarix.v3esandroid.settingmgr.SettingsStore

/**
 * requestType selects the branch in doInBackground (0, 1, 4 or 13) and is handed back to the
 * listener. showDialog controls whether a progress dialog appears. A null listener means the
 * result is dropped.
 */
class AuthRequestTask(
    val context: Context,
    val requestType: Int,
    val showDialog: Boolean,
    val listener: AuthCallback?
) : AsyncTask<String, Int, AuthResData?>() {

    /**
     * Set only in onPreExecute when showDialog is true. Otherwise it stays null and the dismiss in
     * onPostExecute does nothing.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Sends the auth request that follows a successful registration, taking the customer, client
     * and device sequence numbers and the install key from the registration response. It returns
     * null only when the auth call itself returns null. The token step changes nothing but the
     * value stored in DeviceInfo, so its failure never changes what is returned.
     */
    private fun authenticate(commonData: CommonResData, helper: AuthApiHelper): AuthResData? {
        val authRequestData = AuthReqData().apply {
            custSeq = commonData.custSeq
            clientSeq = commonData.clientSeq
            deviceSeq = commonData.deviceSeq
            deviceName = DeviceInfo.getDeviceName()
            modelName = DeviceInfo.getModel()
            installKey = commonData.installKey
            pushToken = FcmTokenHelper.getStoredToken(context)
            osVersion = Build.VERSION.RELEASE
            cpu = DeviceInfo.getPrimaryAbi()
            memory = DeviceInfo.getTotalMemoryGb(context)
            storage = DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory())
            productVersion = DeviceInfo.getProductVersion(context)
            engineVersion = DeviceInfo.getEngineVersion(context)
            v3LastExecDate = DeviceInfo.getAppStartTime(context)
            v3LastUpdateDate = DeviceInfo.getLastUpdateTime(context)
            v3LastScanDate = DeviceInfo.getLastScanTime(context)
            privacy = DeviceInfo.getPrivacyState(context)
            policyState = DeviceInfo.getPolicyState(context)
        }

        // Request type 1 is fixed here, so auth after registration is sent as a type 1 request
        // even when the task runs as type 0 or 13.
        val authResult = helper.requestSyncAuth(1, authRequestData) ?: return null
        val resultCodeText = authResult.code

        // Checking for a non-empty, digits-only code first keeps toInt from throwing. For example
        // "1000" is parsed and matched, while "E01" or null skips the token step.
        if (!TextUtils.isEmpty(resultCodeText) && TextUtils.isDigitsOnly(resultCodeText)) {
            if (resultCodeText!!.toInt() == 1000) {
                if (OdmProvider.isTwilioEnabled()) {
                    val tokenRequestData = TokenReqData().apply {
                        custSeq = commonData.custSeq
                        deviceSeq = commonData.deviceSeq
                        pushToken = FcmTokenHelper.getStoredToken(context)
                    }

                    // The token call uses request type 7. A null response, a non-numeric code or
                    // any code other than 1000 leaves the stored value untouched.
                    val tokenResult = TwilioApiHelper(context).requestSyncToken(7, tokenRequestData)
                    if (tokenResult != null) {
                        val tokenCodeText = tokenResult.code
                        if (!TextUtils.isEmpty(tokenCodeText) && TextUtils.isDigitsOnly(tokenCodeText)) {
                            if (tokenCodeText!!.toInt() == 1000) {
                                // A successful code with null data stores nothing.
                                tokenResult.data?.let { tokenData ->
                                    DeviceInfo.setTwilioNumber(context, tokenData.accessToken)
                                }
                            }
                        }
                    }
                }
            }
        }
        return authResult
    }

    /**
     * The arguments are positional and their meaning depends on requestType. A type that matches
     * no branch, or a null response from the helper, returns null.
     */
    override fun doInBackground(vararg requestData: String?): AuthResData? {
        val helper = AuthApiHelper(context)
        var authResultData: AuthResData? = null

        when (requestType) {
            0 -> { // Registration with MDM enterprise id
                val regRequestData = RegReqData().apply {
                    // Type 0 reads indexes 0 to 3 (email, install key, enterprise id, alias), so
                    // it needs at least four arguments.
                    email = requestData[0]
                    installKey = requestData[1]
                    pushToken = FcmTokenHelper.getStoredToken(context)
                    deviceName = DeviceInfo.getDeviceName()
                    // The alias is set only when it is non-empty. An empty or null value leaves
                    // the field at its default.
                    if (requestData[3]?.isNotEmpty() == true) {
                        deviceAlias = requestData[3]
                    }

                    modelName = DeviceInfo.getModel()
                    mdmEnterpriseId = requestData[2]
                    val settings = SettingsStore(context)
                    // With no stored device sequence the default "0" is used, giving 0.
                    val storedDeviceSeqText = settings.getString("preference_device_seq", "0")

                    deviceSeq = storedDeviceSeqText?.toLong()
                }

                val regResult = helper.requestSyncReg(requestType, regRequestData)
                if (regResult != null) {
                    val resultCode = regResult.code.toInt()
                    if (resultCode == 1000) {
                        val settings = SettingsStore(context)
                        // The client sequence is saved before authentication runs, so it is kept
                        // even if the auth call then fails. A null clientSeq is stored as null.
                        settings.putString("preference_client_seq", regResult.clientSeq?.toString())
                        authResultData = authenticate(regResult, helper)
                    } else {
                        // A failed registration is repackaged as an AuthResData with only code and
                        // message. The listener then always gets the same result type.
                        authResultData = AuthResData().apply {
                            code = regResult.code
                            message  = regResult.message
                        }
                    }
                }
            }

            1 -> { // Auth
                val authRequestData = AuthReqData().apply {
                    // Type 1 reads indexes 0 to 3 (customer seq, device seq, install key, client
                    // seq). A null number becomes 0, and a non-null one must be numeric for
                    // toLong.
                    custSeq = requestData[0]?.toLong() ?: 0L
                    deviceSeq = requestData[1]?.toLong() ?: 0L
                    deviceName = DeviceInfo.getDeviceName()
                    clientSeq = requestData[3]?.toLong() ?: 0L
                    modelName = DeviceInfo.getModel()
                    installKey = requestData[2]
                    pushToken = FcmTokenHelper.getStoredToken(context)
                    osVersion = Build.VERSION.RELEASE
                    cpu = DeviceInfo.getPrimaryAbi()
                    memory = DeviceInfo.getTotalMemoryGb(context)
                    storage = DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory())
                    productVersion = DeviceInfo.getProductVersion(context)
                    engineVersion = DeviceInfo.getEngineVersion(context)
                    v3LastExecDate = DeviceInfo.getAppStartTime(context)
                    v3LastUpdateDate = DeviceInfo.getLastUpdateTime(context)
                    v3LastScanDate = DeviceInfo.getLastScanTime(context)
                    privacy = DeviceInfo.getPrivacyState(context)
                    policyState = DeviceInfo.getPolicyState(context)
                }
                // A direct auth request does not fetch the token; only auth after registration
                // does.
                authResultData = helper.requestSyncAuth(requestType, authRequestData)
            }

            4 -> { // Info
                val infoRequestData = InfoReqData().apply {
                    custSeq = requestData[0]?.toLong() ?: 0L
                    deviceSeq = requestData[1]?.toLong() ?: 0L
                    deviceName = DeviceInfo.getDeviceName()
                    // Type 4 reads the alias from index 4, so it needs at least five arguments.
                    if (requestData[4]?.isNotEmpty() == true) {
                        deviceAlias = requestData[4]
                    }

                    // The vulnerability block is built only if the request object has none yet.
                    // Its rooting flag is "Y" when loadCardsByType(110) returns any entries and
                    // "N" otherwise.
                    if (deviceVulnerability == null) {
                        // This local shadows the property of the same name. The property is
                        // written explicitly through this at the end of the block.
                        val deviceVulnerability = deviceVulnerability()
                        if (CardManager.loadCardsByType(110).size > 0) {
                            deviceVulnerability.rootingYn = "Y"
                        } else {
                            deviceVulnerability.rootingYn = "N"
                        }

                        this.deviceVulnerability = deviceVulnerability
                    }

                    clientSeq = requestData[3]?.toLong() ?: 0L
                    modelName = DeviceInfo.getModel()
                    installKey = requestData[2]
                    pushToken = FcmTokenHelper.getStoredToken(context)
                    osVersion = Build.VERSION.RELEASE
                    cpu = DeviceInfo.getPrimaryAbi()
                    memory = DeviceInfo.getTotalMemoryGb(context)
                    storage = DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory())
                    productVersion = DeviceInfo.getProductVersion(context)
                    engineVersion = DeviceInfo.getEngineVersion(context)
                    v3LastExecDate = DeviceInfo.getAppStartTime(context)
                    v3LastUpdateDate = DeviceInfo.getLastUpdateTime(context)
                    v3LastScanDate = DeviceInfo.getLastScanTime(context)
                    privacy = DeviceInfo.getPrivacyState(context)
                    policyState = DeviceInfo.getPolicyState(context)
                }
                // The info payload goes through the same auth helper call, tagged with request
                // type 4.
                authResultData = helper.requestSyncAuth(requestType, infoRequestData)
            }

            // Type 13 sends only email, install key, device name and stored device sequence.
            // Unlike type 0, it does not save the client sequence on success.
            13 -> { // Registration without push token
                val regRequestData = RegReqData().apply {
                    email = requestData[0]
                    installKey = requestData[1]
                    deviceName = DeviceInfo.getDeviceName()
                    val settings = SettingsStore(context)
                    val storedDeviceSeqText = settings.getString("preference_device_seq", "0")
                    deviceSeq = storedDeviceSeqText?.toLong()
                }
                val regResult = helper.requestSyncReg(requestType, regRequestData)
                if (regResult != null) {
                    val resultCode = regResult.code.toInt()
                    if (resultCode == 1000) {
                        authResultData = authenticate(regResult, helper)
                    } else {
                        authResultData = AuthResData().apply {
                            code = regResult.code
                            message = regResult.message
                        }
                    }
                }
            }

        }

        // Null unless one of the branches received a response.
        return authResultData
    }

    /**
     * Runs on the main thread before doInBackground, so the dialog is visible while the request is
     * sent.
     */
    override fun onPreExecute() {
        if (showDialog) {
            progressDialog = ProgressDialog(context)
            progressDialog?.prepare()
            progressDialog?.show()
        }
    }

    /**
     * The dialog is dismissed before the callback runs. The second callback argument is always
     * null, and the result may itself be null.
     */
    override fun onPostExecute(authResultData: AuthResData?) {
        progressDialog?.dismiss()
        listener?.onAuthRequestCompleted(requestType, null, authResultData)
    }
}
