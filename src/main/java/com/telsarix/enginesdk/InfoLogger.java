/*
 * Writes a diagnostic dump to SDKLogger under packageNameAlias and the "InformationLog" tag. It
 * writes a header line, then installed apps, the package list with installers and version codes,
 * processes, the /system library and framework listings, each PATH directory, mounts and system
 * properties. Each section comes from SystemInfo as one string and is split on newlines, so every
 * line is written on its own.
 */
package com.telsarix.enginesdk;

import android.content.Context;

/**
 * Get system and app information to write to log util
 */
class InfoLogger
{
    final static private String TAG = "InformationLog";

    /**
     * Returns 0 when every section was written and -1 for a null argument or any Exception.
     * Sections already written stay in the log, and one failing command stops all later sections.
     */
    static protected int collectInformation(Context context, String packageNameAlias)
    {
        if (context == null || packageNameAlias == null)
            return -1;

        String s = "[Information log]";
        String[] lines;

        try
        {
            // The header is written with false as the last argument; every collected line is
            // written with true.
            SDKLogger.writeLog(packageNameAlias, TAG, s, false);

            s = SystemInfo.getInstalledApps(context);
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            // Runtime.exec splits this string on whitespace and runs no shell, so the flags reach
            // pm as separate arguments.
            String cmd = "pm list packages";
            cmd += " -i";
            cmd += " --show-versioncode";
            s = SystemInfo.runCommand(cmd);
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            s = SystemInfo.runCommand("ps");
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            s = SystemInfo.runCommand("ls -l /system/lib");
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            s = SystemInfo.runCommand("ls -l /system/lib64");
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            s = SystemInfo.runCommand("ls -l /system/framework");
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            // Throws when PATH is unset, which ends collection here with -1.
            s = SystemInfo.listPathDirs();
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            s = SystemInfo.runCommand("mount");
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);

            s = SystemInfo.runCommand("getprop");
            lines = s.split("\n");
            for (String line : lines)
                SDKLogger.writeLog(packageNameAlias, TAG, line, true);
        }
        catch (Exception e)
        {
            return -1;
        }

        return 0;
    }
}
