/*
 * Two states whose names also appear in CertificateInstallState, without EMPTY or INSTALLED;
 * getEntries returns a cached list.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MoveInstallState {
    NEED_MOVE,
    NEED_INSTALL;

    private static final EnumEntries<MoveInstallState> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MoveInstallState> getEntries() {
        return entries;
    }
}
