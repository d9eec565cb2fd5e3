/*
 * Its one method returns a list annotated non-null; nothing here restricts the list's size or its
 * elements.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http;

import org.jetbrains.annotations.NotNull;

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection;

import java.util.List;

/**
 * Gateway 목록을 제공하는 인터페이스.
 */
public interface HttpGatewayProvider {
    @NotNull List<GatewayConnection> getGateways();
}
