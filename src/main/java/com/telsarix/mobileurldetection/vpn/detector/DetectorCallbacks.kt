/*
 * Adapts the different listener styles a caller can register into plain no-argument functions that
 * VpnDetector invokes later. The type slot and the start slot each hold one function, so calling
 * either setter of a pair replaces whatever the other setter stored. The type wrappers read the
 * detector's current category when they run, not when they are registered.
 */
package com.telsarix.mobileurldetection.vpn.detector

import android.content.Context
import com.telsarix.mobileurldetection.vpn.data.model.CompletionCallback
import com.telsarix.mobileurldetection.vpn.data.model.ValueCallback
import detection.DetectData
import detection.LogCategory
import detection.VerifiedUrlData

class DetectorCallbacks(private val detector: VpnDetector) : DetectorController {
    var startCallback: (() -> Unit)? = null
    var typeCallback: (() -> Unit)? = null
    var urlCallback: ((Context, DetectData) -> Unit)? = null
    var completeCallback: (() -> Unit)? = null
    /**
     * Defaults to a no-op, so DetectOption always receives a callable function even when no caller
     * has set one.
     */
    var onDetecting: (Context, VerifiedUrlData) -> Unit = NoOpCallback

    override fun setResultCallback(callback: ValueCallback<LogCategory>?) {
        // Replaces any listener stored by setResultListener, since both setters write
        // typeCallback.
        typeCallback = DetectingTypeCallback(callback, this)
    }

    override fun setResultListener(listener: ((LogCategory) -> Unit)?) {
        typeCallback = DetectingTypeConsumer(listener, this)
    }

    override fun setFinishedCallback(callback: (() -> Unit)?) {
        // Both this setter and setCompletionCallback write startCallback, so the last one called
        // wins.
        startCallback = StartCallback(callback)
    }

    override fun setCompletionCallback(callback: CompletionCallback?) {
        startCallback = StopCallback(callback)
    }

    private object NoOpCallback : (Context, VerifiedUrlData) -> Unit {
        override fun invoke(
            context: Context,
            verifiedUrlData: VerifiedUrlData,
        ) {
        }
    }

    private class StartCallback(private val callback: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            callback?.invoke()
        }
    }

    private class StopCallback(private val completionCallback: CompletionCallback?) : () -> Unit {
        override fun invoke() {
            completionCallback?.onComplete()
        }
    }

    /**
     * Keeps the owning DetectorCallbacks so the category is read from the detector each time the
     * wrapper runs; when it runs after a stop has set the category to NONE, NONE is what the
     * callback receives.
     */
    private class DetectingTypeCallback(
        private val callback: ValueCallback<LogCategory>?,
        private val outer: DetectorCallbacks,
    ) : () -> Unit {
        override fun invoke() {
            callback?.onValue(outer.detector.detectingType)
        }
    }

    private class DetectingTypeConsumer(
        private val consumer: ((LogCategory) -> Unit)?,
        private val outer: DetectorCallbacks,
    ) : () -> Unit {
        override fun invoke() {
            consumer?.invoke(outer.detector.detectingType)
        }
    }
}
