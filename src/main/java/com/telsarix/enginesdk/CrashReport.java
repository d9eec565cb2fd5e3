/*
 * Bundles one process id with its list of crash frames, each holding an id, a millisecond time, a
 * code and an info string.
 */
package com.telsarix.enginesdk;

import java.util.ArrayList;

/**
 * The crash frames found for one process in the device log (CrashInfoFinder).
 */
class CrashReport {
    final int pid;
    final ArrayList<CrashFrame> frames;

    CrashReport(int pid, ArrayList<CrashFrame> frames) {
        this.pid = pid;
        // Keeps the caller's list rather than a copy, so later changes to that list show up here.
        this.frames = frames;
    }

    static class CrashFrame {
        final int id;
        final long timeMillis;
        final int code;
        final String info;

        CrashFrame(int id, long timeMillis, int code, String info) {
            this.id = id;
            this.timeMillis = timeMillis;
            this.code = code;
            this.info = info;
        }
    }
}
