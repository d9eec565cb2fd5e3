/*
 * Two setters supply a request method and a result handler. Two send methods each pair a sink with
 * a ByteBuffer packet, one toward an HttpRequestSink and one toward an HttpResponseSink. Both send
 * methods may throw IOException, and every parameter is annotated non-null.
 */
package com.telsarix.mobileurldetection.vpn.detector.gateway;

import org.jetbrains.annotations.NotNull;

import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequestMethod;
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponseSink;
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResultHandler;
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequestSink;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface GatewayConnection {
    void setRequestMethod(@NotNull HttpRequestMethod method);

    void setResultHandler(@NotNull HttpResultHandler handler);

    void sendRequest(@NotNull HttpRequestSink sink, @NotNull ByteBuffer packet) throws IOException;

    void sendResponse(@NotNull HttpResponseSink sink, @NotNull ByteBuffer packet) throws IOException;
}
