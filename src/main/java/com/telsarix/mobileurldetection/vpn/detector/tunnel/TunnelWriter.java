/*
 * Single-method interface that writes a non-null ByteBuffer and may throw IOException.
 */
package com.telsarix.mobileurldetection.vpn.detector.tunnel;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface TunnelWriter {
    void write(@NotNull ByteBuffer buffer) throws IOException;
}
