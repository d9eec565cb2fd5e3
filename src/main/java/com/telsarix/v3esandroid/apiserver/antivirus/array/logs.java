package com.telsarix.v3esandroid.apiserver.antivirus.array;

/**
 * One entry of a scan report: a detected threat (category 1) or a device finding (category 3).
 */
public class logs {
    private int category;
    private int type;
    private String result = null;
    private int kind;
    private int state;
    private String path = null;
    private String packageName = null;
    private String appName = null;

    public void setCategory(int category) {
        this.category = category;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
