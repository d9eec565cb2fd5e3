package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * App-lock policy: whether app lock is used and whether its list is a white list.
 */
public class appControl {
    private String useYn = null;
    private String whiteListYn = null;

    public String getUseYn() {
        return useYn;
    }

    public String getWhiteListYn() {
        return whiteListYn;
    }
}
