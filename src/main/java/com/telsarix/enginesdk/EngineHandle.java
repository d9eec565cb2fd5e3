package com.telsarix.enginesdk;

/**
 * State of a loaded native engine, filled by the native side (symbols 198 on) and read by
 * RootCheckEngine.applyConfig.
 */
public class EngineHandle {
    int version;
    int build;
    int count;
    int flags;
    int option;
    int state;
    int type;
    long timestamp;
    int status;
    String name;
    String path;
    String tag;

    public EngineHandle(int type, int flags, int state, int version, int build, int option, int count,
                        long timestamp, int status, String name, String path, String tag) {
        this.type = type;
        this.flags = flags;
        this.state = state;
        this.version = version;
        this.build = build;
        this.option = option;
        this.count = count;
        this.timestamp = timestamp;
        this.status = status;
        this.name = name;
        this.path = path;
        this.tag = tag;
    }
}
