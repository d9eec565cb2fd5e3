package com.telsarix.mobileurldetection.vpn.data.model;

import R3.l_2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 인코딩 포맷.
 */
public enum EncodingFormat {
    BASE64,
    HEX,
    HEX_COLON;

    /**
     * Built once from values(); the order is BASE64, HEX, HEX_COLON.
     */
    private static final EnumEntries<EncodingFormat> entries = EnumEntriesKt.enumEntries(values());

    @l_2
    public static EnumEntries<EncodingFormat> getEntries() {
        return entries;
    }
}
