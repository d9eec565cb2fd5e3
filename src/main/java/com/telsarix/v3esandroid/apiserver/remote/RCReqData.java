package com.telsarix.v3esandroid.apiserver.remote;

import com.telsarix.v3esandroid.apiserver.remote.array.log;
import com.telsarix.v3esandroid.apiserver.remote.array.position;

/**
 * Result of one remote-control command (FEEDBACK): the command's control seq, its result (0 done,
 * 1 found threats, -1 failed), the engine version, and a scan log or a position where the command
 * produced one.
 */
public class RCReqData {
    private long controlSeq;
    private int result;
    private String engineVersion = null;
    private log log = null;
    private position position = null;

    public long getControlSeq() {
        return controlSeq;
    }

    public void setControlSeq(long controlSeq) {
        this.controlSeq = controlSeq;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public log getLog() {
        return log;
    }

    public void setLog(log log) {
        this.log = log;
    }

    public position getPosition() {
        return position;
    }

    public void setPosition(position position) {
        this.position = position;
    }
}
