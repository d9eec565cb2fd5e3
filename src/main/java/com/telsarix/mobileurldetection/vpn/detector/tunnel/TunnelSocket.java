package com.telsarix.mobileurldetection.vpn.detector.tunnel;

import R3.l_2;

import com.telsarix.mobileurldetection.vpn.detector.gateway.Gateway;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Closeable, so the socket can be released with try-with-resources.
 */
public abstract class TunnelSocket implements Closeable {
    @l_2
    public abstract Gateway getGateway();

    /**
     * Connects to the given remote address and may throw IOException.
     */
    public abstract void connect(@l_2 InetSocketAddress remote) throws IOException;
}
