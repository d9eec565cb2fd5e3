/*
 * Carries the outcome of one update run: download and copy counters, the auth result code and the
 * list of updated files, on top of the license fields inherited from AuthResult. The constructor
 * zeroes the counters and sets authResult to 2; the expiry getters pass authResult to helpers of
 * the superclass. UpdateTask fills the package-private fields and uses copy() to snapshot a result
 * before rerunning an update.
 */
package com.telsarix.enginesdk.up;

import android.annotation.TargetApi;

public class UpdateResult extends AuthResult implements Cloneable
{
    int copied;
    int downloaded;
    int totalCopied;
    int totalDownloaded;
    /**
     * Set to 2 on construction; UpdateTask's substitute result uses 2000 or 52.
     */
    int authResult;
    /**
     * Null until filled in, so readers such as toString test for null first.
     */
    String[] updatedFiles;
    /** The completed state UpdateTaskManager.createInitialUpdateData fills in. */
    int status;
    int progress;
    String message;
    int errorCode;
    int authType;
    int licenseType;
    int firstModuleStatus;
    int secondModuleStatus;
    int thirdModuleStatus;
    int fourthModuleStatus;

    public UpdateResult()
    {
        this.downloaded = 0;

        this.totalDownloaded = 0;

        this.copied = 0;

        this.totalCopied = 0;
        remainDays = 0;
        authResult = 2;
        updatedFiles = null;
    }

    public int getAuthResult()
    {
        return authResult;
    }

    public int getCopied()
    {
        return copied;
    }

    public int getDownloaded()
    {
        return downloaded;
    }

    protected String[] getUpdatedFiles()
    {
        return updatedFiles;
    }

    @Override
    public int getExpiryDays()
    {
        // Delegates to the superclass with authResult, so the answer depends on the auth code held
        // here rather than on a stored day count.
        return super.daysUntilExpiry(authResult);
    }

    @Override
    public int getRemainDays()
    {
        return super.remainDaysOrDefault(authResult);
    }

    public int getTotalCopied()
    {
        return totalCopied;
    }

    public int getTotalDownloaded()
    {
        return totalDownloaded;
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder()
            .append("down: ").append(downloaded)
            .append("\ntotal down: ").append(totalDownloaded)
            .append("\ncopy: ").append(copied)
            .append("\ntotal copy: ").append(totalCopied)
            .append("\ntotal copy: ").append(totalCopied)
            .append("\nauth result: ").append(authResult)
            .append("\nremain days: ").append(getRemainDays())
            .append("\npay type: ").append(payType)
            .append("\nis auto pay: ").append(autoPay)
            .append("\nneed user info: ").append(needUserInfo)
            .append("\nalarm level: ").append(alarmLevel)
            .append("\nrestrict day: ").append(restrictDays)
            .append("\nexpire date: ").append(expireDate)
            .append("\nlicense version: ").append(licenseVersion);

        if (updatedFiles != null && updatedFiles.length > 0) {
            for (String updated : updatedFiles) {
                s.append("\nupdated: ").append(updated);
            }
        }
        s.append("\nauth result : ").append("\n").append(super.toString());
        return s.toString();
    }

    /**
     * Returns null if the clone call throws CloneNotSupportedException. UpdateTask keeps the copy
     * and restores it when a rerun returns 2.
     */
    @TargetApi(9)
    UpdateResult copy()
    {
        UpdateResult updateResult = null;
        try {
            updateResult = (UpdateResult)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return updateResult;
    }
}
