/*
 * Exposes public methods that each forward to one private native method in the library loaded by
 * the static block, often with a fixed selector argument. Instances can only be created from a
 * RootCheckEngine. Because the class loads its native library when it is initialized, the library
 * is present before any native call can run. Request and option objects reach native code as plain
 * Objects, together with collections or StringBuffers handed over for the native side to use.
 */
package com.telsarix.enginesdk.remotecheck;

import com.telsarix.enginesdk.EngineHandle;
import com.telsarix.enginesdk.RootCheckEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class EngineManagerWrapper {
    private native int av(int flag);

    private native int aw(Object handle);

    private native int au();

    private native int s(int type, TreeMap<String, String> action);

    private native int as(Object ctx, StringBuffer report);

    private native int ap(Object ctx, StringBuffer report);

    private native int aq(String detail, StringBuffer report);

    private native int j(int action, StringBuffer report);

    private native int t(int type);

    private native int u(int type);

    private native int ar(String detect, StringBuffer report);

    private native int q(int action);

    private native int v(int type);

    private native int at(Object ctx, String report);

    private native int ah(int action, String detect, String report);

    private native int ax(Object items, HashMap<Integer, ArrayList<String>> report);

    private native int an(Object source, Object detection);

    private static native String o();

    /**
     * The exact-class check rejects subclasses of RootCheckEngine as well as other types; a null
     * argument fails with NullPointerException from getClass.
     */
    public EngineManagerWrapper(Object obj) {
        if (obj.getClass() != RootCheckEngine.class) {
            throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
        }
    }

    public static String getVersion() {
        return o();
    }

    public int submitRequest(RequestInfo src, ArrayList<ItemRecord> detect) {
        return an(src, detect);
    }

    public int submitOptions(ScanParams src, HashMap<Integer, ArrayList<String>> detect) {
        return ax(src, detect);
    }

    /**
     * Shares its native method with getDetailInfo; only the selector differs, 1 here and 4 there.
     */
    public int getFirstInfo(StringBuffer report) {
        return j(1, report);
    }

    public int getContextInfo(ContextHolder obj, StringBuffer report) {
        return ap(obj, report);
    }

    public int getState() {
        return q(1);
    }

    @Deprecated
    public int getLegacyState() {
        return u(1);
    }

    @Deprecated
    public int getLegacyCode() {
        return t(1);
    }

    public int getDetailInfo(StringBuffer report) {
        return j(4, report);
    }

    public int getContextDetail(ContextHolder obj, StringBuffer report) {
        return as(obj, report);
    }

    public int getEngineInfo(String detect, StringBuffer report) {
        return aq(detect, report);
    }

    public int getNamedInfo(String detect, StringBuffer report) {
        return ar(detect, report);
    }

    /**
     * Makes two native calls on the same map, first with selector 5 and then with 1; only the
     * second call's result is returned.
     */
    public int fillMap(TreeMap<String, String> action) {
        s(5, action);
        return s(1, action);
    }

    public int setParam(String detail, String detect) {
        return ah(1, detail, detect);
    }

    public int bindHandle(EngineHandle handle) {
        return aw(handle);
    }

    public int getStateFlag() {
        return v(1);
    }

    public int applyFlag(int flag) {
        return av(flag);
    }

    public int setContextOption(ContextHolder obj, String report) {
        return at(obj, report);
    }

    public int checkStatus() {
        return au();
    }

    static {
        // Runs once, when the class is initialized; if the library cannot be found,
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("EngineManager");
    }
}
