package com.telsarix.mobileurldetection.vpn

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.detector.DetectionThread
import com.telsarix.mobileurldetection.vpn.detector.UdpKeepAlive
import com.telsarix.tools.url_detection_cert.ssl.SslManager
import app.log.VpnLogger

/**
 * @brief : Local VPN 서비스 처리
 */
class VpnDetectionService {

    /**
     * This is set only by attach. Until then every foreground and stopSelf call through it does
     * nothing.
     */
    private var vpnService: VpnService? = null

    // 검사 Local VPN 서비스 쓰레드
    private var detectionThread: DetectionThread? = null

    /**
     * This is used only by the three-argument startForeground on Android Q and later.
     */
    private var foregroundType: Int = -1
    private var removeNotification: Boolean = true

    var startAction = "com.telsarix.mobileurldetection.action.Start"
    var stopAction = "com.telsarix.mobileurldetection.action.Stop"

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: VpnDetectionService? = null
        private val lock = Any()

        /**
         * This is a lazily created singleton; startDetection and stopDetection also reassign
         * instance.
         */
        fun getInstance(): VpnDetectionService {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = VpnDetectionService()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * @brief 서비스 실행을 위한 Notification 배치
     * @param context 실행 Context
     * @param config Local VPN 서비스 Notification 등록 설정
     */
    private fun showNotification(context: Context, config: NotificationConfig) {
        config.messageCallback.onMessage(context, config.notification.channelId)
    }

    /**
     * @brief VPN 서비스 얻기 및 요구사항 설정
     */
    fun attach(service: VpnService, foregroundType: Int = -1, removeNotification: Boolean = true) {
        this.foregroundType = foregroundType
        this.removeNotification = removeNotification
        vpnService = service
    }

    /**
     * @brief 로컬 VPN 서비스 쓰레드 구동
     * @param service VPN 서비스
     */
    private fun startDetection(service: VpnService) {

        // When a thread already exists, no second one is made and the detector is only told again
        // that the service started.
        if (detectionThread != null) {
            MobileUrlDetector.getInstance().vpnController.detector.notifyServiceStarted()
            return
        }

        // At this point the thread is null, so this call only sends notifyServiceStopped and
        // returns.
        stopDetection()

        // SSL 처리 준비
        SslManager.prepare()

        // 검사용 VPN 서비스 쓰레드 생성
        detectionThread = DetectionThread(service, MobileUrlDetector.getInstance().vpnController.detector.vpnConfig)
        // The thread starts only after SslManager.prepare has run.
        detectionThread?.start()

        instance = this
    }

    /**
     * @brief 로컬 VPN 서비스 쓰레드 중지
     */
    private fun stopDetection() {

        if (detectionThread == null) {
            MobileUrlDetector.getInstance().vpnController.detector.notifyServiceStopped()
            return
        }

        // The thread is asked to end and the reference is dropped at once, without waiting for it
        // to finish.
        detectionThread?.interrupt()
        detectionThread = null

        UdpKeepAlive.scheduleKeepAlive(100)

        // After a stop, getInstance builds a new object that has no attached VpnService.
        instance = null
    }

    /**
     * @brief Local VPN 서비스 종료
     */
    fun onDestroy() {
        VpnLogger.info("VpnDetectionService.onDestroy")

        // 로컬 VPN 서비스 중지
        stopDetection()

        // Foreground 서비스 중지
        vpnService?.run {
            stopForeground(if(removeNotification) {Service.STOP_FOREGROUND_REMOVE} else Service.STOP_FOREGROUND_DETACH)
        }
    }

    /**
     * @brief Local VPN 서비스 액션에 따른 처리
     * @param service VPN 서비스
     * @param intent 서비스 액션
     */
    fun onStartCommand(service: VpnService, intent: Intent?) {
        VpnLogger.info("VpnDetectionService.onStartCommand")

        // Android passes a null intent when it restarts the service. Detection is not resumed; the
        // detector is only told it stopped.
        if (intent == null) {
            MobileUrlDetector.getInstance().vpnController.detector.notifyServiceStopped()
        } else when (intent.action) {
            startAction -> {
                // 로컬 VPN 서비스 생성 및 실행
                startDetection(service)
                // 서비스 실행을 위한 Notification
                val config = MobileUrlDetector.getInstance().vpnController.detector.vpnConfig.notificationConfig
                // Without a notification config the service never enters the foreground.
                if ( config != null) {
                    showNotification(service, config)
                    // The startForeground overload that takes a service type exists only from API
                    // 29. Older versions use the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) // Version -> Version code used for api level 29
                        vpnService?.run {
                            startForeground(
                                config.notificationId,
                                config.notification,
                                foregroundType
                            )
                        }
                    else
                        vpnService?.run {
                            startForeground(
                                config.notificationId,
                                config.notification
                            )
                        }
                }
            }
            stopAction -> {
                // 로컬 VPN 서비스 중지
                stopDetection()
                // 서비스 중지
                vpnService?.run {
                    stopForeground(if(!removeNotification) {Service.STOP_FOREGROUND_DETACH} else Service.STOP_FOREGROUND_REMOVE)
                }
                // The service stops itself after the detection thread is released and the
                // foreground state is ended.
                vpnService?.stopSelf()
            }
            else -> {
                // Any other action only calls stopSelf. The detection thread is not stopped here.
                vpnService?.stopSelf()
            }
        }
    }
}
