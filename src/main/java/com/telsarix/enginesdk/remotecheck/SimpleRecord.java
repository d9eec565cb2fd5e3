package com.telsarix.enginesdk.remotecheck;

/**
 * An id and a name, as the native root-check engine reports them (symbols 50-52).
 */
public class SimpleRecord {
    int id;
    String name;

    public SimpleRecord() {
    }
}
