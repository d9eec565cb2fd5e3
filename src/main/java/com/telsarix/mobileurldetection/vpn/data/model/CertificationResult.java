/*
 * Two outcomes, each holding a fixed English message that getMessage returns. getEntries hands
 * back a read-only list built once from values() at class load.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CertificationResult {
    ALREADY_CREATED("already certification exist. nothing to do"),

    SUCCEED_CREATE("certification create successful");

    private static final EnumEntries<CertificationResult> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String message;

    /**
     * The message is set only here, so it never changes after the constant is created.
     */
    CertificationResult(String message) {
        this.message = message;
    }

    @NotNull
    public static EnumEntries<CertificationResult> getEntries() {
        return entries;
    }

    public @NotNull String getMessage() {
        return this.message;
    }
}
