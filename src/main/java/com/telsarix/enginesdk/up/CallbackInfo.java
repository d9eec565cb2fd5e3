package com.telsarix.enginesdk.up;

/**
 * Update progress counters the native updater fills on each poll (registerCallback): type is the
 * downloaded count, percent the download total, state the copied count, detail the copy total.
 */
public class CallbackInfo {
    int type;
    int percent;
    int state;
    int detail;

    public CallbackInfo() {
    }

    public int getDownloadCurSize() {
        return type;
    }

    public int getDownloadMaxSize() {
        return percent;
    }

    public int getCopyCurSize() {
        return state;
    }

    public int getCopyMaxSize() {
        return detail;
    }

    public int getDownloaded() {
        return type;
    }

    public int getTotalDownloaded() {
        return percent;
    }

    public int getCopied() {
        return state;
    }

    public int getTotalCopied() {
        return detail;
    }
}
