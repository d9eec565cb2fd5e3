package com.telsarix.v3esandroid.apiserver.httpmgr;

import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;

/**
 * One HTTP request to the API server, as BaseApiHelper.getHttpReqData builds it. reqjsondata is
 * the NBABase64-encoded JSON body (null for GET).
 */
public class HttpReqData {
    public int reqtype;
    public APIServerUrl apiserverurl;
    public String useragent;
    public String contenttype;
    public String cachecontrol;
    public String reqmethod;
    public String accept;
    public String reqjsondata;
}
