package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * The policy settings the device runs with, reported in auth and info requests ("Y"/"N"; the web
 * filter as its use flag and filter type).
 */
public class policyState {
    private String realtimeScanYn = null;
    private String reserveUpdateYn = null;
    private String autoUpdateYn = null;
    private String reserveScanYn = null;
    private String rootingCheckYn = null;
    private String appControlYn = null;
    private String appControlWhiteListYn = null;
    private String webFilterYn = null;
    private int webFilterType;

    public String getRealtimeScanYn() {
        return realtimeScanYn;
    }

    public void setRealtimeScanYn(String realtimeScanYn) {
        this.realtimeScanYn = realtimeScanYn;
    }

    public String getReserveUpdateYn() {
        return reserveUpdateYn;
    }

    public void setReserveUpdateYn(String reserveUpdateYn) {
        this.reserveUpdateYn = reserveUpdateYn;
    }

    public String getAutoUpdateYn() {
        return autoUpdateYn;
    }

    public void setAutoUpdateYn(String autoUpdateYn) {
        this.autoUpdateYn = autoUpdateYn;
    }

    public String getReserveScanYn() {
        return reserveScanYn;
    }

    public void setReserveScanYn(String reserveScanYn) {
        this.reserveScanYn = reserveScanYn;
    }

    public String getRootingCheckYn() {
        return rootingCheckYn;
    }

    public void setRootingCheckYn(String rootingCheckYn) {
        this.rootingCheckYn = rootingCheckYn;
    }

    public String getAppControlYn() {
        return appControlYn;
    }

    public void setAppControlYn(String appControlYn) {
        this.appControlYn = appControlYn;
    }

    public String getAppControlWhiteListYn() {
        return appControlWhiteListYn;
    }

    public void setAppControlWhiteListYn(String appControlWhiteListYn) {
        this.appControlWhiteListYn = appControlWhiteListYn;
    }

    public String getWebFilterYn() {
        return webFilterYn;
    }

    public void setWebFilterYn(String webFilterYn) {
        this.webFilterYn = webFilterYn;
    }

    public int getWebFilterType() {
        return webFilterType;
    }

    public void setWebFilterType(int webFilterType) {
        this.webFilterType = webFilterType;
    }
}
