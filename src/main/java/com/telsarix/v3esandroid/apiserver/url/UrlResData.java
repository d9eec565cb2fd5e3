package com.telsarix.v3esandroid.apiserver.url;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;

import java.util.List;

/**
 * URLSCAN response: one verdict per URL sent (result 1 blocked, with its category) and the page
 * a blocked browser is sent to.
 */
public class UrlResData extends CommonResData {
    private Data data = null;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Verify> verify = null;
        private String redirectUrl = null;

        public List<Verify> getVerify() {
            return verify;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

    public static class Verify {
        private int result;
        private String category = null;

        public int getResult() {
            return result;
        }

        public String getCategory() {
            return category;
        }
    }
}
