package com.telsarix.mobileurldetection.vpn.detector.tunnel;

import R3.m_2;

import java.io.IOException;

public interface TunnelController {
    /**
     * Every method except reset may throw IOException.
     */
    @m_2 Channel<?, ?> getChannel();
    void open() throws IOException;
    void close() throws IOException;
    void flush() throws IOException;
    void reset();
}
