/*
 * Static helpers that turn scan, detection, update and file-state results into EventLogEntity or
 * ScanLogEntity rows. Each call writes through a fresh CardDatabase, and no state is kept between
 * calls. buildThreatLog only builds a row, so detections can be gathered and written together with
 * saveLogs, while saveDetection builds and writes one at once.
 */
package com.telsarix.v3esandroid.antivirus.scanlog;

import com.telsarix.v3esandroid.database.CardDatabase;

import app.entity.EventLogEntity;
import app.entity.ScanLogEntity;

import java.util.List;

/**
 * 로그를 저장한다.
 *
 */
public class LogWriter {
	/** 스캔 결과 저장하기 */
	public static void saveScanResult(int result, int type, int scanCount, int infectedCount, int weakCount, String engineVersion) {
		CardDatabase database = new CardDatabase();

		EventLogEntity eventLog = new EventLogEntity();
		eventLog.setResultCode(result);
		eventLog.setEventType(type);
		eventLog.setScannedCount(scanCount);
		eventLog.setInfectedCount(infectedCount);
		eventLog.setWeakCount(weakCount);
		// Removed and cured counts start at zero here; the engine version is stored for every type
		// except 2.
		eventLog.setRemovedCount(0);
		eventLog.setCuredCount(0);

		if (type != 2) {
			eventLog.setEngineVersion(engineVersion);
		}

		database.addEventLog(eventLog);
	}

	/**
	 * 악성코드 탐지 결과 저장하기
	 * @param path 파일 경로
	 * @param engineVersion 엔진 버전
	 */
	public static void saveDetection(int category, String detection, int type, String path, String engineVersion, String packageName) {
		CardDatabase database = new CardDatabase();
		database.addScanLog(buildThreatLog(category, detection, type, path, engineVersion, packageName));
	}

	/**
	 * 로그를 일괄 추가한다.
	 * @param logs 일괄 추가할 로그 리스트
	 */
	public static void saveLogs(List<ScanLogEntity> logs) {
		new CardDatabase().addScanLogs(logs);
	}

	/**
	 * 이벤트 로그 저장하기
	 */
	public static void saveEvent(int type) {
		ScanLogEntity scanLog = new ScanLogEntity();
		// Event rows reuse the scan log table with status 13 and only a scan type, leaving name,
		// file and version unset.
		scanLog.setMalStatus(13);
		scanLog.setScanType(type);

		CardDatabase database = new CardDatabase();
		database.addScanLog(scanLog);
	}

	/** 앱 스캔 결과 저장하기 */
	public static void saveSingleScan(int result, int type, String packageName, int resultCode) {
		CardDatabase database = new CardDatabase();

		EventLogEntity eventLog = new EventLogEntity();
		eventLog.setResultCode(result);
		eventLog.setEventType(type);
		eventLog.setPackageName(packageName);
		// A single-app scan always counts one item, and the passed resultCode is stored in the
		// infected count field.
		eventLog.setScannedCount(1);
		eventLog.setInfectedCount(resultCode);
		eventLog.setRemovedCount(0);
		eventLog.setCuredCount(0);

		database.addEventLog(eventLog);
	}

	/** Engine 업데이트 결과 저장하기 */
	public static void saveEngineUpdate(int result, int type, String engineVersion, int old) {
		CardDatabase database = new CardDatabase();

		EventLogEntity eventLog = new EventLogEntity();
		eventLog.setResultCode(result);
		eventLog.setEventType(type);
		eventLog.setEngineVersion(engineVersion);
		// The value passed as old is kept in the sub-status field.
		eventLog.setSubStatus(old);

		database.addEventLog(eventLog);
	}

	/** 로그 개수 구하기 */
	public static long countLogs(int log_type) {
		CardDatabase database = new CardDatabase();
		return database.getLogCount(log_type);
	}

	public static ScanLogEntity buildThreatLog(int category, String detection, int type, String path, String engineVersion, String packageName) {
		ScanLogEntity scanLog = new ScanLogEntity();
		scanLog.setMalStatus(category);
		scanLog.setMalName(detection);
		scanLog.setScanType(type);
		scanLog.setMalFile(path);
		scanLog.setEngineVersion(engineVersion);
		scanLog.setPackageName(packageName);
		// Level is fixed at 0, and the row is only returned, not saved.
		scanLog.setMalLevel(0);

		return scanLog;
	}

	/**
	 * 파일의 상태를 변경한다.
	 * @param state 변경할 상태값
	 */
	public static void saveFileState(int state, String files) {
		// The argument order flips here: the database call takes files first, then state.
		new CardDatabase().updateFileState(files, state);
	}

	/**
	 * 삭제된 파일 개수를 저장한다.
	 * @param count 삭제된 파일개수
	 */
	public static void saveRemovedCount(int count, int state) {
		new CardDatabase().updateRemovedCount(count, state);
	}

	/**
	 * 감염 개수를 저장한다.
	 */
	public static void saveInfected(int infected, int scanid) {
		new CardDatabase().updateInfectedCount(infected, scanid);
	}

	/**
	 * 삭제 결과를 저장한다.
	 */
	public static void saveRemoved(int removed, int scanid, String file) {
		new CardDatabase().updateRemoved(removed, scanid, file);
	}
}
