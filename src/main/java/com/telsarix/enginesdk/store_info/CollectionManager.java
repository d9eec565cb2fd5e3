package com.telsarix.enginesdk.store_info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Collects the installer of every installed package into the store cache
 * (files/telsarix/engine/store.cache, "package=installer" lines) on a background thread.
 */
public class CollectionManager {

    private static final CollectionManager INSTANCE = new CollectionManager();
    private Thread worker;

    private CollectionManager() {
    }

    public static CollectionManager getInstance() {
        return INSTANCE;
    }

    /** 0 when started, -3 while a collection runs. */
    public synchronized int startCollection(final Context context) {
        if (worker != null && worker.isAlive()) {
            return -3;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                collect(context);
            }
        }, "StoreInfoCollection");
        worker.start();
        return 0;
    }

    public synchronized void stopCollection() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void collect(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        File cache = new File(context.getFilesDir(), "telsarix/engine/store.cache");
        cache.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(cache)) {
            for (PackageInfo p : packages) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                String installer;
                try {
                    installer = pm.getInstallerPackageName(p.packageName);
                } catch (IllegalArgumentException e) {
                    installer = null;
                }
                writer.write(p.packageName + "=" + installer + "\n");
            }
        } catch (IOException ignored) {
        }
    }
}
