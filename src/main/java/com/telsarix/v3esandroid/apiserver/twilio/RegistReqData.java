package com.telsarix.v3esandroid.apiserver.twilio;

/**
 * SEND_REGIST_RESULT body: the outcome of the Twilio Voice registration (resultCode "1" registered,
 * "-1" failed, with the error text as resultMessage).
 */
public class RegistReqData {
    private long custSeq;
    private long deviceSeq;
    private String pushToken = null;
    private String resultCode = null;
    private String resultMessage = null;

    public void setCustSeq(long custSeq) {
        this.custSeq = custSeq;
    }

    public void setDeviceSeq(long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
