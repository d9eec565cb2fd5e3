package com.telsarix.mobileurldetection.vpn.data.model;

import R3.l_2;

import android.content.Context;

/**
 * 컨텍스트와 메시지 쌍 콜백.
 */
public interface MessageCallback{
    /**
     * Both arguments are annotated the same way.
     */
    void onMessage(@l_2 Context context, @l_2 String message);
}
