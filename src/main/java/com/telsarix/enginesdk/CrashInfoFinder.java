/*
 * Turns stack names recorded for earlier processes into crash reports by scanning the device log.
 * init takes a map from process id to stack names and collects the thread ids those names hold
 * into pidSet. It then reads the AndroidRuntime error log and the fatal-level log, keeping a
 * CrashInfo for each matching id. publishReports builds a CrashReport per entry with matching
 * crashes and keeps them for getReports. All state is static and shared; init does its work once,
 * guarded by the initialized flag.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CrashInfoFinder {
    private static final String TAG = "CrashInfoFinder";
    private static final String PID_KEY = "pid";
    private static final String LOG_FILE_NAME = "logcat.txt";
    private static final Pattern FATAL_SIGNAL_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*");
    /**
     * Group 1 is the program counter without leading zeros and group 2 the module, e.g. "#00 pc
     * 0000abcd ... EngineManager" gives "abcd" and "EngineManager".
     */
    private static final Pattern NATIVE_FRAME_PATTERN = Pattern.compile(".*#\\d+ pc 0+([0-9a-fA-F]+).*(EngineManager|engine/log2/([0-9])).*");
    /**
     * In a threadtime line group 1 is the second numeric column (the thread id) and group 3 the
     * dotted class name after "AndroidRuntime:" or "Caused by:".
     */
    private static final Pattern JAVA_CAUSE_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*(AndroidRuntime:\\s+Caused by:\\s+|AndroidRuntime:\\s+)((\\w+\\.)+\\w+):?.*$");
    private static final Pattern STACK_LINE_PATTERN = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*at (.*)");

    private static boolean initialized;
    /**
     * Filled only for ids already in pidSet; buildReport looks entries up by a command file's
     * thread id.
     */
    private static HashMap<Integer, CrashInfo> crashInfos;
    /**
     * Must be filled by collectPids before either parser runs, since containsPid reads it.
     */
    private static Set<Integer> pidSet = null;
    private static CrashReport[] reports = null;
    private static HashMap<Integer, String[]> pendingStacks = null;

    static synchronized void reset() {
        crashInfos = null;
        pidSet = null;
        reports = null;
        pendingStacks = null;
    }

    private static boolean containsPid(int pid) {
        return pidSet.contains(pid);
    }

    static String getPidFilePath(@NonNull Context context) {
        return EngineBase.getCmdDir(context) + File.separator + PID_KEY;
    }

    static synchronized CrashReport[] getReports() {
        return reports;
    }

    /**
     * A stack name contributes a frame only if CommandHistory can parse it and its thread id has a
     * recorded crash; other names and lookups that throw are skipped. A pid that matches nothing
     * yields null, not an empty report.
     */
    private static CrashReport buildReport(@IntRange(from=0, to=11) int pid, @NonNull String[] stacks) {
        CrashReport report;
        ArrayList<CrashReport.CrashFrame> frames = new ArrayList<>();
        for (String stack : stacks) {
            CommandHistory.CommandFile commandFile = CommandHistory.fromName(stack);
            if (commandFile != null) {
                try {
                    int tid = commandFile.threadId;
                    if (crashInfos.containsKey(tid)) {
                        CrashInfo crashInfo = crashInfos.get(tid);
                        //noinspection ConstantConditions
                        if (crashInfo != null) {
                            frames.add(new CrashReport.CrashFrame(commandFile.id, commandFile.timeMillis, crashInfo.code, crashInfo.info));
                        }
                    }
                } catch (Exception e) {
                    SDKLogger.logError(TAG, "fail to get crash info. " + e.toString());
                }
            }
        }

        if (frames.size() > 0) {
            report = new CrashReport(pid, frames);
        } else {
            report = null;
        }
        return report;
    }

    /**
     * A null context gives a null path, which makes publishReports skip saving the log.
     */
    private static String getLogcatPath(Context context) {
        String path;
        if (context == null) {
            path = null;
        } else {
            path = EngineBase.getLogDir(context) + File.separator + LOG_FILE_NAME;
        }
        return path;
    }

    static void deletePidFile(@NonNull Context context) {
        String pidFilePath = getPidFilePath(context);
        CommandHistory.ensureDirectory(pidFilePath);
    }

    private static void collectPids() {
        if (pendingStacks == null) {
            return;
        }

        for (Integer pid : pendingStacks.keySet()) {
            //noinspection ConstantConditions
            String[] stacks = pendingStacks.get(pid);
            for (String stack : stacks) {
                CommandHistory.CommandFile commandFile = CommandHistory.fromName(stack);
                if (commandFile != null) {
                    pidSet.add(commandFile.threadId);
                }
            }
        }
    }

    static class CrashInfo {
        int code;
        String info;

        CrashInfo(int code, String info) {
            this.code = code;
            this.info = info;
        }
    }

    /**
     * Later calls return at once, even when the first call found no stacks or no package name. The
     * order matters: pidSet must be filled before the parsers filter on it, and both parsers must
     * finish before publishReports reads crashInfos. Native parsing runs second, so for an id
     * found in both logs the fatal-signal entry replaces the Java one.
     */
    @SuppressLint("UseSparseArrays")
    synchronized static void init(Context context, String packageName, HashMap<Integer, String[]> pendingStacks) {
        if (initialized) {
            return;
        }

        if (pendingStacks == null || pendingStacks.size() == 0) {
            initialized = true;
            return;
        }

        // A null package name leaves reports null but still marks the finder initialized.
        if (packageName != null) {
            crashInfos = new HashMap<>();
            pidSet = new HashSet<>();

            CrashInfoFinder.pendingStacks = pendingStacks;
            collectPids();

            parseJavaCrashes(packageName);
            parseNativeCrashes(packageName);
            publishReports(context);
        }

        initialized = true;
    }

    /*
     * initialized = true 전에만 pendingStacks 값 이 세팅되어 있어야 함
     */
    private static void publishReports(Context context) {
        if (pendingStacks == null) {
            return;
        }

        // A pid is kept only when buildReport found a crashed frame, and the log copy is written
        // only if at least one report was kept, so getReports stays null when nothing matched.
        CrashReport report;
        ArrayList<CrashReport> reportList = new ArrayList<>();
        for (Integer pid : pendingStacks.keySet()) {
            //noinspection ConstantConditions
            String[] stacks = pendingStacks.get(pid);
            report = buildReport(pid, stacks);
            if (stacks.length > 0 && report != null) {
                reportList.add(report);
            }
        }

        if (reportList.size() > 0) {
            reports = new CrashReport[reportList.size()];
            reports = reportList.toArray(reports);

            String logcatPath = getLogcatPath(context);
            if (logcatPath != null) {
                SDKLogger.saveLogcat(logcatPath);
            }
        }
    }

    /**
     * Reads a one-shot dump of AndroidRuntime error lines. For each wanted id, a FATAL EXCEPTION
     * line opens an entry with code 32768. A cause line replaces the code through ExceptionMapper
     * and clears info, and the next "at" line sets info. Each later "Caused by" clears info again,
     * so the entry ends with the last cause's code and first frame.
     */
    private static void parseJavaCrashes(String packageName) {
        Pattern fatalPattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+" + packageName + "\\s+(\\d+).*FATAL EXCEPTION.*");

        BufferedReader buffer = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -v threadtime -d AndroidRuntime:E *:S");
            buffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = buffer.readLine()) != null) {

                Matcher matcher = fatalPattern.matcher(line);
                if (matcher.matches()) {
                    int pid = Integer.parseInt(matcher.group(1));
                    if (containsPid(pid)) {
                        crashInfos.put(pid, new CrashInfo(32768, null));
                    }
                    continue;
                }

                matcher = JAVA_CAUSE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    int pid = Integer.parseInt(matcher.group(1));
                    if (crashInfos.containsKey(pid)) {
                        int code = ExceptionMapper.codeOfName(matcher.group(3));
                        CrashInfo crashInfo = crashInfos.get(pid);
                        //noinspection ConstantConditions
                        crashInfo.code = code;
                        crashInfo.info = null;
                    }

                    continue;
                }

                matcher = STACK_LINE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    int pid = Integer.parseInt(matcher.group(1));
                    if (crashInfos.containsKey(pid)) {
                        CrashInfo crashInfo = crashInfos.get(pid);
                        //noinspection ConstantConditions
                        if (crashInfo.code != 32768 && crashInfo.info == null) {
                            crashInfo.info = matcher.group(2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure stops the scan but keeps entries already recorded.
            SDKLogger.logError(TAG, "fail to set Java crash info." + e.toString());
        } finally {
            FileUtils.closeQuietly(buffer);
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * pid carries over between lines. A matching Fatal signal line sets the current id, and later
     * frame lines are credited to it until the next signal line. Before any signal line pid is 0,
     * which matches no entry unless 0 was collected.
     */
    private static void parseNativeCrashes(String packageName) {
        int pid = 0;
        BufferedReader buffer = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -v threadtime -d *:F");
            buffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = buffer.readLine()) != null) {
                Matcher matcher = FATAL_SIGNAL_PATTERN.matcher(line);

                if (matcher.matches() && matcher.group(1).equals(packageName)) {
                    pid = Integer.parseInt(matcher.group(2));
                    if (containsPid(pid)) {
                        crashInfos.put(pid, new CrashInfo(32768, null));
                    }
                    continue;
                }

                matcher = NATIVE_FRAME_PATTERN.matcher(line);
                if (matcher.matches()) {
                    String address = matcher.group(1);
                    String module = matcher.group(2);
                    if (crashInfos.containsKey(pid)) {
                        CrashInfo crashInfo = crashInfos.get(pid);
                        //noinspection ConstantConditions
                        if (crashInfo.info == null) {
                            // Only the first matching frame per id is kept, as "module;address",
                            // e.g. "EngineManager;abcd"; the entry is replaced and its code reset
                            // to 32768.
                            crashInfos.put(pid, new CrashInfo(32768, "" + module + ";" + address));
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLogger.logError(TAG, "fail to set native crash info. " + e.toString());
        } finally {
            FileUtils.closeQuietly(buffer);
            if (process != null) {
                process.destroy();
            }
        }
    }
}
