/*
 * Carries the parameters of one scan. A subclass of the nested builder fills most fields, and the
 * engine sets sessionId, scan range, timeout, service number and mode afterwards through setters.
 * Boolean options from the builder are stored as 1/0 ints. originalRequestor is a JSON string
 * whose name and type keys drive getScanName and getScanNameSuffix.
 */
package com.telsarix.enginesdk.av;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SignatureRequest;

import org.json.JSONObject;

class ScanRequest2 {
    Context context;
    int scanScope;
    boolean rScan;
    boolean cloudExtraOn;
    int sessionId = 0;
    int scanStart = 0;
    int scanEnd = 0;
    int scanTimeout = 0;
    int cloudScanType;
    Handler handler;
    String originalRequestor = null;
    /**
     * Defaults here apply only to the no-argument constructor; the builder constructor overwrites
     * them.
     */
    int rescanCloud = 1;
    int blindPurpose = 1;
    int multiDexScanOn = 0;
    int scanStoreInfo = 1;
    int serviceNumber = -1;
    int scanMode;

    /**
     * Builder defaults: scope 1, cloud type 0, blind purpose 1, rescanCloud and scanStoreInfo on,
     * all other flags off, and handler and requestor null.
     */
    protected abstract static class ScanRequestBuilder {
        private int scanScope = 1;
        private int cloudScanType = 0;
        private boolean rScan = false;
        private boolean cloudExtraOn = false;
        private boolean scanStoreInfo = true;
        private Handler handler = null;
        private String originalRequestor = null;

        private int blindPurpose = 1;
        private boolean rescanCloud = true;

        private boolean multiDexScanOn = false;
        private Context context;

        protected ScanRequestBuilder(@NonNull Context lContext) {
            this.context = lContext;
        }

        public boolean isCloudExtraOn() {
            return cloudExtraOn;
        }

        public int getCloudScanType() {
            return cloudScanType;
        }

        public Context getContext() {
            return context;
        }

        public Handler getHandler() {
            return handler;
        }

        public String getOriginalRequestor() {
            return originalRequestor;
        }

        public boolean isRescanCloud() {
            return rescanCloud;
        }

        public int getScanScope() {
            return scanScope;
        }

        public boolean isMultiDexScanOn() {
            return multiDexScanOn;
        }

        public boolean isRScan() {
            return rScan;
        }

        public abstract ScanRequest2 build() throws IllegalStateException;

        public ScanRequestBuilder setBlindPurpose(@IntRange(from = 1, to = 2) int val) {
            blindPurpose = val;
            return this;
        }

        public ScanRequestBuilder setCloudExtraOn(boolean val) {
            cloudExtraOn = val;
            return this;
        }

        public ScanRequestBuilder setCloudScanType(int val) {
            cloudScanType = val;
            return this;
        }

        public ScanRequestBuilder setHandler(@Nullable Handler val) {
            handler = val;
            return this;
        }

        public ScanRequestBuilder setMultiDexScanOn(boolean val) {
            multiDexScanOn = val;
            return this;
        }

        public ScanRequestBuilder setOriginalRequestor(String val) {
            originalRequestor = val;
            return this;
        }

        public ScanRequestBuilder setRScan(boolean val) {
            rScan = val;
            return this;
        }

        public ScanRequestBuilder setRescanCloud(boolean val) {
            rescanCloud = val;
            return this;
        }

        public ScanRequestBuilder setScanScope(@IntRange(from = 1, to = 3) int val) {
            scanScope = val;
            return this;
        }

        public ScanRequestBuilder setScanStoreInfo(boolean val) {
            scanStoreInfo = val;
            return this;
        }
    }

    /**
     * sessionId, scan range, timeout, serviceNumber and scanMode are not taken from the builder
     * and keep their defaults until their setters run.
     */
    protected ScanRequest2(ScanRequestBuilder builder) {
        scanScope = builder.getScanScope();
        context = builder.getContext();
        rScan = builder.isRScan();
        cloudScanType = builder.getCloudScanType();
        cloudExtraOn = builder.isCloudExtraOn();
        handler = builder.getHandler();
        originalRequestor = builder.getOriginalRequestor();
        // For example, the builder defaults give rescanCloud 1, multiDexScanOn 0 and scanStoreInfo
        // 1.
        rescanCloud = builder.isRescanCloud() ? 1 : 0;
        multiDexScanOn = builder.isMultiDexScanOn() ? 1 : 0;
        scanStoreInfo = builder.scanStoreInfo ? 1 : 0;
        blindPurpose = builder.blindPurpose;
    }

    ScanRequest2() { }

    public int getBlindPurpose() {
        return blindPurpose;
    }

    public boolean isCloudExtraOn() {
        return cloudExtraOn;
    }

    public int getCloudScanType() {
        return cloudScanType;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getOriginalRequestor() {
        return originalRequestor;
    }

    /**
     * Parses originalRequestor again on every call. A missing key or invalid JSON is logged and
     * returns null, as a null requestor also does.
     */
    public String getRequestorValue(String key) {
        String ret = null;

        if (originalRequestor == null) {
            return ret;
        }

        try {
            JSONObject json = new JSONObject(originalRequestor);
            ret = json.getString(key);
        }  catch (Throwable t) {
            SDKLogger.log(ScanRequest2.class.getSimpleName(), "Fail to parse (" + key + ") originalRequestor: " + originalRequestor);
        }
        return ret;
    }

    public String getScanName() {
        String ret = null;

        ret = getRequestorValue("name");
        if (ret == null) {
            return null;
        }

        // For the web type, this strips one trailing slash, removes the first ":digits" port, and
        // turns slashes into underscores. For example, "host:8080/a/" gives "host_a".
        if (FileUtils.isEqual(getRequestorValue("type"), "web")) {
            if (ret.endsWith("/")) {
                ret = ret.substring(0, ret.length()-1);
            }
            ret = ret.replaceFirst(":\\d+", "");
            ret = ret.replace("/","_");
        }
        return ret;
    }

    /**
     * Web names get the same cleanup as getScanName and keep their first length characters. Other
     * names keep their last length characters; for example, "abcdefgh" with length 4 gives "efgh".
     */
    public String getScanNameSuffix(int length) {
        String ret = null;

        ret = getRequestorValue("name");
        if (ret == null) {
            return null;
        }

        if (FileUtils.isEqual(getRequestorValue("type"), "web")) {
            // strip last '/',remove port info, replace '/' with '_'
            if (ret.endsWith("/")) {
                ret = ret.substring(0, ret.length()-1);
            }
            ret = ret.replaceFirst(":\\d+", "");
            ret = ret.replace("/","_");
            if (ret.length() > length) {
                ret = ret.substring(0, length);
            }
        } else if (ret.length() > length) {
            ret = ret.substring(ret.length()-length);
        }
        return ret;
    }

    public int getScanScope() {
        return scanScope;
    }

    public int getScanMode() { return scanMode; }

    public boolean isMultiDexScanOn() {
        return multiDexScanOn == 1;
    }

    public boolean isFullScope() {
        // Both low bits must be set; within the builder's range of 1 to 3, only scope 3 counts as
        // full.
        return (scanScope & 3) == 3;
    }

    public boolean isRScan() {
        return rScan;
    }

    public boolean isRescanCloud(){ return (rescanCloud == 1); }

    public boolean isScanStoreInfo() {
        return (scanStoreInfo == 1);
    }

    /**
     * Start and end are kept only for a non-null, active signature request and are otherwise
     * zeroed. The timeout is stored in every case.
     */
    public void setScanRange(SignatureRequest lSignatureRequest, int lStart, int lEnd, int lTimeout) {
        if (lSignatureRequest != null && lSignatureRequest.isActive()) {
            this.scanStart = lStart;
            this.scanEnd = lEnd;
        } else {
            this.scanStart = 0;
            this.scanEnd = 0;
        }
        this.scanTimeout = lTimeout;
    }

    public void setBlindPurpose(int blindPurpose) {
        this.blindPurpose = blindPurpose;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setServiceNumber(int serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public void setScanMode(@IntRange(from = 0, to = 2) int scanMode) {
        this.scanMode = scanMode;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("cloud scan type: ")
                .append(cloudScanType)
                .append(", scan scope: ")
                .append(scanScope)
                .append(", r-scan: ")
                .append(rScan)
                .append(", cloud extra on: ")
                .append(cloudExtraOn)
                .append(", rescan cloud : ")
                .append(rescanCloud)
                .append(", blindPurpose : ")
                .append(blindPurpose)
                .append(", multiDexScanOn : ")
                .append(multiDexScanOn)
                .append(", scanStoreInfo : ")
                .append(scanStoreInfo)
                .append(", serviceNumber : ")
                .append(serviceNumber)
                .append(", original requestor : ")
                .append(originalRequestor)
                .toString();
    }
}
