package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * A scheduled scan or update policy: whether it is used and its cycle.
 */
public class reserve {
    private String useYn = null;
    private cycle cycle = null;

    public String getUseYn() {
        return useYn;
    }

    public cycle getCycle() {
        return cycle;
    }
}
