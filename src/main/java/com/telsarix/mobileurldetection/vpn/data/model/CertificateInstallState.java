/*
 * Four install states with no data or behaviour; getEntries returns a read-only list built once
 * from values() when the class loads.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 인증서 상태.
 */
public enum CertificateInstallState {
    EMPTY,
    INSTALLED,
    NEED_MOVE,
    NEED_INSTALL;

    private static final EnumEntries<CertificateInstallState> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<CertificateInstallState> getEntries() {
        return entries;
    }
}
