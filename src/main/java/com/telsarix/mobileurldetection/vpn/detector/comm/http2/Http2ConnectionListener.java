/*
 * Two callbacks: one receives a non-null Http2Stream, and the other takes no arguments.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http2;

import org.jetbrains.annotations.NotNull;

public interface Http2ConnectionListener {
    void onStreamOpened(@NotNull com.telsarix.mobileurldetection.vpn.detector.comm.http2.Http2Stream stream);

    void onClosed();
}
