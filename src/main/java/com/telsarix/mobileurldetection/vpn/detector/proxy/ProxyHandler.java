/*
 * The final start and stop methods delegate straight to the abstract onStart and onStop. Callers
 * use start and stop, while subclasses supply the behaviour and report a session id and packet
 * type.
 */
package com.telsarix.mobileurldetection.vpn.detector.proxy;

public abstract class ProxyHandler {
    public final void start() {
        this.onStart();
    }

    public abstract void onStart();

    public final void stop() {
        this.onStop();
    }

    public abstract void onStop();

    public abstract int getSessionId();

    public abstract short getPacketType();
}
