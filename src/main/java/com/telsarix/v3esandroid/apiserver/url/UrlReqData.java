package com.telsarix.v3esandroid.apiserver.url;

import java.util.ArrayList;

/**
 * URLSCAN body: the URLs to judge for this device, with the optional request signature (rn, md).
 */
public class UrlReqData {
    private Long custSeq = null;
    private Long deviceSeq = null;
    private ArrayList<String> urls = null;
    private String rn = null;
    private String md = null;

    public Long getCustSeq() {
        return custSeq;
    }

    public void setCustSeq(Long custSeq) {
        this.custSeq = custSeq;
    }

    public Long getDeviceSeq() {
        return deviceSeq;
    }

    public void setDeviceSeq(Long deviceSeq) {
        this.deviceSeq = deviceSeq;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public String getRn() {
        return rn;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }
}
