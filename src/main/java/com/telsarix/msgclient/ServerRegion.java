/*
 * Server regions, each with a code and a prefix; AppUtils.parseRegion matches a numeric code's
 * hundreds against the prefix.
 */
package com.telsarix.msgclient;

public enum ServerRegion {
    KR(410, 100),
    STG(0, 900),
    JP(392, 110);

    private final int code;
    private final int prefix;

    ServerRegion(int code, int prefix) {
        this.code = code;
        this.prefix = prefix;
    }

    public final int getCode() {
        return this.code;
    }

    public final int getPrefix() {
        return this.prefix;
    }
}
