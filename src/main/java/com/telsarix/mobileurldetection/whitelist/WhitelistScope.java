/*
 * Names the three scopes a whitelist entry can apply to, with a read-only entries list built once
 * when the enum loads.
 */
package com.telsarix.mobileurldetection.whitelist;

import app.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WhitelistScope {
    BOTH,
    VPN,
    ACCESSIBILITY;

    private static final EnumEntries<WhitelistScope> $ENTRIES;

    static {
        WhitelistScope[] scopes = values();
        $ENTRIES = EnumEntriesKt.enumEntries(scopes);
    }

    @NonNull
    public static EnumEntries<WhitelistScope> getEntries() {
        // Every call returns the same list instance.
        return $ENTRIES;
    }
}
