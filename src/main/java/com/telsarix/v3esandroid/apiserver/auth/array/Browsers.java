package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * One browser of the web-filter policy and whether filtering applies to it ("Y"/"N").
 */
public class Browsers {
    private String appName = null;
    private String packageName = null;
    private String applyYn = null;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplyYn() {
        return applyYn;
    }
}
