/*
 * Carries the fields of a device registration request. setDeviceAlias, setDeviceName and setEmail
 * URL-encode their input as UTF-8 before storing it, so those getters return encoded text; for
 * example, an '@' in an email is stored as %40. The remaining setters store their values
 * unchanged, and the boxed deviceSeq stays null until set.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegReqData
{
    private String deviceAlias = null;
    private String deviceName = null;
    /**
     * Boxed, unlike the long deviceSeq in AuthReqData, so a registration can omit it and leave it
     * null.
     */
    private Long deviceSeq = null;
    private String email = null;
    private String installKey = null;
    private String mdmEnterpriseId = null;
    private String modelName = null;
    private String pushToken = null;

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Long getDeviceSeq() {
        return deviceSeq;
    }

    public String getEmail() {
        return email;
    }

    public String getInstallKey() {
        return installKey;
    }

    public String getMdmEnterpriseId() {
        return mdmEnterpriseId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPushToken() {
        return pushToken;
    }


    /**
     * Same encoding as in AuthReqData: spaces become '+' and other reserved characters become %XX
     * escapes. A null value is not screened before URLEncoder.encode.
     */
    public void setDeviceAlias(String deviceAlias) {
        try {
            this.deviceAlias = URLEncoder.encode(deviceAlias, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.deviceAlias = deviceAlias;
        }
    }

    public void setDeviceName(String deviceName) {
        try {
            this.deviceName = URLEncoder.encode(deviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.deviceName = deviceName;
        }
    }

    public void setDeviceSeq(Long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    /**
     * The email is percent-encoded like the alias and name, so a caller passing text that is
     * already encoded gets it encoded twice, e.g. "%40" becomes "%2540".
     */
    public void setEmail(String email) {
        try {
            this.email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.email = email;
        }
    }

    /**
     * The install key, enterprise id, model name and push token are stored without encoding.
     */
    public void setInstallKey(String installKey) {
        this.installKey = installKey;
    }

    public void setMdmEnterpriseId(String mdmEnterpriseId) {
        this.mdmEnterpriseId = mdmEnterpriseId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
