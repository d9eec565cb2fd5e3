package com.telsarix.mobileurldetection.vpn.detector;

import D3.a_2;
import D3.l_2;

import R3.m_2;

import com.telsarix.mobileurldetection.vpn.data.model.CompletionCallback;
import com.telsarix.mobileurldetection.vpn.data.model.ValueCallback;

import kotlin.Unit;

/**
 * Result and completion notifications each have two setters that take different callback types.
 */
public interface DetectorController {
    /**
     * Receives each detection.LogCategory result.
     */
    void setResultCallback(@m_2 ValueCallback<detection.LogCategory> callback);

    void setResultListener(@m_2 l_2<? super detection.LogCategory, Unit> listener);

    void setFinishedCallback(@m_2 a_2<Unit> callback);

    void setCompletionCallback(@m_2 CompletionCallback callback);
}
