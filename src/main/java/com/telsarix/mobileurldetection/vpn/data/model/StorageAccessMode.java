package com.telsarix.mobileurldetection.vpn.data.model;

import R3.l_2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 저장소 접근 방식.
 */
public enum StorageAccessMode {
    NONE,
    SAF,
    FILE;

    /**
     * Built once from values(); the order is NONE, SAF, FILE.
     */
    private static final EnumEntries<StorageAccessMode> entries = EnumEntriesKt.enumEntries(values());

    @l_2
    public static EnumEntries<StorageAccessMode> getEntries() {
        return entries;
    }
}
