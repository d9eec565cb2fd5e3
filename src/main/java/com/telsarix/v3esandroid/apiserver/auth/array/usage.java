package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * A policy that is only switched on or off (auto update, real-time scan).
 */
public class usage {
    private String useYn = null;

    public String getUseYn() {
        return useYn;
    }
}
