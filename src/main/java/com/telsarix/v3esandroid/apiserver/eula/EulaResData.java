package com.telsarix.v3esandroid.apiserver.eula;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;

/**
 * EULA response: the current terms id (EULA_VERSION) or the terms texts with their id
 * (EULA_GET_DATA).
 */
public class EulaResData extends CommonResData {
    private Data data = null;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Versions versions = null;
        private Provisions provisions = null;

        public Versions getVersions() {
            return versions;
        }

        public Provisions getProvisions() {
            return provisions;
        }
    }

    public static class Versions {
        private String termId = null;

        public String getTermId() {
            return termId;
        }
    }

    public static class Provisions {
        private String termId = null;
        private String softwareTerm = null;
        private String privacyStat = null;

        public String getTermId() {
            return termId;
        }

        public String getSoftwareTerm() {
            return softwareTerm;
        }

        public String getPrivacyStat() {
            return privacyStat;
        }
    }
}
