package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * The permissions and settings the device has granted ("Y"/"N"), reported in auth and info
 * requests.
 */
public class privacy {
    private String location = null;
    private String deviceMng = null;
    private String disturb = null;
    private String overlay = null;
    private String alert = null;
    private String record = null;
    private String access = null;
    private String vpn = null;
    private String usageInfo = null;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDeviceMng() {
        return deviceMng;
    }

    public void setDeviceMng(String deviceMng) {
        this.deviceMng = deviceMng;
    }

    public String getDisturb() {
        return disturb;
    }

    public void setDisturb(String disturb) {
        this.disturb = disturb;
    }

    public String getOverlay() {
        return overlay;
    }

    public void setOverlay(String overlay) {
        this.overlay = overlay;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getVpn() {
        return vpn;
    }

    public void setVpn(String vpn) {
        this.vpn = vpn;
    }

    public String getUsageInfo() {
        return usageInfo;
    }

    public void setUsageInfo(String usageInfo) {
        this.usageInfo = usageInfo;
    }
}
