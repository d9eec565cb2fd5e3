/*
 * Its single method turns a non-null Session into a non-null GatewayConnection, so a lambda can
 * implement it.
 */
package com.telsarix.mobileurldetection.vpn.detector.comm.http;

import org.jetbrains.annotations.NotNull;

import com.telsarix.mobileurldetection.vpn.detector.gateway.GatewayConnection;

import app.session.Session;

/**
 * Gateway 생성을 위한 팩터리 인터페이스.
 */
public interface HttpGatewayFactory {
    @NotNull GatewayConnection createGateway(@NotNull Session session);
}
