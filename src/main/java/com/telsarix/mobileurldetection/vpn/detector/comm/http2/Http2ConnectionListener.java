package com.telsarix.mobileurldetection.vpn.detector.comm.http2;

import R3.l_2;

public interface Http2ConnectionListener {
    /**
     * Called once per opened stream; onClosed covers the whole connection.
     */
    void onStreamOpened(@l_2 com.telsarix.mobileurldetection.vpn.detector.comm.http2.Http2Stream stream);

    void onClosed();
}
