/*
 * Each constant carries an int that does not follow declaration order, so code must use getValue
 * rather than ordinal(). For example, HIGH has ordinal 1 but value 4, and UNSPECIFIED sits far
 * below NONE at -1000.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThreadPriority {
    DEFAULT(3),
    HIGH(4),
    LOW(2),
    MAX(5),
    MIN(1),
    NONE(0),
    UNSPECIFIED(-1000);

    private static final EnumEntries<ThreadPriority> entries = EnumEntriesKt.enumEntries(values());

    private final int value;

    ThreadPriority(int value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<ThreadPriority> getEntries() {
        return entries;
    }

    public final int getValue() {
        return this.value;
    }
}
