package com.telsarix.enginesdk.av;

import android.content.Context;
import android.os.Handler;

import com.telsarix.enginesdk.AntiVirusEngine;
import com.telsarix.enginesdk.FileUtils;

import java.util.TreeMap;

/**
 * Wrapper around the native EngineManager library.
 * Instances can only be created by {@link AntiVirusEngine} and {@link ListScanTask}.
 */
public class EngineManagerWrapper {

    static {
        // Runs when the class initializes. If the library cannot be loaded, the first use of this
        // class fails with UnsatisfiedLinkError.
        System.loadLibrary("EngineManager");
    }

    public int scanDefault() {
        return v(0);
    }

    /**
     * Starts the scan of the given request and fills the result.
     *
     * @param request the request to scan
     * @param result  the result of scan
     * @return the native return code.
     */
    public int scanWithResult(ScanRequest request, ListScanResult result) {

        // The engine is set up and released around the native scan only when the request's cloud
        // scan type is non-zero. Type 0 scans run without it.
        initIfNeeded(request);
        int e = x(request, result);
        releaseIfNeeded(request);
        return e;
    }

    /**
     * Starts the scan of the given target and fills the result.
     *
     * @param request the target to scan
     * @param result  the result of scan
     * @return the native return code.
     */
    public int scanWithContext(ScanTarget request, DetectedItem result) {

        initIfNeeded(request);
        int e = w(request, result);
        releaseIfNeeded(request);
        return e;
    }

    public int scanFile(SendingFileProperties scanRequest2) {
        return ac(scanRequest2);
    }

    /**
     * Unlike the scan methods, this always sets up and releases the engine, whatever the scan
     * type.
     */
    public int initAndScan(Context context, Handler handler) {
        initEngine(context);
        int result = ad(handler);
        releaseEngine();
        return result;
    }

    /**
     * Static, so it can be called before any wrapper exists.
     */
    public static String getEngineVersion() {
        return o();
    }

    public int sendPair(Object data1, Object data2) {
        return sb(data1, data2);
    }

    /**
     * Fills the given result from the engine.
     *
     * @param listScanResult the result to fill.
     * @return the native return code.
     */
    public int getResult(ListScanResult listScanResult) {
        return z(listScanResult);
    }

    public int setConfig(TreeMap<String, String> treeMap) {
        // Key 5 is sent before key 0 with the same map. The first result is discarded, and only
        // the key 0 result is returned.
        s(5, treeMap);
        return s(0, treeMap);
    }

    public int setPath(String model) {
        return p(0, model);
    }

    public int compareFiles(Object targetInfo1, Object targetInfo2) {
        return sa(targetInfo1, targetInfo2);
    }

    public int setOption(int option) {
        return aa(option);
    }

    public int getStatus() {
        return ae();
    }

    /**
     * Creates the handle to call the native methods.
     *
     * @param cloudTask the owner of this wrapper.
     * @throws UnsupportedOperationException if the class of the owner is not allowed.
     */
    public EngineManagerWrapper(Object cloudTask) {
        // Exact class match: subclasses of either allowed owner are also rejected, and a null
        // owner throws NullPointerException.
        if (cloudTask.getClass() != AntiVirusEngine.class) {
            if (cloudTask.getClass() != ListScanTask.class) {
                throw new UnsupportedOperationException(
                        "Cannot create EngineManagerWrapper instance.");
            }
        }
    }

    private void initIfNeeded(ScanRequest2 scanRequest2) {
        if (scanRequest2.getCloudScanType() != 0) {
            initEngine(scanRequest2.getContext());
        }
    }

    private void releaseIfNeeded(ScanRequest2 scanRequest2) {
        if (scanRequest2.getCloudScanType() != 0) {
            releaseEngine();
        }
    }

    private void initEngine(Context context) {
        // Sets the option from the context first, then registers this wrapper. releaseEngine only
        // calls releaseNetworkType and does not reset the option.
        setOption(FileUtils.getOptionFlag(context));
        NetworkTypeChanger.getInstance().addEngineManager(this);
    }

    private void releaseEngine() {
        NetworkTypeChanger.getInstance().releaseNetworkType();
    }

    public int release() {
        return q(0);
    }

    public int detachFd(int[] fdArray) {
        return af(fdArray);
    }

    /**
     * Returns the error of engine manager.
     *
     * @return the last error code.
     */
    public int getLastError() {
        return y();
    }

    /**
     * Copies the information of engine manager.
     *
     * @param info out variable to copy the information of engine manager.
     * @return the native return code.
     */
    public int getEngineInfo(StringBuffer info) {
        return j(0, info);
    }

    /**
     * Copies the information of key 3 of engine manager.
     *
     * @param info out variable to copy the information.
     * @return the native return code.
     */
    public int getExtendedInfo(StringBuffer info) {
        return j(3, info);
    }

    @Deprecated
    public int getLegacyStatus() {
        return u(0);
    }

    @Deprecated
    public int getLegacyInfo() {
        return t(0);
    }

    public int getVersion() {
        return ab();
    }

    // Native entry points; their names are bound by the EngineManager library.

    private native int aa(int option);

    /**
     * Renaming any of these or changing its signature breaks the binding, and the call then fails
     * with UnsatisfiedLinkError.
     */
    private native int ab();

    private native int ac(Object properties);

    private native int ad(Object handler);

    private native int ae();

    private native int af(int[] fdArray);

    private native int j(int key, StringBuffer output);

    private static native String o();

    private native int p(int key, String value);

    private native int q(int key);

    private native int s(int key, TreeMap<String, String> config);

    private native int sa(Object target1, Object target2);

    private native int sb(Object elem1, Object elem2);

    private native int t(int key);

    private native int u(int key);

    private native int v(int option);

    private native int w(Object request, Object result);

    private native int x(Object request, Object result);

    private native int y();

    private native int z(Object result);
}
