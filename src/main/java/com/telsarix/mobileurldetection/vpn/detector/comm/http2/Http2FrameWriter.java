/*
 * Three write methods each take a non-null ByteBuffer. writeHeaders and writeData declare
 * IOException and writeSettings does not, and writeData also takes a boolean flag.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http2;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Http2FrameWriter {
    void writeSettings(@NotNull ByteBuffer buffer);

    void writeHeaders(@NotNull ByteBuffer buffer) throws IOException;

    void writeData(@NotNull ByteBuffer buffer, boolean flag) throws IOException;
}
