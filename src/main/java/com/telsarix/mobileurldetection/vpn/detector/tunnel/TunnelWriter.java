package com.telsarix.mobileurldetection.vpn.detector.tunnel;

import R3.l_2;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface TunnelWriter {
    /**
     * Writes the given buffer and may throw IOException.
     */
    void write(@l_2 ByteBuffer buffer) throws IOException;
}
