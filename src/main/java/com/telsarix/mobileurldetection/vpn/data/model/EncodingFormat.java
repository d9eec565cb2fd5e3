/*
 * Three format choices with no data or behaviour of their own; getEntries returns the constants as
 * a list built once at class load.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 인코딩 포맷.
 */
public enum EncodingFormat {
    BASE64,
    HEX,
    HEX_COLON;

    private static final EnumEntries<EncodingFormat> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<EncodingFormat> getEntries() {
        return entries;
    }
}
