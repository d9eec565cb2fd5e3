/*
 * Abstract Closeable socket that exposes a non-null Gateway and connects to a remote address,
 * possibly throwing IOException. close stays abstract for subclasses.
 */
package com.telsarix.mobileurldetection.vpn.detector.tunnel;

import org.jetbrains.annotations.NotNull;

import com.telsarix.mobileurldetection.vpn.detector.gateway.Gateway;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;

public abstract class TunnelSocket implements Closeable {
    @NotNull
    public abstract Gateway getGateway();

    public abstract void connect(@NotNull InetSocketAddress remote) throws IOException;
}
