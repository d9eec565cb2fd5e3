/*
 * Binds Java to the EngineManager native library, which is loaded when the class is initialised.
 * Each public method forwards its arguments to a private native method, some adding a fixed
 * integer selector, and returns the native result unchanged. Instances can be created only by the
 * three owner classes checked in the constructor, while getVersion is static and needs no
 * instance. authenticate and update hand whole AuthElement, AuthResult, UpdateConfig and
 * UpdateResult objects to native code.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.EngineUpdater;

import java.util.TreeMap;

public class EngineManagerWrapper {

    static {
        // If loading fails, the UnsatisfiedLinkError escapes class initialisation and later uses
        // of the class fail with NoClassDefFoundError.
        System.loadLibrary("EngineManager");
    }

    public int queryByName(String feature) {
        return bv(feature);
    }
    public int readVersionInfo(StringBuffer version) {
        // readVersionInfo, readStatusInfo and readStatusDetail share native j and differ only in
        // the selector passed, 6, 2 or 7.
        return j(6, version);
    }
    protected int registerCallback(CallbackInfo callback) {
        return bk(callback);
    }
    public int readStatusInfo(StringBuffer version) {
        return j(2, version);
    }
    public int setOption(String key, int value) {
        return be(key, value);
    }

    public int setOptionString(String key) {
        return p(2, key);
    }
    public int readOption(String key, StringBuffer value) {
        return ro(key, value);
    }
    public int clearOption(String key) {
        return bt(key);
    }

    public EngineManagerWrapper(Object owner) {
        // Compares exact runtime classes, so subclasses of the three owners are rejected, and a
        // null owner throws NullPointerException.
        if (owner.getClass() == EngineUpdater.class
                || owner.getClass() == UpdateTask.class
                || owner.getClass() == UpdateTaskManager.class) {
            // OK
        } else {
            throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
        }
    }

    private native int be(String key, int value);

    private native int bf(String key, String value);

    private native int bg(String[] paths, String basePath);

    private native int bh(Object config, Object result);

    private native int bi(Object config, Object result);

    private native int bj();

    private native int bk(Object callback);

    private native int bm();

    private native int bn(String key);

    private native int bo();

    private native int bt(String key);

    private native int bv(String feature);

    private native int bw(String key, StringBuffer value);

    private native int by(String key, StringBuffer value);

    private native byte[] dscc(String key);

    public static String getVersion() {
        // Static, so usable without an instance; AuthElement calls it for its abi field.
        return o();
    }

    private native int j(int name, StringBuffer value);

    private static native String o();

    private native int p(int code, String s);

    private native int q(int code);

    private native int ro(String key, StringBuffer value);

    private native int s(int moduleIndex, TreeMap<String, String> settings);

    private native int t(int i);

    private native int u(int i);

    private native int v(int i);

    private native int wo(int i, String s);

    public int setEngineValue(int i, String s) {
        return wo(i, s);
    }

    public int init() {
        return bj();
    }

    public int setPaths(String[] paths, String basePath){
        return bg(paths, basePath);
    }

    public int setStringOption(String key, String value) {
        return bf(key, value);
    }

    public byte[] readBinary(String key) {
        return dscc(key);
    }

    public int readStringOption(String key, StringBuffer version) {
        return by(key, version);
    }

    public int deleteOption(String key) {
        return bn(key);
    }

    public int readStatusDetail(StringBuffer version) {
        return j(7, version);
    }

    public int readValue(String key, StringBuffer version) {
        return bw(key, version);
    }

    @Deprecated
    public int getLegacyStatus() {
        return u(2);
    }

    @Deprecated
    public int getLegacyCode(){
        return t(2);
    }

    public int close() {
        return bm();
    }

    public int release() {
        return bo();
    }

    public int loadSettings(TreeMap<String, String> settings) {
        // Both calls receive the same map; the result with selector 5 is discarded and only
        // selector 2's result is returned.
        s(5, settings);
        return s(2, settings);
    }

    public int getNativeStatus(){
        return v(2);
    }

    public int authenticate(AuthElement authElement, AuthResult authResult) {
        return bi(authElement, authResult);
    }

    public int update(UpdateConfig config, UpdateResult result) {
        return bh(config, result);
    }

    public int getState() {
        return q(2);
    }
}
