/*
 * Deprecated facade over a UrlCheckService built from the three constructor strings, the first of
 * which is also kept as the app id for message parsing. Most methods forward straight to that
 * service. checkUrls first turns each raw message into ParsedContents with MessageParser and then
 * sends the batch. Single-item variants wrap their argument in a one-element list, call the batch
 * method and return its first result.
 */
package com.telsarix.msgclient;

import android.util.SparseArray;

import callback.ResultListener;

import com.telsarix.msgclient.parser.MessageParser;
import com.telsarix.msgclient.parser.ParsedContents;
import com.telsarix.msgclient.urlcheck.UrlCheckResponse;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MessageClient {
    /**
     * Upper limit for one checkUrls batch, matching the literal 100 checked there.
     */
    private static final int MAX_BATCH_SIZE = 100;
    private String appId;
    private UrlCheckService client = null;
    private ResultListener listener;

    public MessageClient(String str, String str2, String str3) {
        this.client = new UrlCheckService(str, str2, str3);
        this.appId = str;
        this.listener = null;
    }

    public static String getServerKey(String str) {
        return UrlCheckService.getServerKey(str);
    }

    public String getKey() {
        return this.client.getKey();
    }

    // Accepts either a plain number or a "prefix:number" value.
    public int getResultCode() {
        String code = this.client.getResultCode();
        try {
            return Integer.parseInt(code);
        } catch (Exception unused) {
            // For a "prefix:number" code, "E:5" gives 5, while "E" has no second part and gives
            // -1.
            String[] parts = code.split(":");
            try {
                return Integer.parseInt(parts[1]);
            } catch (Exception unused2) {
                return -1;
            }
        }
    }

    public SparseArray<String> queryRaw(String str) throws Exception {
        return this.client.queryRaw(str);
    }

    public long getTimestamp() {
        return this.client.getTimestamp();
    }

    public String getServerTime() {
        return this.client.getServerTime();
    }

    public boolean isAvailable() {
        return this.client.isAvailable();
    }

    public UrlCheckResult checkUrl(String str) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(str);
        return checkUrls(arrayList).get(0);
    }

    public List<UrlCheckResult> checkUrls(List<String> list) {
        if (list == null) {
            return null;
        }
        int size = list.size();
        // Empty lists and lists of more than 100 entries return null instead of being split into
        // batches.
        if (size == 0 || size > 100) {
            return null;
        }
        ArrayList<ParsedContents> arrayList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ParsedContents contents = null;
            try {
                contents = MessageParser.parse(list.get(i), this.appId);
            } catch (Exception unused) {
            }
            // A failed or null parse still adds an empty ParsedContents, so the batch keeps one
            // entry per input in the same order.
            if (contents == null) {
                contents = new ParsedContents();
            }
            arrayList.add(contents);
        }
        return this.client.checkUrls(arrayList);
    }

    public UrlCheckResult checkUrlWithParams(String str, String str2, String str3) {
        return this.client.checkUrlWithParams(str, str2, str3);
    }

    public int queryStatus(String str, long j, String str2) throws Exception {
        // The epoch-millisecond time is sent as yyyyMMddHHmmss text in the device's default time
        // zone.
        UrlCheckResult result = this.client.queryStatus(str, AppUtils.formatDate("yyyyMMddHHmmss", j), str2);
        // Only status 0 counts as success, and then the first of its items decides the returned
        // kind.
        if (result == null || result.getStatus() != 0) {
            return -1;
        }
        return ItemKind.toKind((Integer) result.getItems().get(0));
    }

    public int reportUrl(String str, String str2, String str3, String str4, String str5) throws Exception {
        return this.client.reportUrl(str, str2, str3, str4, str5);
    }

    public UrlCheckResult parseResponse(UrlCheckResponse urlCheckResponse) throws Exception {
        ArrayList arrayList = new ArrayList();
        arrayList.add(urlCheckResponse);
        return parseResponses(arrayList).get(0);
    }

    public List<UrlCheckResult> parseResponses(List<UrlCheckResponse> list) throws Exception {
        return this.client.parseResponses(list);
    }

    public void report(String str, String str2, int i) throws Exception {
        ParsedContents contents = MessageParser.parse(str, this.appId);
        // A message that parses to null is skipped without reporting; parse exceptions propagate
        // to the caller.
        if (contents == null) {
            return;
        }
        this.client.report(contents.getContents(), str2, i);
    }

    public void setSession(String str) {
        this.client.setSession(str);
    }
}
