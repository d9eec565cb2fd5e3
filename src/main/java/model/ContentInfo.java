package model;

/**
 * One received message for analysis: time, text, the receiving package (PNM), the sender number
 * (MON) and the sender's contact status (PNB: "Y", "N" or "U").
 */
public class ContentInfo {
    private final long time;
    private final String message;
    private final String packageName;
    private final String monitorName;
    private final String pnb;

    public ContentInfo(long time, String message, String packageName, String monitorName, String pnb) {
        this.time = time;
        this.message = message;
        this.packageName = packageName;
        this.monitorName = monitorName;
        this.pnb = pnb;
    }

    public long getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getPnb() {
        return pnb;
    }
}
