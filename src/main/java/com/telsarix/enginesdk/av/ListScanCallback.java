package com.telsarix.enginesdk.av;

/**
 * listScan 수행 중에 발생하는 이벤트 콜백
 */
public interface ListScanCallback {

    /**
     * listscan 수행 중 예외 발생 시 콜백
     */
    void onError(int resultCode, ScanRequest request);

    /**
     * listscan 진행률 콜백
     */
    void onProgress(int current, int scanned, int total);

    /**
     * 작업이 취소되었을 때 콜백
     */
    void onStopped(int resultCode, ScanRequest request, ListScanResult listScanResult);

    /**
     * 작업 성공 시 콜백
     */
    void onComplete(int resultCode, ScanRequest request, ListScanResult listScanResult);
}
