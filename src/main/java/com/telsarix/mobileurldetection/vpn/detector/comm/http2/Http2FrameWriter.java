package com.telsarix.mobileurldetection.vpn.detector.comm.http2;

import R3.l_2;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Http2FrameWriter {
    void writeSettings(@l_2 ByteBuffer buffer);

    /**
     * Headers and data can fail with IOException, while settings are declared not to.
     */
    void writeHeaders(@l_2 ByteBuffer buffer) throws IOException;

    void writeData(@l_2 ByteBuffer buffer, boolean flag) throws IOException;
}
