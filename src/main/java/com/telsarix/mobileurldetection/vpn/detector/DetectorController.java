/*
 * Four setters register handlers: two receive a detection.LogCategory result, one as the project's
 * ValueCallback and one as a Kotlin Function1, and two signal completion, as a Function0 or a
 * CompletionCallback. Each parameter accepts null.
 */
package com.telsarix.mobileurldetection.vpn.detector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

import com.telsarix.mobileurldetection.vpn.data.model.CompletionCallback;
import com.telsarix.mobileurldetection.vpn.data.model.ValueCallback;

import kotlin.Unit;

public interface DetectorController {
    void setResultCallback(@Nullable ValueCallback<detection.LogCategory> callback);

    void setResultListener(@Nullable Function1<? super detection.LogCategory, Unit> listener);

    void setFinishedCallback(@Nullable Function0<Unit> callback);

    void setCompletionCallback(@Nullable CompletionCallback callback);
}
