package com.telsarix.v3esandroid.apiserver.twilio;

/**
 * REQUEST_TOKEN body: asks for the Twilio access token of this device.
 */
public class TokenReqData {
    private long custSeq;
    private long deviceSeq;
    private String pushToken = null;

    public long getCustSeq() {
        return custSeq;
    }

    public void setCustSeq(long custSeq) {
        this.custSeq = custSeq;
    }

    public long getDeviceSeq() {
        return deviceSeq;
    }

    public void setDeviceSeq(long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
