package com.telsarix.mobileurldetection.vpn.data.model;

import R3.l_2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 인증서 상태.
 */
public enum CertificateInstallState {
    /**
     * Only the first two states need no move or install.
     */
    EMPTY,
    INSTALLED,
    NEED_MOVE,
    NEED_INSTALL;

    /**
     * Built once from values(); the order follows declaration order.
     */
    private static final EnumEntries<CertificateInstallState> entries = EnumEntriesKt.enumEntries(values());

    @l_2
    public static EnumEntries<CertificateInstallState> getEntries() {
        return entries;
    }
}
