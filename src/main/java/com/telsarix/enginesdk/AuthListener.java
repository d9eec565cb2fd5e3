/*
 * Follows one authentication started by EngineUpdater.authenticate and turns its events into error
 * reports, command cleanup and a main-thread callback. prepare opens a type-35 command in the
 * updater's CommandHistory. onResult deletes that command together with the parent command that
 * authenticate handed in. onData reports nonzero codes with the license name and path, then posts
 * an AuthDispatchRunnable. For add-on or base licenses, a -1105 result restores the SUarez config
 * files from their backup, and a -1111 completion schedules a crash check.
 */
package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.Looper;

import com.telsarix.enginesdk.CommandHistory.CommandFile;
import com.telsarix.enginesdk.up.AuthCallback;
import com.telsarix.enginesdk.up.AuthElement;
import com.telsarix.enginesdk.up.AuthResult;
import com.telsarix.enginesdk.up.UpdateListener;

class AuthListener implements UpdateListener {
    final EngineUpdater engineUpdater;
    final AuthElement authElement;
    final AuthCallback callback;
    final int licenseType;
    final CommandFile parentCommand;
    /**
     * Null until prepare runs. onResult deletes it, so prepare must come before onResult for the
     * command to be removed.
     */
    CommandFile authToken;

    AuthListener(EngineUpdater engineUpdater2, AuthElement authElement2, AuthCallback authCallback, int i, CommandFile commandFile) {
        this.engineUpdater = engineUpdater2;
        this.authElement = authElement2;
        this.callback = authCallback;
        this.licenseType = i;
        this.parentCommand = commandFile;
    }

    @Override
    public int confirm(int i) {
        // Returns 0 for every id and does no work, unlike the update listener, which reloads
        // engine config for id 0.
        return 0;
    }

    @Override
    public void prepare() {
        this.authToken = this.engineUpdater.taskTracker.createCommand(35);
    }

    @Override
    public void onResult(int i) {
        // licenseType is the value authenticate got from getLicenseFlags. It is compared by value
        // with the static AuthType fields, e.g. 256 for add-on and 257 for base.
        if ((this.licenseType == EngineUpdater.AuthType.AUTH_ADDON || this.licenseType == EngineUpdater.AuthType.AUTH_BASE) && i == -1105) {
            this.engineUpdater.copyConfigFiles(EngineUpdater.suarezConfBackupDir, EngineUpdater.suarezDir);
        }
        // Both command files are deleted on every result, success or error, which closes the pair
        // opened for this authentication.
        this.engineUpdater.taskTracker.delete(this.authToken);
        this.engineUpdater.taskTracker.delete(this.parentCommand);
    }

    @Override
    public void onData(int i, Object obj) {
        AuthResult authResult = (AuthResult) obj;
        Handler handler = new Handler(Looper.getMainLooper());
        if (i != 0) {
            // -1111 sends the SUarez return code. -1033 is reported only when the auth policy is
            // valid and remainDays is negative, e.g. -3 dates it three days before today. -1101
            // and -1117 add "H" with the HTTP status and "C" with the curl code. Any other nonzero
            // code goes to reportErrorMessage.
            if (i == -1111) {
                EngineUpdater.reportSzError(10, i, authResult.getSuarezRet());
            } else if (i == -1033) {
                if (!this.engineUpdater.isAuthInvalid() && authResult.getRemainDays() < 0) {
                    EngineUpdater.reportErrorWithDesc(10, i, this.authElement.getNameSuffix(20) + ";" + this.authElement.getBasePath(), this.engineUpdater.makeDateStringFromToday(authResult.getRemainDays()));
                }
            } else if (i == -1101) {
                EngineUpdater.reportErrorWithDesc(10, i, this.authElement.getNameSuffix(20) + ";" + this.authElement.getBasePath() + ";H" + authResult.getHttpStatusCode() + "C" + authResult.getCurlErrorCode(), this.engineUpdater.makeDateStringFromToday(authResult.getRemainDays()));
            } else if (i == -1117) {
                EngineUpdater.reportErrorWithDesc(10, i, this.authElement.getNameSuffix(20) + ";" + this.authElement.getBasePath() + ";H" + authResult.getHttpStatusCode() + "C" + authResult.getCurlErrorCode(), this.engineUpdater.makeDateStringFromToday(authResult.getRemainDays()));
            } else {
                AHLOHAClient.reportErrorMessage(3, 10, i, this.authElement.getNameSuffix(20) + ";" + this.authElement.getBasePath());
            }
        }
        // Posted for every code, including 0. The reports above are sent first, on the calling
        // thread, before the callback runs on the main thread.
        handler.post(new AuthDispatchRunnable(this, i, authResult));
    }

    @Override
    public void onComplete(int i) {
        // Only add-on and base licenses trigger the crash check, and only for -1111. It runs
        // asynchronously with function code 10.
        if ((this.licenseType == EngineUpdater.AuthType.AUTH_ADDON || this.licenseType == EngineUpdater.AuthType.AUTH_BASE) && i == -1111) {
            this.engineUpdater.retryCheckCrash(10, i);
        }
    }

    @Override
    public void onProgress(int i, int i2, int i3, int i4, int i5, int i6) {
    }

    @Override
    public void onCancel(int i) {
    }
}
