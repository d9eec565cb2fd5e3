/*
 * Looks up PackageManager's getPackageSizeInfo method by reflection, calls it for one package, and
 * receives the sizes asynchronously through an IPackageStatsObserver stub. When the stats arrive,
 * the stub looks up the package's version name and sends the summed size and version in an AppInfo
 * to the registered callback. The requested package name is stored in mPkgName and read again only
 * when the stats arrive, so the version always belongs to the most recently requested package.
 * Only the constructor taking a callback performs the reflective lookup.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class ApplicationInfoMgr {
    private Method packageSizeInfoMethod;
    private PackageManager pm;
    private Context context;
    private String mPkgName;

    private ApplicationInfoCallback mCallback;

    /**
     * Sets up the PackageManager alone, without the reflective lookup or a callback; this is the
     * path that serves getPackageVersion.
     */
    ApplicationInfoMgr(@NonNull Context context) {
        this.context = context;
        pm = this.context.getPackageManager();
    }

    ApplicationInfoMgr(@NonNull Context context, @NonNull ApplicationInfoCallback cb)    {
        this.context = context;
        mCallback = cb;
        initialize();
    }

    /**
     * If the reflective lookup throws, the method field is left null; the return value is 1 either
     * way.
     */
    private int initialize()    {
        int ret = -1;

        pm = context.getPackageManager();

        try {
            packageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        }   catch (Exception e)  {
            packageSizeInfoMethod = null;
        }

        ret = 1;

        return ret;
    }


    public void getPackageInfo(@NonNull String pkg_name) {
        mPkgName = pkg_name;
        try {
            // The result comes back later on the observer; any exception here is swallowed, so a
            // failed call produces no callback.
            packageSizeInfoMethod.invoke(pm, pkg_name, getAllPackageSizeObserver);
        } catch (Exception e) {
        }
    }

    private IPackageStatsObserver.Stub getAllPackageSizeObserver = new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            if (stats != null && succeeded == true) {
                long appSize = 0;
                PackageInfo info = null;

                // package 이름으로 package info 얻어옴
                try {
                   info = pm.getPackageInfo(mPkgName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (info == null)   {
                    return;
                }

                // Total size is the sum of code, data, external code and external data bytes; for
                // example 10 + 5 + 0 + 2 gives 17.
                appSize = stats.codeSize + stats.dataSize + stats.externalCodeSize + stats.externalDataSize;
                AppInfo appInfo = new AppInfo()
                        .setPkgSize(appSize)
                        .setVersion(info.versionName);

                if (mCallback != null) {
                    mCallback.onApplicationInfoCallback(appInfo);
                }
            }
        }
    };

    /* package에서 이름으로 package version을 얻고자 할 때 사용 */
    public String getPackageVersion(String pkg_name)    {
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg_name, 0);
            return pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    interface ApplicationInfoCallback {
        void onApplicationInfoCallback(AppInfo appInfo);
    }

    /**
     * The setters return this so they can be chained when the observer builds the result.
     */
    static class AppInfo    {
        private long pkg_size;
        private String version;

        public AppInfo setPkgSize(long pkgSize) {
            pkg_size = pkgSize;
            return this;
        }

        public AppInfo setVersion(String ver) {
            version = ver;
            return this;
        }

        public long getPkgSize() {
            return pkg_size;
        }

        public String getVersion() {
            return version;
        }
    }

}
