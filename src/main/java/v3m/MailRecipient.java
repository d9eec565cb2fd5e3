package v3m;

/**
 * The problem-report mail: who it goes to (email), the device it comes from (deviceSeq) and the
 * user's text (content). One class for the three names the code used (model.MailRecipient in
 * ReportActivity, app.session2.MailRecipient in AhnReportHelper, v3m.MailRecipient in the engine
 * SDK's EngineSdk.scan, which reads title, detectInfo and reportName).
 */
public class MailRecipient {
    private String email;
    private String deviceSeq;
    private String content;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDeviceSeq(String deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The mail's title names the reporting device. */
    public String getTitle() {
        return "Problem report (device " + deviceSeq + ")";
    }

    /** The user's description of the problem. */
    public String getDetectInfo() {
        return content;
    }

    /** The name of the attached report file. */
    public String getReportName() {
        return "report_" + deviceSeq;
    }
}
