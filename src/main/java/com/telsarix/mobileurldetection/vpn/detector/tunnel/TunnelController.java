/*
 * open, close and flush may throw IOException, reset declares no checked exception, and getChannel
 * may return null.
 */
package com.telsarix.mobileurldetection.vpn.detector.tunnel;

import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public interface TunnelController {
    @Nullable Channel<?, ?> getChannel();
    void open() throws IOException;
    void close() throws IOException;
    void flush() throws IOException;
    void reset();
}
