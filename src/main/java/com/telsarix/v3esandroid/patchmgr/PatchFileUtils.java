package com.telsarix.v3esandroid.patchmgr;

import android.content.Context;

import java.io.File;

/** Where a downloaded patch APK is kept: files/patch/ (shared through the FileProvider "patch" path). */
public class PatchFileUtils {
    public static String getFilePath(Context context, String version) {
        File dir = new File(context.getFilesDir(), "patch");
        return new File(dir, "patch_" + version + ".apk").getAbsolutePath();
    }
}
