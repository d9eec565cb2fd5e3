package com.telsarix.v3esandroid.patchmgr.listener;

/** Told the progress (0-100) and the end of a patch download (PatchFileDnAsynctask). */
public interface PatchFileDnListener {
    void onPatchFileDnProgress(int progress);

    /** resultType 0: the APK of patchVersion is saved at PatchFileUtils.getFilePath. */
    void onPatchFileDnCompleted(int resultType, String patchVersion);
}
