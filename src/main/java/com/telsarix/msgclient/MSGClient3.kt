/*
 * Client facade over MSGInterface3. The init block hashes ANDROID_ID into a client key, falling
 * back to the default key, and collects the app's version and package into AppInfo. It then
 * creates the single requester that nearly every public method delegates to. buildPhoneRequest
 * works locally and needs no requester. It matches a message sender against the device contacts
 * and yields a ContentInfo carrying a number and a status flag, which sendPhoneInfo can then
 * submit. Since the requester is built only after clientKey and clientInfo are set, the init block
 * keeps that order.
 */
package com.telsarix.msgclient

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.telsarix.msgclient.security.CryptoUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.tomash.androidcontacts.contactgetter.entity.PhoneNumber
import com.tomash.androidcontacts.contactgetter.main.contactsGetter.ContactsGetterBuilder
import model.AppInfo
import model.ContentInfo
import model.DeviceInfo
import model.Language
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * The context may be null. The key lookup then falls into the exception path, and the package name
 * becomes empty.
 */
class MSGClient3 @Throws(NoSuchAlgorithmException::class) internal constructor(
    context: Context?,
    productCode: String,
    appKey: String,
    debugMode: Boolean = false,
    baseUrl: String? = null,
    fieldName: String? = null
) {

    private val clientKey: String
    private val clientInfo: AppInfo
    private val requester: MSGInterface3

    @RequiresApi(Build.VERSION_CODES.M)
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Reports manufacturer, model and security patch level. Build.VERSION.SECURITY_PATCH needs API
     * 23, hence the RequiresApi(M) guard.
     */
    suspend fun fetchToken(): MSGResult3? {
        val manufacturer = Build.MANUFACTURER
        val modelName = AppUtils.getDeviceModel(false)
        val securityPatch = Build.VERSION.SECURITY_PATCH
        return requester.checkSecurityPatchStatus(manufacturer, modelName, securityPatch)
    }

    @Throws(UnsupportedEncodingException::class)
    fun requestBlock(blockUrl: String, projectCode: String, category: String, region: Language? = null): String? {
        return requester.buildFilterBlockUrl(blockUrl, projectCode, category, region)
    }

    /**
     * Produces the number and status sent for a message. The status is "Y" when the sender matches
     * a contact, "U" when it cannot be checked or is not a number, and "N" when it was checked
     * without a match. When isSmsStatus is false, both come back null.
     */
    fun buildPhoneRequest(
        context: Context,
        senderNumber: String?,
        text: String,
        contactInfo: String?,
        packageName: String,
        isSmsStatus: Boolean
    ): ContentInfo {
        var handledNumber = contactInfo
        val timestamp = System.currentTimeMillis()

        if (isSmsStatus) {
            var contactStatus = "N"
            var nameStatus = "U"
            // Three cases: no contactInfo given (resolve from senderNumber), contactInfo without
            // contacts permission, or contactInfo checked against the contacts.
            if (contactInfo == null) {
                // contactInfo is null
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_CONTACTS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // permission denied
                    handledNumber = senderNumber?.let {
                        // Any character that is not dialable, '-' or ' ' drops the number to null.
                        // An all-dialable number goes through normalizeDigitsOnly.
                        val invalidChars = it.toCharArray().filter { c -> !PhoneNumberUtils.isDialable(c) && c != '-' && c != ' ' }
                        // Without permission, "010-1234 5678" becomes "01012345678", while "Bank"
                        // becomes null because 'B' is not dialable. The status stays "U" either
                        // way.
                        if (invalidChars.isEmpty()) PhoneNumberUtil.normalizeDigitsOnly(it) else null
                    }
                    contactStatus = "U"
                } else if (senderNumber == null) {
                    // Nothing to look up, so both the number and the status stay unknown.
                    contactStatus = "U"
                    handledNumber = null
                } else {
                    // permission granted: look the sender up by name first
                    val getContact = ContactsGetterBuilder(context)
                        .withName(senderNumber.trim().toString()).onlyWithPhones().buildList()
                    // A contact whose name equals the trimmed sender wins. Its first phone number,
                    // normalized, becomes the handled number.
                    if (getContact != null && getContact.isNotEmpty()) {
                        nameStatus = "Y"
                        // Any failure reading the contact's phones leaves the number null, but the
                        // name match still counts as "Y".
                        handledNumber = try {
                            getContact[0].phoneList?.run {
                                if (this.size >= 1) {
                                    val sbody = this[0].mainData
                                    sbody?.let { PhoneNumberUtil.normalizeDigitsOnly(it) }
                                } else null
                            }
                        } catch (err: Exception) { null }
                    } else {
                        handledNumber = null
                    }

                    if (nameStatus == "Y") {
                        contactStatus = nameStatus
                    } else {
                        // With no name match, a dialable sender is normalized and searched by
                        // number, so the status stays "N" unless a match is found. A non-dialable
                        // sender sets "U" and keeps a null number, which skips the phone search.
                        val invalidChars = senderNumber.toCharArray().filter { !PhoneNumberUtils.isDialable(it) && it != '-' && it != ' ' }
                        if (invalidChars.isEmpty())
                            handledNumber = PhoneNumberUtil.normalizeDigitsOnly(senderNumber)
                        else
                            contactStatus = nameStatus

                        // then look the normalized number up among the contacts' phone numbers
                        handledNumber?.let { senderNumberTrim ->
                            ContactsGetterBuilder(context)
                                .withPhoneLike(senderNumberTrim).buildList()?.run {
                                    // Collects every phone number of every contact returned by the
                                    // like-search, so an exact match is checked after normalizing
                                    // each entry.
                                    val phoneNumbers = mutableListOf<PhoneNumber>()
                                    this.forEach { phoneNumbers.addAll(it.phoneList) }
                                    phoneNumbers.forEach {
                                        it.mainData?.run {
                                            // senderNumberTrim already went through normalizeDigitsOnly, so
                                            // only the contact entry is converted here.
                                            if (senderNumberTrim == PhoneNumberUtil.normalizeDigitsOnly(this))
                                                contactStatus = "Y"
                                        }
                                    }
                                }
                        }
                    }
                }
            } else if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // permission denied
                contactStatus = nameStatus
            } else {
                // permission granted
                ContactsGetterBuilder(context)
                    .withPhoneLike(contactInfo).buildList()?.run {
                        // Both sides are normalized, so "010-1234-5678" in contacts matches a
                        // contactInfo of "01012345678".
                        val phoneNumbers = mutableListOf<PhoneNumber>()
                        this.forEach { phoneNumbers.addAll(it.phoneList) }
                        phoneNumbers.forEach {
                            it.mainData?.run {
                                val normalized = PhoneNumberUtil.normalizeDigitsOnly(this)
                                // Both sides go through normalizeDigitsOnly before comparing. The contactInfo
                                // value sent back stays as given.
                                if (PhoneNumberUtil.normalizeDigitsOnly(contactInfo) == normalized) {
                                    contactStatus = "Y"
                                }
                            }
                        }
                    }
            }
            return ContentInfo(timestamp, text, packageName, handledNumber, contactStatus)
        }
        // Without SMS status, no number or contact status is reported.
        return ContentInfo(timestamp, text, packageName, null, null)
    }

    /**
     * Builds the same fields as ClientInfoProvider's description, except that the carrier and
     * unique values are passed in by the caller.
     */
    fun buildDeviceInfo(context: Context, carrierName: String? = null, uniqueValue: String? = null): DeviceInfo =
        DeviceInfo(
            AppUtils.getNetworkOperator(context),
            Build.VERSION.RELEASE,
            AppUtils.getDeviceModel(false),
            carrierName,
            uniqueValue
        )

    /**
     * Returns the requester's baseUrl as it stands.
     */
    fun getRequestId(): String = requester.baseUrl
    suspend fun fetchSessionId(): String? = requester.requestNoticeRevision()

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * sendPhoneInfo submits a ContentInfo through scanContent, sendBlockList a list of URLs
     * through scanMultipleUrls, and sendReport one URL through scanSingleUrl.
     */
    suspend fun sendPhoneInfo(contentInfo: ContentInfo): MSGResult3? = requester.scanContent(contentInfo)
    suspend fun sendBlockList(urls: List<String>): MSGResult3? = requester.scanMultipleUrls(urls)
    suspend fun sendReport(
        blockUrl: String,
        category: String?,
        reportType: String?
    ): MSGResult3? = requester.scanSingleUrl(blockUrl, category, reportType)
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    suspend fun sendDeviceInfo(deviceInfo: DeviceInfo): MSGResult3? = requester.sendDeviceInfo(deviceInfo)
    /**
     * The flag is forwarded to sendPrivacyAgreement.
     */
    suspend fun sendFilterFlag(enabled: Boolean): MSGResult3? = requester.sendPrivacyAgreement(enabled)

    init {
        // Any exception while hashing ANDROID_ID yields null here, and the key then falls back to
        // the default.
        val deviceId = try {
            val hashed = CryptoUtils.digest(
                Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
            )
            if (hashed != null) AppUtils.toHex(hashed) else null
        } catch (e: Exception) {
            AppUtils.ignore("getClientKey, exception: $e")
            null
        }
        this.clientKey = deviceId ?: MsgConfig.DEFAULT_CLIENT_KEY
        val version = AppUtils.getVersionName(context)
        val packageName = context?.packageName ?: ""
        // The version code is sent as a string inside AppInfo.
        val versionCode = AppUtils.getVersionCode(context).toString()
        this.clientInfo = AppInfo(appKey, version, packageName, versionCode, debugMode)
        this.requester = MSGInterface3(productCode, this.clientKey, this.clientInfo, baseUrl, fieldName)
    }
}
