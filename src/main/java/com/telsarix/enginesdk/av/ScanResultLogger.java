/*
 * Writes human-readable list-scan and file-scan summaries to two log files through
 * SDKLogger.logToFile: AV results go to one path and MDTI results to the other. A single instance
 * is created by init and fetched with getInstance, which returns null until init has run.
 */
package com.telsarix.enginesdk.av;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.MalwareAppInfo;

public class ScanResultLogger {
	private final static String AV_TAG = "AV SCAN RESULT";
	private final static String MDTI_TAG = "MDTI SCAN RESULT";
	private static volatile ScanResultLogger instance;

	private final String avLogPath;
	private final String mdtiLogPath;

	private ScanResultLogger(@NonNull String avLogPath, @NonNull String mdtiLogPath) {
		this.avLogPath = avLogPath;
		this.mdtiLogPath = mdtiLogPath;
	}

	public static ScanResultLogger getInstance() {
		return instance;
	}

	public static void init(@NonNull String avLogPath, @NonNull String mdtiLogPath) {
		// Only the AV path is checked for emptiness.
		if (FileUtils.isEmpty(avLogPath)) {
			throw new IllegalArgumentException("logPath cannot be empty.");
		}

		// Double-checked locking on a volatile field. Once an instance exists, later init calls
		// keep the first paths and ignore the new ones.
		if (instance == null) {
			synchronized (ScanResultLogger.class) {
				if (instance == null) {
					instance = new ScanResultLogger(avLogPath, mdtiLogPath);
				}
			}
		}
	}

	/**
	 * av 엔진 리스트 검사 결과 로깅
	 */
	protected void logAvListScanResult(int result, @NonNull ListScanResult crashReport) {
		SDKLogger.logToFile(avLogPath, AV_TAG,"============== LIST SCAN RESULT ==============",true);
		SDKLogger.logToFile(avLogPath, AV_TAG,"scan result: " + result,true);
		SDKLogger.logToFile(avLogPath, AV_TAG,"total count: " + crashReport.getTotalCount(),true);
		SDKLogger.logToFile(avLogPath, AV_TAG,"completed count: " + crashReport.getCompletedCount(),true);
		SDKLogger.logToFile(avLogPath, AV_TAG,"detected count: " + crashReport.getDetectedCount(),true);
		if (crashReport.getDetectedCount() == 0) {
			SDKLogger.logToFile(avLogPath, AV_TAG,"no malware is detected.",true);
		} else {
			for (DetectedItem item : crashReport.getThreats()) {
				SDKLogger.logToFile(avLogPath, AV_TAG,"--------------------",true);
				SDKLogger.logToFile(avLogPath, AV_TAG,item.toString(),true);
			}
		}
	}

	/**
	 * mdti 리스트 검사 결과 로깅
	 */
	protected void logMdtiListScanResult(int result, @NonNull ListScanResult crashReport) {
		String tag = MDTI_TAG;
		SDKLogger.logToFile(mdtiLogPath, tag,"============== MDTI SCAN RESULT ==============",true);
		SDKLogger.logToFile(mdtiLogPath, tag,"scan result: " + result,true);
		SDKLogger.logToFile(mdtiLogPath, tag,"total count: " + crashReport.getTotalCount(),true);
		SDKLogger.logToFile(mdtiLogPath, tag,"completed count: " + crashReport.getCompletedCount(),true);
		// Computed as all app entries minus the report count. For example, 5 entries with a report
		// count of 2 log 3.
		SDKLogger.logToFile(mdtiLogPath, tag,"mdti detect count(include excluded app): " + (crashReport.getMdtiCount() - crashReport.getReportCount()),true);
		SDKLogger.logToFile(mdtiLogPath, tag,"mdti detect count: " + crashReport.getMdtiDetectCount(),true);
		SDKLogger.logToFile(mdtiLogPath, tag,"mdti detect excluded count: " + crashReport.getExcludedCount(),true);
		SDKLogger.logToFile(mdtiLogPath, tag,"mdti report count: " + crashReport.getReportCount(),true);
		if (crashReport.getMdtiCount() == 0) {
			SDKLogger.logToFile(mdtiLogPath, tag,"no threat app is detected.",true);
		} else {
			SDKLogger.logToFile(mdtiLogPath, tag,"============== MDTI DETECT ==============",true);
			// Detect and report sections are numbered separately, each starting at idx 0. Report
			// entries are identified by detectType 2.
			if ((crashReport.getMdtiCount() - crashReport.getReportCount()) > 0) {
				int idx = 0;
				for (MalwareAppInfo app : crashReport.getAppInfos()) {
					if (app.detectType == 2) {
						continue;
					}
					SDKLogger.logToFile(mdtiLogPath, tag,"idx: " + idx + ", " + app.toString(),true);
					idx++;
				}
			} else {
				SDKLogger.logToFile(mdtiLogPath, tag, "no detect.", true);
			}

			SDKLogger.logToFile(mdtiLogPath, tag, "============== MDTI REPORT ==============",true);
			if (crashReport.getReportCount() > 0) {
				int idx = 0;
				for (MalwareAppInfo app : crashReport.getAppInfos()) {
					if (app.detectType != 2) {
						continue;
					}
					SDKLogger.logToFile(mdtiLogPath, tag,"idx: " + idx + ", " + app.toString(),true);
					idx++;
				}
			} else {
				SDKLogger.logToFile(mdtiLogPath, tag, "no report.", true);
			}
		}
	}

	/**
	 * av 엔진 파일 검사 결과 로깅
	 * @param detectedItem 검출된 악성코드 정보
	 */
	public void logFileScanResult(int result, @NonNull ScanTarget target, @Nullable DetectedItem detectedItem) {
		SDKLogger.logToFile(avLogPath, AV_TAG,"============== FILE SCAN RESULT ==============",true);
		SDKLogger.logToFile(avLogPath, AV_TAG,"scan result: " + result,true);
		// Without a detected item, only the target path and a no-malware line follow the result.
		// With one, the item's own text is logged instead of the path.
		if (detectedItem == null) {
			SDKLogger.logToFile(avLogPath, AV_TAG,"scan file path: " + target.getPath(),true);
			SDKLogger.logToFile(avLogPath, AV_TAG,"no malware is detected.",true);
			return;
		}

		SDKLogger.logToFile(avLogPath, AV_TAG,detectedItem.toString(),true);
	}
}
