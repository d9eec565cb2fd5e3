/*
 * Binds the authentication response. It extends CommonResData, whose code field the async task's
 * error path sets, and adds activation and expiry dates, payment and license flags, management
 * mode, policies, server time and user email. Gson fills the fields by reflection, so an absent
 * key leaves int fields at 0 and object fields null. Only getDeviceAlias transforms its value: it
 * URL-decodes the stored alias on every read.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import com.telsarix.v3esandroid.apiserver.auth.array.policies;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AuthResData extends CommonResData {
    private String activateDate = null;
    /**
     * Integer flags such as this one read 0 both when the server sends 0 and when the key is
     * missing.
     */
    private int applyStableEngine;
    private String deviceAlias = null;
    private int deviceAliasWritable;
    private int enablePayment;
    private String expireDate = null;
    private int hasPendingLicense;
    private String managementMode = null;
    private int paymentType;
    private com.telsarix.v3esandroid.apiserver.auth.array.policies policies = null;
    private long serverDate;
    private String userEmail = null;

    public String getActivateDate() {
        return activateDate;
    }

    public int getApplyStableEngine() {
        return applyStableEngine;
    }

    /**
     * Decodes percent-encoding on each call, e.g. "My+Phone%21" reads as "My Phone!". A null alias
     * makes URLDecoder.decode throw NullPointerException, which is caught so the getter returns
     * "". A malformed escape such as "%G1" raises IllegalArgumentException, which this method does
     * not catch.
     */
    public String getDeviceAlias() {
        try {
            return URLDecoder.decode(deviceAlias, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return deviceAlias;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public int getDeviceAliasWritable() {
        return deviceAliasWritable;
    }

    public int getEnablePayment() {
        return enablePayment;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getHasPendingLicense() {
        return hasPendingLicense;
    }

    public String getManagementMode() {
        return managementMode;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public com.telsarix.v3esandroid.apiserver.auth.array.policies getPolicies() {
        return policies;
    }

    public long getServerDate() {
        return serverDate;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setActivateDate(String activateDate) {
        this.activateDate = activateDate;
    }

    public void setApplyStableEngine(int applyStableEngine) {
        this.applyStableEngine = applyStableEngine;
    }

    /**
     * Stores the value exactly as given, so a value set here is decoded once when read back
     * through getDeviceAlias.
     */
    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setDeviceAliasWritable(int deviceAliasWritable) {
        this.deviceAliasWritable = deviceAliasWritable;
    }

    public void setEnablePayment(int enablePayment) {
        this.enablePayment = enablePayment;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setHasPendingLicense(int hasPendingLicense) {
        this.hasPendingLicense = hasPendingLicense;
    }

    public void setManagementMode(String managementMode) {
        this.managementMode = managementMode;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Replaces the whole policies object; nothing is merged.
     */
    public void setPolicies(com.telsarix.v3esandroid.apiserver.auth.array.policies policies) {
        this.policies = policies;
    }

    public void setServerDate(long serverDate) {
        this.serverDate = serverDate;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
