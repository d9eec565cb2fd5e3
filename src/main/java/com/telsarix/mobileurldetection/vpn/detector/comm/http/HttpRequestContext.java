/*
 * Mutable holder for three request settings: a result handler, a list of gateway connections and a
 * request method. Each field starts as null and stays null until its setter runs, and each getter
 * returns the stored reference directly. No copying or validation happens on either side.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http;

import org.jetbrains.annotations.Nullable;

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection;

import java.util.List;

public final class HttpRequestContext {
    @Nullable
    private HttpResultHandler handler;

    /**
     * Declared with a wildcard so that a list of any GatewayConnection subtype can be stored.
     */
    @Nullable
    private List<? extends GatewayConnection> gateways;

    @Nullable
    private HttpRequestMethod type;

    @Nullable
    public final List<GatewayConnection> getGateways() {
        // Returns the same list object that was set, not a copy, cast to the non-wildcard element
        // type.
        return (List<GatewayConnection>) this.gateways;
    }

    @Nullable
    public final HttpRequestMethod getType() {
        return this.type;
    }

    @Nullable
    public final HttpResultHandler getHandler() {
        return this.handler;
    }

    public final void setGateways(@Nullable List<? extends GatewayConnection> gateways) {
        this.gateways = gateways;
    }

    public final void setType(@Nullable HttpRequestMethod httpRequestMethod) {
        this.type = httpRequestMethod;
    }

    public final void setHandler(@Nullable HttpResultHandler httpResultHandler) {
        this.handler = httpResultHandler;
    }
}
