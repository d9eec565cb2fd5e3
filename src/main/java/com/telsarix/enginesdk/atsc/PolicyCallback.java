package com.telsarix.enginesdk.atsc;

/**
 * Outcome of an ATSC policy request.
 */
public interface PolicyCallback {
    void onResult(int resultCode, ATSCPolicy policy);
}
