/*
 * Gathers plain-text, newline-separated reports about the device and app. getDeviceInfo assembles
 * OS, model, storage, package, installer, ABI and Android id details. getInstalledApps lists each
 * installed application with its APK path and whether that file exists. runCommand starts a
 * process and returns its standard output under a "[command]" header line, and listPathDirs calls
 * it once for each directory in PATH.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.telsarix.enginesdk.up.EngineManagerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SystemInfo
{
    /**
     * Throws IllegalArgumentException for a null context and returns null when this app's own
     * package info cannot be found. Otherwise it returns a two-section report that ends with the
     * Android id lines. Each storage figure is the FileUtils value divided by 1024 twice.
     */
    @SuppressLint("HardwareIds")
    static protected String getDeviceInfo(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("context is null.");
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String installerPackageName = pm.getInstallerPackageName(packageName);
        StringBuilder b = new StringBuilder();
        String application_ABI = EngineManagerWrapper.getVersion();

        try
        {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            b.append("[DEVICE INFORMATION]");
            b.append("\n - OS_VERSION: " + Build.VERSION.RELEASE);
            b.append("\n - API_LEVEL: " + Build.VERSION.SDK_INT);

            b.append("\n - DEVICE_MODEL: " + Build.MANUFACTURER + " " + Build.MODEL);
            b.append("\n - FIRMWARE_STRING: " + Build.FINGERPRINT);
            b.append("\n - INTERNAL_MEMORY_SIZE: " + (FileUtils.getInternalFreeSize() / 1024 / 1024) + "(MB) FREE / " + (FileUtils.getInternalTotalSize() / 1024 / 1024) + "(MB) TOTAL");
            b.append("\n - EXTERNAL_MEMORY_SIZE: " + (FileUtils.getExternalFreeSize() / 1024 / 1024) + "(MB) FREE / " + (FileUtils.getExternalTotalSize() / 1024 / 1024) + "(MB) TOTAL");

            b.append("\n[APPLICATION INFORMATION]");
            b.append("\n - PACKAGE_NAME: " + packageName);
            b.append("\n - APPLICATION_VERSION: " + info.versionName + " (versionCode " + info.versionCode + ")");
            b.append("\n - INSTALL_MARKET: " + installerPackageName);
            b.append("\n - APPLICATION_ABI: " + application_ABI);

            b.append("\n - CPU_ABI:");

        /* Get CPU ABI */
            String[] cpu_abi_arr = FileUtils.getCpuAbis(context);

            if (cpu_abi_arr != null && cpu_abi_arr.length > 0)
            {
                for (String abi : cpu_abi_arr)
                {
                    b.append(" " + abi);
                }
            }
            else
            {
                // Appended right after the colon, giving "CPU_ABI:ERROR". Each ABI that is found
                // instead gets a leading space, as in "CPU_ABI: arm64-v8a armeabi-v7a".
                b.append("ERROR");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }

        String android_id = null;

        try
        {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The id is encoded with FileUtils.encodeId and 16. If reading or encoding throws, the
            // PCID line shows the exception message instead.
            String asd = FileUtils.encodeId(android_id, 16);

            b.append("\n - PCID: ");
            b.append(android_id);
            b.append("\n");

            b.append("\n - PCID(ASD): ");
            b.append(asd);
            b.append("\n");
        }
        catch (Throwable e)
        {
            b.append("\n - PCID: ");
            b.append(e.getMessage());
            b.append("\n");

            String pcid_asd = null;

            b.append("\n - PCID(ASD): ");
            // Appending a null String writes the text "null", so the failed case reads "PCID(ASD):
            // null".
            b.append(pcid_asd);
            b.append("\n");
        }

        return b.toString();
    }

    @SuppressLint("QueryPermissionsNeeded")
    static protected String getInstalledApps(Context context)
    {
        StringBuilder b = new StringBuilder();

        if (context == null)
            return null;

        List<ApplicationInfo> apps = new ArrayList<>();

        // If the query throws, the list stays empty and the report holds only its header line.
        try
        {
            // 8192: MATCH_UNINSTALLED_PACKAGES
            apps = context.getPackageManager().getInstalledApplications(8192);
        }
        catch(Exception e)
        {
        }

        b.append("[getInstalledApplications]\n");

        for(ApplicationInfo app : apps)
        {
            String item_string = "";

            try
            {
                // The label is cast to String. If it is some other CharSequence, or any call in
                // this block throws, item_string stays "" and the app appears as an empty line.
                String app_name = (String) context.getPackageManager().getApplicationLabel(app);

                // publicSourceDir is preferred over sourceDir. An entry with a path takes two
                // lines: "Label(pkg)", then "path, isExist: true" or false.
                if (app.publicSourceDir != null)
                {
                    File f = new File(app.publicSourceDir);
                    item_string = app_name + "(" + app.packageName + ")\n" + app.publicSourceDir + ", isExist: " + f.exists();

                }
                else if (app.sourceDir != null)
                {
                    File f = new File(app.sourceDir);
                    item_string = app_name + "(" + app.packageName + ")\n" + app.sourceDir + ", isExist: " + f.exists();

                }
                else
                {
                    item_string = app_name + "(" + app.packageName + ")";
                }
            }
            catch(Throwable ignored)
            {

            }

            b.append(item_string);
            b.append("\n");
        }

        return b.toString();
    }


    /**
     * Splits PATH on ':' and appends one "ls -l" report per directory. A null PATH throws
     * NullPointerException, and any failing command stops the listing by throwing.
     */
    static protected String listPathDirs() throws Exception
    {
        String path = System.getenv("PATH");
        StringBuilder b = new StringBuilder();

        String[] arr = path.split(":");

        for (String s : arr)
        {
            String s2 = "";
            s2 = runCommand("ls -l " + s);
            b.append(s2);
        }

        return b.toString();
    }

    /**
     * Returns null for a null command. Runtime.exec splits the string on whitespace and runs no
     * shell, so pipes and quotes are passed through as plain text. Only standard output is read,
     * until end of stream, and each line is re-terminated with "\n". Exceptions from exec or from
     * reading reach the caller.
     */
    static protected String runCommand(String command) throws Exception
    {
        StringBuilder b = new StringBuilder();
        Process process = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        if (command == null)
            return null;

        try
        {
            process = Runtime.getRuntime().exec(command);
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String line = "";
            String log = "[" + command + "]\n";
            b.append(log);

            while ((line = br.readLine()) != null)
                b.append(line + "\n");
        }
        finally
        {
            // Cleanup runs whether or not reading failed. Each close is guarded on its own, so one
            // failure does not skip the rest, and the process is destroyed last.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception ignored) {}
            }

            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (Exception ignored) {}
            }

            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception ignored) {}
            }

            if (process != null)
            {
                try
                {
                    process.getErrorStream().close();
                }
                catch (Exception ignored) {}

                try
                {
                    process.getOutputStream().close();
                }
                catch (Exception ignored) {}

                process.destroy();
            }
        }

        return b.toString();
    }
}
