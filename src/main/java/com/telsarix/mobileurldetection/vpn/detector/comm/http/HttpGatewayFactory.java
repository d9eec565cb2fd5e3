package com.telsarix.mobileurldetection.vpn.detector.comm.http;

import R3.l_2;

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection;

import app.session.Session;

/**
 * Gateway 생성을 위한 팩터리 인터페이스.
 */
public interface HttpGatewayFactory {
    /**
     * Builds one gateway for the given session.
     */
    @l_2 GatewayConnection createGateway(@l_2 Session session);
}
