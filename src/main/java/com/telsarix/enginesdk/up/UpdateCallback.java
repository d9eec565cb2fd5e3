package com.telsarix.enginesdk.up;

/**
 * Progress and outcome of EngineUpdater.update: onSuccess (0 and other non-negative codes),
 * onCancel (-1031, cancelled), onFailure (other negative codes).
 */
public interface UpdateCallback {
    void onSuccess(int resultCode, UpdateResult result);

    void onFailure(int resultCode, UpdateResult result);

    void onCancel(int resultCode, UpdateResult result);

    void onProgress(int percent, int stage, int downloadCur, int downloadMax, int copyCur, int copyMax);
}
