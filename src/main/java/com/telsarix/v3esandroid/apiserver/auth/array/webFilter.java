package com.telsarix.v3esandroid.apiserver.auth.array;

import java.util.List;

/**
 * Web-filter policy: use flag, filter type (0 VPN, 1 accessibility), white-list flag and the
 * browsers it applies to.
 */
public class webFilter {
    private Integer type = null;
    private String whiteListYn = null;
    private List<Browsers> browsers = null;
    private String useYn = null;

    public Integer getType() {
        return type;
    }

    public String getWhiteListYn() {
        return whiteListYn;
    }

    public List<Browsers> getBrowsers() {
        return browsers;
    }

    public String getUseYn() {
        return useYn;
    }
}
