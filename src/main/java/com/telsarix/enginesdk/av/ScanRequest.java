/*
 * Describes one scan on top of ScanRequest2's settings: what to scan (a path, a list of content
 * URIs, or neither), whether malware and MDTI app scanning run, and the download-folder and
 * exclusion options. ScanRequestBuilder collects the options and validates them in build. The
 * constructor then sets scanMode to 2 for URIs, 1 for a path and 0 otherwise, and gives URI
 * requests a ScanHandler filter and an EngineFdCallback. addTargetUri can later append URIs and
 * marks the newest one with targetIndex.
 */
package com.telsarix.enginesdk.av;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import urifilter.ScanHandler;

public class ScanRequest extends ScanRequest2 {

    /**
     * The low byte holds the MDTI option (0 to 2); bit 0x100 is the skip flag set by
     * setMdtiSkipFlag.
     */
    int mdtiOption = 0;
    boolean collectStoreInfo = false;
    String targetPath;
    Uri[] targetUris;
    int applicationScope;
    EngineFdCallback mdtiObserver;
    ScanHandler uriFilter;
    int scanMalware = 1;
    String[] mdtiExcludeList = null;
    int mdtiScanDownDir = 0;
    /**
     * Index of the URI last added by addTargetUri, or -1 when all URIs came from the builder.
     */
    private int targetIndex = -1;

    private ScanRequest(ScanRequestBuilder builder) {
        super(builder);
        this.applicationScope = builder.getScanType();
        this.targetUris = builder.targetUris;
        this.targetPath = builder.targetPath;
        // URIs take precedence over a path, so a request with both becomes scanMode 2.
        if (this.targetUris != null) {
            this.scanMode = 2;
            this.uriFilter = builder.uriFilter;
            this.mdtiObserver = new EngineFdCallback();
        } else if (this.targetPath != null) {
            this.scanMode = 1;
        } else {
            this.scanMode = 0;
        }
        if (builder.mdtiOnly) {
            this.mdtiOption = 1;
        }
        this.scanMalware = builder.scanMalware;

        this.mdtiScanDownDir = builder.mdtiScanDownDir;
        // An empty exclude list is stored as null.
        if (builder.mdtiExcludeList != null && builder.mdtiExcludeList.length > 0) {
            this.mdtiExcludeList = builder.mdtiExcludeList;
        }
        this.collectStoreInfo = builder.collectStoreInfo;
    }

    ScanRequest(){

    }

    public Uri[] getTargetUris() {
        return targetUris;
    }

    public boolean isMdtiEnabled() {
        // Only the low byte counts, so the skip flag alone does not enable MDTI; for example,
        // 0x100 gives false and 0x101 gives true.
        return (mdtiOption & 0xFF) > 0;
    }

    public boolean isMdtiScanDownDir() {
        return mdtiScanDownDir != 0;
    }

    public boolean isCollectStoreInfo() {
        return collectStoreInfo;
    }

    public void setScanPriority(int serviceNumber){
        super.setServiceNumber(serviceNumber);
    }

    public void setMdtiOption(@IntRange(from = 0, to = 2) int option){
        // Keeps bits 8 to 15 and replaces the low byte; for example, 0x101 with option 2 becomes
        // 0x102.
        this.mdtiOption = option|(this.mdtiOption&0xFF00);
    }

    public void setScanMalware(boolean scan) {
        this.scanMalware = scan ? 1: 0;
    }

    public void addTargetUri(Uri uri) {
        // Appends by copying into a new array. targetIndex then points at the new URI, and each
        // call replaces the filter and MDTI callback with fresh ones.
        if (this.targetUris != null && this.targetUris.length > 0) {
            List<Uri> list = new ArrayList<>(Arrays.asList(this.targetUris));
            list.add(uri);
            this.targetUris = list.toArray(new Uri[0]);
        } else {
            this.targetUris = new Uri[]{uri};
        }
        targetIndex = this.targetUris.length - 1;
        this.scanMode = 2;
        this.uriFilter = ScanHandler.create();
        this.mdtiObserver = new EngineFdCallback();
    }

    public void setTargetPath(String targetPath) {
        // scanMode is left as the constructor or addTargetUri set it.
        this.targetPath = targetPath;
    }

    @Override
    public String toString() {
        return "target uri: " + (this.targetUris == null ? "null" : Arrays.toString(getTargetUriStrings())) + ", target path: "+this.targetPath + ", application scope: " + this.applicationScope + ", scanMalware: "+(this.scanMalware==1 ? "true": "false")+", mdti option: " + isMdtiEnabled() + ", mdti scan down dir: " + isMdtiScanDownDir()+", mdti exclude list : "+Arrays.toString(this.mdtiExcludeList)+", collectStoreInfo : "+collectStoreInfo+", "+super.toString();
    }

    public void setMdtiSkipFlag(boolean shouldSkip) {
        if (shouldSkip) {
            mdtiOption |= 0x100;
        } else {
            mdtiOption &= ~0x100;
        }
    }

    int getTargetIndex() {
        return targetIndex;
    }

    public int getApplicationScope(){
        return applicationScope;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String[] getTargetUriStrings() {
        // Null URIs give an empty array, not null.
        if (targetUris == null) {
            return new String[0];
        }
        String[] retArray = new String[targetUris.length];
        for (int i = 0; i < targetUris.length; i++) {
            retArray[i] = targetUris[i].toString();
        }
        return retArray;
    }

    public static class ScanRequestBuilder extends ScanRequest2.ScanRequestBuilder {

        /**
         * A scanType of 0 makes build require a path or URIs; other values skip that check.
         */
        private int scanType = 0;
        private String targetPath;
        private Uri[] targetUris = null;
        private ScanHandler uriFilter = null;
        private boolean mdtiOnly = false;
        private int scanMalware = 1;
        private int mdtiScanDownDir = 0;
        private String[] mdtiExcludeList = null;
        private boolean collectStoreInfo = false;

        public ScanRequestBuilder(@NonNull Context context) {
            super(context);
        }

        public ScanRequestBuilder setMdtiExcludeList(String[] mdtiExcludeList) {
            this.mdtiExcludeList = mdtiExcludeList;
            return this;
        }

        @Override
        public ScanRequest build() throws IllegalStateException {
            //path 혹은 target uri 중 하나 이상 없으면 예외처리함
            if (this.scanType == 0 && FileUtils.isEmpty(this.targetPath)) {
                // A URI is required only when scanType is 0 and the path is empty. mdtiOnly
                // requests may leave it out, but then malware scanning is turned off and recursive
                // scan is rejected.
                if (this.targetUris == null || this.targetUris.length < 1) {
                    if (!this.mdtiOnly) { // mdti only can use empty uri
                        throw new IllegalStateException("Scan Target has not been determined.");
                    } else {
                        this.scanMalware = 0;

                        if(isRScan()){
                            throw new IllegalStateException("RecursiveScan not supported on MDTI Scan only");
                        }
                    }
                }
            }
            if (this.targetUris != null) {
                for (Uri uri : this.targetUris) {
                    // A single null entry rejects the whole array.
                    if (uri == null) {
                        throw new IllegalStateException("Scan Target has not been determined.");
                    }
                }
                // Any non-null URI array, even an empty one, gets a fresh filter.
                this.uriFilter = ScanHandler.create();
            }

            return new ScanRequest(this);
        }

        public int getScanType() {
            return scanType;
        }

        public String getTargetPath() {
            return targetPath;
        }

        public ScanRequestBuilder setCollectStoreInfo(boolean collectStoreInfo) {
            this.collectStoreInfo = collectStoreInfo;
            return this;
        }

        @Override
        public ScanRequestBuilder setBlindPurpose(@IntRange(from = 1, to = 2) int value) {
            super.setBlindPurpose(value);
            return this;
        }

        @Override
        public ScanRequestBuilder setCloudExtraOn(boolean extraOn) {
            super.setCloudExtraOn(extraOn);
            return this;
        }

        @Override
        public ScanRequestBuilder setCloudScanType(int scanType) {
            super.setCloudScanType(scanType);
            return this;
        }

        @Override
        public ScanRequestBuilder setHandler(@Nullable Handler s_handler) {
            super.setHandler(s_handler);
            return this;
        }

        public ScanRequestBuilder setMdtiOnly(boolean mdtiOnly) {
            this.mdtiOnly = mdtiOnly;
            return this;
        }

        @Override
        public ScanRequestBuilder setMultiDexScanOn(boolean s_Multidex) {
            super.setMultiDexScanOn(s_Multidex);
            return this;
        }

        @Override
        public ScanRequestBuilder setOriginalRequestor(String original) {
            super.setOriginalRequestor(original);
            return this;
        }

        @Override
        public ScanRequestBuilder setRScan(boolean s_rsan) {
            super.setRScan(s_rsan);
            return this;
        }

        @Override
        public ScanRequestBuilder setRescanCloud(boolean rescan) {
            super.setRescanCloud(rescan);
            return this;
        }

        public ScanRequestBuilder setMdtiScanDownDir(boolean scanDownDir) {
            // Stored as 1 or 0, which isMdtiScanDownDir later tests for nonzero.
            this.mdtiScanDownDir = scanDownDir ? 1 : 0;
            return this;
        }

        @Override
        public ScanRequestBuilder setScanScope(@IntRange(from = 1, to = 3) int scope) {
            super.setScanScope(scope);
            return this;
        }

        public ScanRequestBuilder setScanType(@IntRange(from = 0, to = 2) int scanType) {
            this.scanType = scanType;
            return this;
        }

        public ScanRequestBuilder setTargetPath(@Nullable String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        @TargetApi(29)
        public ScanRequestBuilder setTargetUris(@Nullable Uri[] targetUris) {
            this.targetUris = targetUris;
            return this;
        }

    }
}
