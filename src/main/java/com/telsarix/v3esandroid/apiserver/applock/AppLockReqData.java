package com.telsarix.v3esandroid.apiserver.applock;

import com.telsarix.v3esandroid.apiserver.applock.array.Apps;

import java.util.ArrayList;

/**
 * App-lock request body: the device and, for the list, icon and block-log requests, the apps.
 */
public class AppLockReqData {
    private Long custSeq = null;
    private Long deviceSeq = null;
    private String pushToken = null;
    private ArrayList<Apps> apps = null;

    public Long getCustSeq() {
        return custSeq;
    }

    public void setCustSeq(Long custSeq) {
        this.custSeq = custSeq;
    }

    public Long getDeviceSeq() {
        return deviceSeq;
    }

    public void setDeviceSeq(Long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public ArrayList<Apps> getApps() {
        return apps;
    }

    public void setApps(ArrayList<Apps> apps) {
        this.apps = apps;
    }
}
