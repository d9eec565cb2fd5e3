package com.telsarix.v3esandroid.apiserver.auth;

import com.telsarix.v3esandroid.apiserver.antivirus.array.logs;
import com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability;

import java.util.List;

/**
 * INFO request body: the authentication fields plus the device's vulnerability state and, after a
 * scan, the scan summary and its log entries.
 */
public class InfoReqData extends AuthReqData {
    private deviceVulnerability deviceVulnerability = null;
    private long scanDate;
    private long scanDuration;
    private int scanCount;
    private String scanType = null;
    private int infectCount;
    private int vulnerableCount;
    private int cureCount;
    private List<logs> logs = null;

    public deviceVulnerability getDeviceVulnerability() {
        return deviceVulnerability;
    }

    public void setDeviceVulnerability(deviceVulnerability deviceVulnerability) {
        this.deviceVulnerability = deviceVulnerability;
    }

    public void setScanDate(long scanDate) {
        this.scanDate = scanDate;
    }

    public void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setInfectCount(int infectCount) {
        this.infectCount = infectCount;
    }

    public void setVulnerableCount(int vulnerableCount) {
        this.vulnerableCount = vulnerableCount;
    }

    public void setCureCount(int cureCount) {
        this.cureCount = cureCount;
    }

    public void setLogs(List<logs> logs) {
        this.logs = logs;
    }
}
