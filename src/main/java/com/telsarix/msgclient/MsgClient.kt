/*
 * Wraps one MSGInterface2 instance built from the constructor arguments and forwards each instance
 * method's arguments to it as they are. Every result, thrown exception and callback therefore
 * comes from that object. Some methods take a Volley RequestQueue and return a value directly,
 * while others hand a listener or callback through for the outcome. The static encode helper needs
 * no instance.
 */
package com.telsarix.msgclient

import listeners.ResultCallback
import listeners.ResultListener
import com.android.volley.RequestQueue
import model.AppInfo
import model.ContentInfo
import model.DeviceInfo
import model.ReportInfo
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * 클라이언트-서버 간 통신을 위한 클라이언트
 */
@Deprecated("MSGClient2 의 사용 중단으로 Deprecated.", ReplaceWith("MSGClient3", "com.telsarix.msgclient.MSGClient3"))
class MsgClient @Throws(NoSuchAlgorithmException::class) constructor(
        productCode: String,
        clientKey: String,
        appInfo: AppInfo,
        customUrl: String? = null,
        userAgent: String? = null
) {
    /**
     * Created once per MsgClient and reused by every call. Building it is the only work the
     * constructor does, so the declared NoSuchAlgorithmException can come only from here.
     * customUrl is passed as the named extra argument.
     */
    private var msgClient = MSGInterface2(productCode, clientKey, appInfo, extra = customUrl)

    fun requestStatus(callback: ResultListener) = msgClient.createNoticeRequest(callback)

    /**
     * Returns the Int from MSGInterface2.sendItem, and the declared crypto exceptions pass
     * straight through to the caller.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun sendItem(item: DeviceInfo, sendId: String?, queue: RequestQueue): Int = msgClient.sendItem(item, sendId, queue)

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun createItemRequest(item: DeviceInfo, sendId: String?, callback: ResultListener) = msgClient.createItemRequest(item, sendId, callback)

    /**
     * The result is nullable, so callers must handle null.
     */
    fun analyzeMessages(content: String, queue: RequestQueue): MSGResult? = msgClient.analyzeMessages(content, queue)

    /**
     * Returns the pair of Ints exactly as MSGInterface2.sendInfo produces it.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun sendInfo(info: ContentInfo, queue: RequestQueue): Pair<Int, Int> = msgClient.sendInfo(info, queue)

    /**
     * addr and sender may be null, and they are handed on unchanged.
     */
    fun checkUrl(url: String, addr: String?, sender: String?, queue: RequestQueue): MSGResult = msgClient.checkUrl(url, addr, sender, queue)

    fun checkUrls(urls: List<String>, resultListener: ResultCallback?) = msgClient.createUrlRequest(urls, resultListener)

    /**
     * resultListener defaults to null, so callers may leave it out and rely on the queue alone.
     */
    fun reportItem(item: ReportInfo, queue: RequestQueue, resultListener: ResultListener? = null) = msgClient.sendReport(item, queue, resultListener)

    fun sendTermsContent(terms: Boolean, listener: ResultListener?) = msgClient.createConsentRequest(terms, listener)

    /**
     * timestamp and sendId go through untouched, so any formatting is left to
     * MSGInterface2.reportContent.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun sendContent(content: String, pkgName: String, sendId: String?, timestamp: Long, queue: RequestQueue, resultListener: ResultListener? = null) = msgClient.reportContent(content, pkgName, sendId, timestamp, queue, resultListener)

    companion object {
        // A static helper that delegates to AppUtils.encodeLegacyString and does not depend on any
        // MsgClient instance.
        fun encode(code: String) = AppUtils.encodeLegacyString(code)
    }
}
