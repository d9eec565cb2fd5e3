package com.telsarix.enginesdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Static reporting client. Reports are refused until initialize has succeeded, and once
 * errorReportEnabled turns false nothing here turns it back on.
 */
public class AHLOHAClient {
    private static boolean errorReportEnabled = true;
    private static String key = null;
    private static final String TAG = "AHLOHAClient";
    private static boolean sInitialized = false;

    private static native int bp(String key);

    private static native int bq();

    private static native int br(Object report);

    /**
     * Native teardown runs only after a successful initialize, but the flag is cleared in every
     * case.
     */
    static synchronized void release() {
        if (sInitialized) {
            bq();
        }
        sInitialized = false;
    }

    /**
     * Returns -18 when an asynchronous SignatureRequest exists, which also disables all error
     * reporting for the process. Returns -16 when already initialized, else the native result;
     * only 0 marks the client initialized.
     */
    static synchronized int initialize(@NonNull String newKey) {
        SignatureRequest instance = SignatureRequest.instance;
        if (instance != null && !instance.isSynchronous()) {
            errorReportEnabled = false;
            SDKLogger.log(TAG, "Error Report disabled");
            return -18;
        } else if (sInitialized) {
            SDKLogger.log(TAG, "AHLOHA already initialized");
            return -16;
        } else {
            int result = bp(newKey);
            if (result == 0) {
                SDKLogger.log(TAG, "AHLOHA initialize success");
                sInitialized = true;
            }
            // The key is kept even when the native call fails, but the report methods still refuse
            // because sInitialized stays false.
            key = newKey;
            return result;
        }
    }

    static int send(ErrorReport errorReport) {
        return sendReport(errorReport, null);
    }

    /**
     * Unlike the report methods, this throws rather than returning -1 when uninitialized. It
     * ignores errorReportEnabled and skips the sub-code filter in sendReport.
     */
    public static int sendStatistics(ErrorReport errorReport, @Nullable ResultCallback resultCallback) throws IllegalStateException {
        if (!sInitialized) {
            throw new IllegalStateException("AHLOHAClient not initialized");
        }
        if (errorReport.serial == null || errorReport.serial.length() == 0) {
            // With AUTH_EXTRA the serial is the key without hyphens, e.g. "AB-CD" becomes "ABCD".
            if (EngineUpdater.getLicenseFlags(key) == EngineUpdater.AuthType.AUTH_EXTRA) {
                errorReport.serial = key.replaceAll("-", "");
            } else {
                errorReport.serial = key;
            }
        }
        int result = new RequestRunner().runAsync(null, new ReportCallbackAdapter(errorReport, resultCallback), null);
        // runAsync returns 1 once the worker starts; that is reported as 0, and other codes pass
        // through.
        return result == 1 ? 0 : result;
    }

    /**
     * Creates dirPath/id[_first][_second], where empty suffixes are left out; e.g. id 7, "a", null
     * gives "7_a". Returns false if the file already exists or on any error.
     */
    static boolean createStateFile(String dirPath, int id, @Nullable String firstSuffix, @Nullable String secondSuffix) {
        boolean created = false;
        try {
            File file = new File(dirPath);
            if (file.exists() || file.mkdirs()) {
                String statePath = dirPath + File.separator + String.valueOf(id)
                        + (FileUtils.isEmpty(firstSuffix) ? "" : "_" + firstSuffix)
                        + (FileUtils.isEmpty(secondSuffix) ? "" : "_" + secondSuffix);
                SDKLogger.log(TAG, "ahloha statistics statePath: " + statePath);
                created = new File(statePath).createNewFile();
            }
            return created;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Matches the exact name built as in createStateFile by scanning the directory listing. A
     * missing or unreadable directory yields false.
     */
    static boolean hasStateFile(String dirPath, int id, @Nullable String firstSuffix, @Nullable String secondSuffix) {
        try {
            File file = new File(dirPath);
            if (file.exists()) {
                String fileName = String.valueOf(id)
                        + (FileUtils.isEmpty(firstSuffix) ? "" : "_" + firstSuffix)
                        + (FileUtils.isEmpty(secondSuffix) ? "" : "_" + secondSuffix);
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File child : listFiles) {
                        if (child.getName().equals(fileName)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    static int reportError(int moduleId, int funcId, int subCode) {
        return sendErrorReport(moduleId, funcId, subCode, null, null);
    }

    static int reportErrorMessage(int moduleId, int funcId, int subCode, String extraInfo) {
        return sendErrorReport(moduleId, funcId, subCode, extraInfo, null);
    }

    public static int reportErrorFull(int moduleId, int funcId, int subCode, String extraInfo, @Nullable ResultCallback resultCallback) {
        return sendErrorReport(moduleId, funcId, subCode, extraInfo, resultCallback);
    }

    public static int reportErrorCallback(int moduleId, int funcId, int subCode, @Nullable ResultCallback resultCallback) {
        return sendErrorReport(moduleId, funcId, subCode, null, resultCallback);
    }

    /**
     * The disabled check comes first, so -18 wins over the uninitialized case. The uninitialized
     * exception is caught below and becomes -1.
     */
    static int sendErrorReport(int moduleId, int funcId, int subCode, String extraInfo, @Nullable ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.log(TAG, "Error Log report disabled.");
            return -18;
        }
        try {
            if (!sInitialized) {
                throw new IllegalStateException("AHLOHAClient not initialized");
            }
            ErrorReport.FaultReportBuilder faultReportBuilder = new ErrorReport.FaultReportBuilder();
            faultReportBuilder.setFaultType(ErrorReport.ReportFlags.FLAG_LOW);
            faultReportBuilder.setModuleId(moduleId);
            faultReportBuilder.setFuncId(funcId);
            faultReportBuilder.setSubCode(subCode);
            // The message field always carries the init key.
            faultReportBuilder.setMessage(key);
            if (extraInfo != null) {
                faultReportBuilder.setExtraInfo(extraInfo);
            }
            return sendReport(faultReportBuilder.build(), resultCallback);
        } catch (Throwable e) {
            SDKLogger.log(TAG, "fail to send error report for error" + e.toString());
            return -1;
        }
    }

    /**
     * Sends FLAG_HIGH with no extra info, so none of the FLAG_LOW or FLAG_MID sub-codes are
     * filtered.
     */
    public static int reportEventCallback(int moduleId, int funcId, int subCode, @Nullable ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.log(TAG, "Error Log report disabled.");
            return -18;
        }
        try {
            if (!sInitialized) {
                throw new IllegalStateException("AHLOHAClient not initialized");
            }
            ErrorReport.FaultReportBuilder faultReportBuilder = new ErrorReport.FaultReportBuilder();
            faultReportBuilder.setFaultType(ErrorReport.ReportFlags.FLAG_HIGH);
            faultReportBuilder.setModuleId(moduleId);
            faultReportBuilder.setFuncId(funcId);
            faultReportBuilder.setSubCode(subCode);
            faultReportBuilder.setMessage(key);
            return sendReport(faultReportBuilder.build(), resultCallback);
        } catch (Throwable e) {
            SDKLogger.log(TAG, "fail to send error report for error" + e.toString());
            return -1;
        }
    }

    static int reportException(int moduleId, int funcId, Throwable throwable) {
        return sendExceptionReport(moduleId, funcId, throwable, null, null);
    }

    static int reportExceptionMessage(int moduleId, int funcId, Throwable throwable, String extraInfo) {
        return sendExceptionReport(moduleId, funcId, throwable, extraInfo, null);
    }

    public static int reportExceptionCallback(int moduleId, int funcId, Throwable throwable, @Nullable ResultCallback resultCallback) {
        return sendExceptionReport(moduleId, funcId, throwable, null, resultCallback);
    }

    public static int sendExceptionReport(int moduleId, int funcId, Throwable throwable, String extraInfo, @Nullable ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.log(TAG, "Error Log report disabled.");
            return -18;
        }
        try {
            if (!sInitialized) {
                throw new IllegalStateException("AHLOHAClient not initialized");
            }
            ErrorReport.FaultReportBuilder faultReportBuilder = new ErrorReport.FaultReportBuilder();
            // The sub-code comes from the throwable, not from the caller.
            int codeOfThrowable = ExceptionMapper.codeOfThrowable(throwable);
            faultReportBuilder.setFaultType(ErrorReport.ReportFlags.FLAG_MID);
            faultReportBuilder.setModuleId(moduleId);
            faultReportBuilder.setFuncId(funcId);
            faultReportBuilder.setSubCode(codeOfThrowable);
            faultReportBuilder.setMessage(key);
            if (extraInfo != null) {
                faultReportBuilder.setExtraInfo(extraInfo);
            }
            return sendReport(faultReportBuilder.build(), resultCallback);
        } catch (Throwable e) {
            SDKLogger.log(TAG, "fail to send error report for exception" + e.toString());
            return -1;
        }
    }

    static int reportEvent(int moduleId, int funcId, int subCode) {
        return reportEventCallback(moduleId, funcId, subCode, null);
    }

    static int reportCrash(int moduleId, int funcId, int subCode, String extraInfo) {
        return reportCrashWithCallback(moduleId, funcId, subCode, extraInfo, null);
    }

    /**
     * Extra info is set even when null, unlike the error and exception variants.
     */
    public static int reportCrashWithCallback(int moduleId, int funcId, int subCode, String extraInfo, @Nullable ResultCallback resultCallback) {
        if (!errorReportEnabled) {
            SDKLogger.log(TAG, "Error Log report disabled.");
            return -18;
        }
        try {
            if (!sInitialized) {
                throw new IllegalStateException("AHLOHAClient not initialized");
            }
            ErrorReport.FaultReportBuilder faultReportBuilder = new ErrorReport.FaultReportBuilder();
            faultReportBuilder.setFaultType(ErrorReport.ReportFlags.FLAG_NONE);
            faultReportBuilder.setModuleId(moduleId);
            faultReportBuilder.setFuncId(funcId);
            faultReportBuilder.setSubCode(subCode);
            faultReportBuilder.setMessage(key);
            faultReportBuilder.setExtraInfo(extraInfo);
            return sendReport(faultReportBuilder.build(), resultCallback);
        } catch (Throwable e) {
            SDKLogger.log(TAG, "fail to send error report for crash" + e.toString());
            return -1;
        }
    }

    /**
     * Dropped reports return 0 without starting a worker and never invoke the callback. Otherwise
     * this returns runAsync's raw code, 1 when started.
     */
    private static int sendReport(ErrorReport errorReport, @Nullable ResultCallback resultCallback) {
        if (errorReport.getFaultType() == ErrorReport.ReportFlags.FLAG_LOW) {
            int subCode = errorReport.getSubCode();
            // These FLAG_LOW sub-codes are never sent.
            if (subCode == -3 || subCode == 2 || subCode == 1 || subCode == -4 || subCode == -100 || subCode == -102 || subCode == -1031 || subCode == -1001 || subCode == 3) {
                SDKLogger.log(TAG, "Error ID (" + subCode + ") is ignored");
                return 0;
            }
        } else if (errorReport.getFaultType() == ErrorReport.ReportFlags.FLAG_MID) {
            int subCode2 = errorReport.getSubCode();
            if (subCode2 == 1) {
                SDKLogger.log(TAG, "Error ID (" + subCode2 + ") is ignored");
                return 0;
            }
        }
        return new RequestRunner().runAsync(null, new ReportCallbackAdapter(errorReport, resultCallback), null);
    }

    /**
     * compute runs on the worker thread and onComplete runs on the main thread. Without a
     * listener, only non-zero results are logged.
     */
    static class ReportCallbackAdapter implements RequestRunner.Callback {
        ErrorReport request;
        ResultCallback listener;

        ReportCallbackAdapter(ErrorReport errorReport, @Nullable ResultCallback resultCallback) {
            this.request = errorReport;
            this.listener = resultCallback;
        }

        @Override // com.telsarix.enginesdk.RequestRunner.Callback
        public void onComplete(int result) {
            ResultCallback listener = this.listener;
            if (listener != null) {
                listener.onResult(result);
            } else if (result != 0) {
                SDKLogger.log(AHLOHAClient.TAG, "Fail to send error report. ret = " + result);
            }
            // Drops the report once delivered; the adapter is single-use.
            this.request = null;
        }

        @Override // com.telsarix.enginesdk.RequestRunner.Callback
        public int compute() {
            return AHLOHAClient.br(this.request);
        }
    }
}
