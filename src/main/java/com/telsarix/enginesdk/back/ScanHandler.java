package com.telsarix.enginesdk.back;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

/***
 * 백그라운드 검사시 Service에 message를 전달하기 위한 handler;
 * 엔진 내부에서 자동 생성되기 때문에 개발자는 알 필요 없음
 */
public class ScanHandler extends Handler {
    /**
     * Runs on the looper of the thread that creates it, which is the thread calling
     * ScanController.startScan.
     */
    private ScanController owner;

    ScanHandler(ScanController owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // msg.what is passed on as the error code and msg.obj as the payload.
        owner.onMessage(msg.what, msg.obj);
    }
}
