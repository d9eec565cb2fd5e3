package com.telsarix.v3esandroid.personaladviser;

public interface OnAnalysisCallback {
    /** result: 0, or the negative code of AppAnalysis.parseRule; appCount: apps matching a category. */
    void onAnalysisFinished(int result, int appCount);

    /** The number of apps matched so far. */
    void onAnalysisProgress(int appCount);
}
