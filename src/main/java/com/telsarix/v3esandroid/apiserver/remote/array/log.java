package com.telsarix.v3esandroid.apiserver.remote.array;

/**
 * Summary of the scan a remote scan command ran: times in milliseconds, the server's scan type
 * and the counts.
 */
public class log {
    private long scanDate;
    private long scanDuration;
    private int scanCount;
    private String scanType = null;
    private int infectCount;
    private int vulnerableCount;
    private int cureCount;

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
}
