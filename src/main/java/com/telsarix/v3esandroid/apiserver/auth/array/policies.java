package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * The policies the management server sets for the device, in the auth response ("Y" on, "N" off,
 * "M" the user decides).
 */
public class policies {
    private appControl appControl = null;
    private usage autoUpdate = null;
    private usage realtimeScan = null;
    private reserve reserveScan = null;
    private reserve reserveUpdate = null;
    private String rootingCheckYn = null;
    private webFilter webFilter = null;

    public appControl getAppControl() {
        return appControl;
    }

    public usage getAutoUpdate() {
        return autoUpdate;
    }

    public usage getRealtimeScan() {
        return realtimeScan;
    }

    public reserve getReserveScan() {
        return reserveScan;
    }

    public reserve getReserveUpdate() {
        return reserveUpdate;
    }

    public String getRootingCheckYn() {
        return rootingCheckYn;
    }

    public webFilter getWebFilter() {
        return webFilter;
    }
}
