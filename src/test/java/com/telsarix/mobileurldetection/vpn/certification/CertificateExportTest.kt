package com.telsarix.mobileurldetection.vpn.certification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.certification.activity.CertificateCopyActivity
import com.telsarix.mobileurldetection.vpn.data.model.MoveInstallState
import com.telsarix.mobileurldetection.vpn.data.model.NotificationBuilder
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.data.model.VpnCheckResult
import com.telsarix.mobileurldetection.vpn.data.model.VpnConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CertificateExportTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun <T> await(what: () -> T?): T? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            what()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun copyActivityWithoutACachedPemFinishesAndAnswersNull() {
        var answered = false
        var answer: Uri? = Uri.EMPTY
        CertificateCopyActivity.start(context, "no-such-alias") { answered = true; answer = it }
        val copyIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(CertificateCopyActivity::class.java, copyIntent).setup().get()
        assertTrue(activity.isFinishing)
        assertTrue(answered)
        assertNull(answer)
    }

    @Test
    fun caIsMadeAndCopiedOutThroughTheCopyActivity() {
        TestAndroidKeyStore.install()
        val results = mutableListOf<VpnCheckResult>()
        val notification = NotificationConfig.NotificationConfigFactory()
            .notification(NotificationBuilder(context).build()).build()
        val config = VpnConfig.VpnConfigFactory(context).newHttpsBuilder()
            .setCallback { results.add(it) }
            .build().build(notification).build()

        MobileUrlDetector.getInstance().startDetection(config) {}

        // the CA is made, then (Android 10+) the user is asked where to save its PEM
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        val copyIntent = await { shadowApp.nextStartedActivity }
        assertNotNull(copyIntent)
        assertEquals(CertificateCopyActivity::class.java.name, copyIntent!!.component!!.className)
        val activity = Robolectric.buildActivity(CertificateCopyActivity::class.java, copyIntent).setup().get()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        val alias = picker.intent.getStringExtra(Intent.EXTRA_TITLE)!!.removeSuffix(".pem")

        val target = File(context.filesDir, "picked.pem")
        val uri = Uri.fromFile(target)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))

        // copied: the caller is told the user must now install it
        val result = await { results.firstOrNull() }
        assertEquals(VpnCheckResult("사용자가 단말의 설정에서 인증서를 설치해야 합니다", MoveInstallState.NEED_INSTALL, uri.toString(), null), result)
        assertTrue(activity.isFinishing)
        val certificate = target.inputStream().use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
        assertTrue(certificate.basicConstraints >= 0) // a CA
        assertEquals(certificate.subjectX500Principal, certificate.issuerX500Principal)
        assertTrue(File(context.cacheDir, "$alias.p12").exists())
    }
}
