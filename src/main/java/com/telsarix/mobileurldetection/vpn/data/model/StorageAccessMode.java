/*
 * Three access choices, with NONE alongside SAF and FILE; no constant carries data, and getEntries
 * returns a list cached at class load.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 저장소 접근 방식.
 */
public enum StorageAccessMode {
    NONE,
    SAF,
    FILE;

    private static final EnumEntries<StorageAccessMode> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<StorageAccessMode> getEntries() {
        return entries;
    }
}
