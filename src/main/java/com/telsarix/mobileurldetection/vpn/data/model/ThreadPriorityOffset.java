/*
 * Signed offsets centred on DEFAULT at 0, with HIGH and LOW one step either side and MAX and MIN
 * two steps. Ordinals differ from values; for example, LOW has ordinal 2 but value -1, so read
 * getValue.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThreadPriorityOffset {
    DEFAULT(0),
    HIGH(1),
    LOW(-1),
    MAX(2),
    MIN(-2);

    private static final EnumEntries<ThreadPriorityOffset> entries = EnumEntriesKt.enumEntries(values());

    private final int value;

    ThreadPriorityOffset(int value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<ThreadPriorityOffset> getEntries() {
        return entries;
    }

    public final int getValue() {
        return this.value;
    }
}
