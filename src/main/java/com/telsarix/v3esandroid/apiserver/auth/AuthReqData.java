/*
 * Carries the device and status fields of an authentication request. These cover identifiers, the
 * hardware and OS description, product, engine and SDK versions, the push token, policy state,
 * privacy settings and three last-activity times. setDeviceAlias and setDeviceName URL-encode
 * their input as UTF-8, so those two getters return already percent-encoded text. All other
 * setters store their values unchanged. Boxed fields such as clientSeq stay null until set, while
 * primitive fields read 0 when never set.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import com.telsarix.v3esandroid.apiserver.auth.array.policyState;
import com.telsarix.v3esandroid.apiserver.auth.array.privacy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AuthReqData {
    /**
     * Boxed, so it is null until set, whereas custSeq and deviceSeq read 0 when never assigned.
     */
    private Long clientSeq = null;
    private String cpu = null;
    private long custSeq;
    private String deviceAlias = null;
    private String deviceName = null;
    private long deviceSeq;
    private String engineVersion = null;
    private String installKey = null;
    private double memory = 0;
    private String modelName = null;
    private String msdkVersion = null;
    private String osVersion = null;
    /**
     * Both nested objects are held by reference and stay null unless set.
     */
    private policyState policyState = null;
    private privacy privacy = null;
    private String productVersion = null;
    private String pushToken = null;
    private String storage = null;
    /**
     * The three last-date fields are plain longs that read 0 until a setter assigns them.
     */
    private long v3LastExecDate = 0;
    private long v3LastUpdateDate = 0;
    private long v3LastScanDate = 0;

    public Long getClientSeq() {
        return clientSeq;
    }

    public String getCpu() {
        return cpu;
    }

    public long getCustSeq() {
        return custSeq;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getDeviceSeq() {
        return deviceSeq;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public String getInstallKey() {
        return installKey;
    }

    public double getMemory() {
        return memory;
    }

    public String getModelName() {
        return modelName;
    }

    public String getMsdkVersion() {
        return msdkVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public com.telsarix.v3esandroid.apiserver.auth.array.policyState getPolicyState() {
        return policyState;
    }

    public com.telsarix.v3esandroid.apiserver.auth.array.privacy getPrivacy() {
        return privacy;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getStorage() {
        return storage;
    }

    public long getV3LastExecDate() {
        return v3LastExecDate;
    }

    public long getV3LastScanDate() {
        return v3LastScanDate;
    }

    public long getV3LastUpdateDate() {
        return v3LastUpdateDate;
    }


    /**
     * Accepts null, which leaves clientSeq unset.
     */
    public void setClientSeq(Long clientSeq) {
        this.clientSeq = clientSeq;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    /**
     * Takes a Long but stores into a primitive long, so passing null throws NullPointerException
     * during unboxing.
     */
    public void setCustSeq(Long custSeq) {
        this.custSeq = custSeq;
    }

    /**
     * Stores the alias percent-encoded, e.g. "My Phone 2" becomes "My+Phone+2". A null alias is
     * not screened before URLEncoder.encode, which throws NullPointerException for it.
     */
    public void setDeviceAlias(String deviceAlias) {
        try {
            this.deviceAlias = URLEncoder.encode(deviceAlias, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.deviceAlias = deviceAlias;
        }
    }

    /**
     * Encoded the same way as the alias, with the same null behaviour; modelName, by contrast, is
     * stored raw.
     */
    public void setDeviceName(String deviceName) {
        try {
            this.deviceName = URLEncoder.encode(deviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.deviceName = deviceName;
        }
    }

    public void setDeviceSeq(long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public void setInstallKey(String installKey) {
        this.installKey = installKey;
    }

    /**
     * Stored as given; this class sets no unit or range for the memory value.
     */
    public void setMemory(double memory) {
        this.memory = memory;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setMsdkVersion(String msdkVersion) {
        this.msdkVersion = msdkVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * The policy state is stored by reference, so later changes to that object are visible through
     * this request.
     */
    public void setPolicyState(com.telsarix.v3esandroid.apiserver.auth.array.policyState policyState) {
        this.policyState = policyState;
    }

    public void setPrivacy(com.telsarix.v3esandroid.apiserver.auth.array.privacy privacy) {
        this.privacy = privacy;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * These three setters take primitive longs, so they cannot clear a date back to null; 0 is the
     * lowest "unset" value they can write.
     */
    public void setV3LastExecDate(long v3LastExecDate) {
        this.v3LastExecDate = v3LastExecDate;
    }

    public void setV3LastScanDate(long v3LastScanDate) {
        this.v3LastScanDate = v3LastScanDate;
    }

    public void setV3LastUpdateDate(long v3LastUpdateDate) {
        this.v3LastUpdateDate = v3LastUpdateDate;
    }
}
