package model;

/**
 * The calling app, as the message-analysis clients send it: the client id (app key), version name,
 * package name, version code, and whether the staging server is wanted.
 */
public class AppInfo {
    private final String clientId;
    private final String appVersion;
    private final String appName;
    private final String buildNumber;
    private final boolean staging;

    public AppInfo(String clientId, String appVersion, String appName, String buildNumber, boolean staging) {
        this.clientId = clientId == null ? "" : clientId;
        this.appVersion = appVersion;
        this.appName = appName;
        this.buildNumber = buildNumber;
        this.staging = staging;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public boolean isStaging() {
        return staging;
    }

    /** The appinfo header value: "package/version (build:code)". */
    @Override
    public String toString() {
        return appName + "/" + appVersion + " (build:" + buildNumber + ")";
    }
}
