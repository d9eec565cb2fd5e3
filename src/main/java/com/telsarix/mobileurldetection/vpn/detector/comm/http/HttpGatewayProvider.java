package com.telsarix.mobileurldetection.vpn.detector.comm.http;

import R3.l_2;

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection;

import java.util.List;

/**
 * Gateway 목록을 제공하는 인터페이스.
 */
public interface HttpGatewayProvider {
    /**
     * Supplies the whole current set of gateways in a single call.
     */
    @l_2 List<GatewayConnection> getGateways();
}
