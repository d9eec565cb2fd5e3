package com.telsarix.v3esandroid.apiserver.common;

/**
 * Fields every API response carries: the result code ("1000" success, "1100" local HTTP failure)
 * and message, and the sequence numbers and install key the server gives on registration.
 */
public class CommonResData {
    private String code = null;
    private String message = null;
    private Long custSeq = null;
    private Long clientSeq = null;
    private Long deviceSeq = null;
    private String installKey = null;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getCustSeq() {
        return custSeq;
    }

    public Long getClientSeq() {
        return clientSeq;
    }

    public Long getDeviceSeq() {
        return deviceSeq;
    }

    public String getInstallKey() {
        return installKey;
    }
}
