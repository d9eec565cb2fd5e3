package com.telsarix.mobileurldetection.vpn.detector.gateway;

import R3.l_2;

import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequestMethod;
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResponseSink;
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpResultHandler;
import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpRequestSink;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Requests and responses are sent separately, each through its own sink type, and either send can
 * throw IOException.
 */
public interface GatewayConnection {
    void setRequestMethod(@l_2 HttpRequestMethod method);

    void setResultHandler(@l_2 HttpResultHandler handler);

    /**
     * The packet is passed as a ByteBuffer together with the sink for the request side.
     */
    void sendRequest(@l_2 HttpRequestSink sink, @l_2 ByteBuffer packet) throws IOException;

    void sendResponse(@l_2 HttpResponseSink sink, @l_2 ByteBuffer packet) throws IOException;
}
