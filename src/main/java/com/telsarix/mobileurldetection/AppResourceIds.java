/*
 * Declares Android resource ids as public static int fields, grouped into nested holder classes.
 * Most groups hold literal ids, while Storage and one field of ResIdsBatchD take their values from
 * the generated R.string class. The outer class and every nested class have a private constructor,
 * so none can be instantiated and all access goes through the static fields.
 */
package com.telsarix.mobileurldetection;

public final class AppResourceIds {
    private AppResourceIds() {
    }

    /**
     * Within each batch the literal ids ascend, and each batch's literals lie above those of the
     * batch declared before it. The fields are not final, so they are not compile-time constants
     * and callers read them at run time.
     */
    public static final class ResIdsBatchA {
        public static int resId1 = 2131099655;
        public static int resId2 = 2131099670;
        public static int resId3 = 2131099685;
        public static int resId4 = 2131099686;
        public static int resId5 = 2131099692;
        public static int resId6 = 2131099705;

        public static int resId7 = 2131099729;
        public static int resId8 = 2131099734;

        public static int resId9 = 2131099785;
        public static int resId10 = 2131099786;
        public static int resId11 = 2131099787;
        public static int resId12 = 2131099788;
        public static int resId13 = 2131099789;

        public static int resId14 = 2131099791;

        private ResIdsBatchA() {
        }
    }

    public static final class ResIdsBatchB {
        public static int resId1 = 2131165191;
        public static int resId2 = 2131165357;
        public static int resId3 = 2131165364;
        public static int resId4 = 2131165373;
        public static int resId5 = 2131165381;

        private ResIdsBatchB() {
        }
    }

    public static final class ResIdsBatchC {
        public static int resId1 = 2131231005;
        public static int resId2 = 2131231010;
        public static int resId3 = 2131231127;

        private ResIdsBatchC() {
        }
    }

    /**
     * This batch mixes literal ids with txtGoogleMap, which is set from R.string when the class is
     * first initialized.
     */
    public static final class ResIdsBatchD {
        public static int resId1 = 2131821252;

        public static int resId2 = 2131821311;
        public static int resId3 = 2131821312;
        public static int resId4 = 2131821313;
        public static int resId5 = 2131821314;
        public static int resId6 = 2131821315;
        public static int resId7 = 2131821316;

        /** Name of the accessibility whitelist prefs file. */
        public static int txtGoogleMap = R.string.url_accessibility_whitelist_prefs;

        private ResIdsBatchD() {
        }
    }

    /** Names of the VPN prefs files (string resources). */
    public static final class Storage {
        /**
         * Unlike the batches, both values come from R.string and are assigned when Storage is
         * first initialized.
         */
        public static int whiteList = R.string.url_vpn_whitelist_prefs;
        public static int dnsServers = R.string.url_vpn_dns_prefs;

        private Storage() {
        }
    }

    public static final class ResIdsBatchE {
        public static int resId1 = 2131886512;
        public static int resId2 = 2131886513;

        public static int resId3 = 2131886514;
        public static int resId4 = 2131886515;

        public static int resId5 = 2131886671;

        private ResIdsBatchE() {
        }
    }

    public static final class ResIdsBatchF {
        public static int resId1 = 2132017155;

        private ResIdsBatchF() {
        }
    }
}
