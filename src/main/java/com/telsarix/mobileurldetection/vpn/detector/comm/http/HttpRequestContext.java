package com.telsarix.mobileurldetection.vpn.detector.comm.http;

import R3.m_2;

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection;

import java.util.List;

/**
 * Mutable holder; all three fields stay null until their setters run.
 */
public final class HttpRequestContext {
    @m_2
    private HttpResultHandler handler;

    @m_2
    private List<? extends GatewayConnection> gateways;

    @m_2
    private HttpRequestMethod type;

    @m_2
    public final List<GatewayConnection> getGateways() {
        // Unchecked cast of the wildcard list. The same reference passed to setGateways is
        // returned, not a copy.
        return (List<GatewayConnection>) this.gateways;
    }

    @m_2
    public final HttpRequestMethod getType() {
        return this.type;
    }

    @m_2
    public final HttpResultHandler getHandler() {
        // Returns null until setHandler has been called.
        return this.handler;
    }

    public final void setGateways(@m_2 List<? extends GatewayConnection> gateways) {
        // Stores the caller's list by reference, so later changes to it show through getGateways.
        this.gateways = gateways;
    }

    public final void setType(@m_2 HttpRequestMethod httpRequestMethod) {
        this.type = httpRequestMethod;
    }

    public final void setHandler(@m_2 HttpResultHandler httpResultHandler) {
        this.handler = httpResultHandler;
    }
}
