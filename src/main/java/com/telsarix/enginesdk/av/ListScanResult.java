/*
 * Holds the outcome of a list scan: scan counters, engine-detected items, and a list of
 * MalwareAppInfo entries from which it builds JSON payloads and log data. arrangeApps reorders and
 * merges those entries and recounts detections. getMdtiJson and getMdtiJsonForScope group
 * non-excluded detectType 1 entries by category name. getReportJson groups detectType 2 entries
 * under fixed permission keys. The full JSON and the report JSON are cached on their first
 * non-empty build.
 */
package com.telsarix.enginesdk.av;

import androidx.annotation.IntRange;

import com.telsarix.enginesdk.EngineMetadata;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.MalwareAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListScanResult {

	private static final String LIST_SCAN_TAG = "ListScanResult";

	private static final String THREAT_INFO_KEY = "mobileDeviceThreatInfo";
	private static final String DEVICE_INFO_KEY = "deviceInfo";

	/**
	 * Only categories 6 and 3 appear in the report; getReportJson skips entries of any other
	 * category.
	 */
	private final static HashMap<Integer, String> PERMISSION_NAMES = new HashMap<Integer, String>() {{
		put(6, "reportSpecialPermission");
		put(3, "reportRootingPermission");
	}};

	private final String emptyString = "";
	private final String notAvailable = "n/a";

	/**
	 * Both caches are set only when a build yields a non-empty result, so an empty result is
	 * rebuilt on the next call.
	 */
	private JSONObject cachedMdtiJson = null;
	private JSONObject cachedReportJson = null;

	protected ArrayList<DetectedItem> threats = new ArrayList<>();

	/**
	 * These counters are package-private and have no setters here. Within this class, only
	 * arrangeApps writes mdtiDetectCount.
	 */
	int totalCount = 0;
	int completedCount = 0;
	int detectedCount = 0;
	protected ArrayList<MalwareAppInfo> appInfos = new ArrayList<>();
	int mdtiDetectCount = 0;
	int mdtiReportCount = 0;

	protected ListScanResult() {

	}

	/**
	 * The first app seen for a category creates a wrapper {category, data:[app]}. Later apps are
	 * appended bare to that wrapper's data array. If the first app's JSON is null, no wrapper is
	 * stored, so the next app of that category is treated as the first again.
	 */
	private void addThreatInfo(HashMap<String, JSONObject> map, String categoryName, MalwareAppInfo appInfo) throws JSONException {
		if (!map.containsKey(categoryName)) {
			JSONObject newObject = toThreatJson(appInfo, true);
			if (newObject != null) {
				map.put(categoryName, newObject);
			}
		} else {
			JSONObject existObject = map.get(categoryName);
			JSONArray datas = (JSONArray) existObject.get("data");
			JSONObject newObject = toThreatJson(appInfo, false);
			if (newObject != null) {
				datas.put(newObject);
			}
		}
	}

	private JSONObject toThreatJson(final MalwareAppInfo appInfo, boolean isSingle) {
		if (appInfo == null || appInfo.packageName == null) {
			return null;
		}

		// A category 5 entry with no permissions produces no JSON.
		if (appInfo.category == 5 &&
				(appInfo.permissionList == null ||
						appInfo.permissionList.length == 0)) {
			return null;
		}

		JSONObject object = null;
		try {
			JSONObject appObject = appInfo.toJson();
			// For a category that already has a wrapper, only the app object is needed, because
			// the caller appends it to the existing data array.
			if (!isSingle) {
				return appObject;
			}

			object = new JSONObject();
			object.put("category", MalwareAppInfo.getCategoryName(appInfo.category));

			JSONArray array = new JSONArray();
			array.put(appObject);
			object.put("data", array);
		} catch (Exception e) {
			return null;
		}
		return object;
	}

	/**
	 * Returns null unless packageName, installer and permissionList are all set. An exception from
	 * toSummaryJson also yields null.
	 */
	private JSONObject toReportJson(final MalwareAppInfo appInfo) {
		if (appInfo == null || appInfo.packageName == null || appInfo.installer == null ||
				appInfo.permissionList == null) {
			return null;
		}

		JSONObject object = null;
		try {
			object = appInfo.toSummaryJson();
		} catch (Exception e) {

		}
		return object;
	}

	public int getCompletedCount() {
		return completedCount;
	}

	public int getDetectedCount() {
		return detectedCount;
	}

	public ArrayList<DetectedItem> getThreats() {
		return threats;
	}

	public int getMdtiDetectCount() {
		return mdtiDetectCount;
	}

	/**
	 * MDTI에서 반환된 APP 결과 수(excluded 포함)
	 */
	int getMdtiCount() {
		return appInfos.size();
	}

	/**
	 * Counts excluded entries of every detectType, report entries included.
	 */
	int getExcludedCount(){
		int count = 0;
		for (MalwareAppInfo appInfo : appInfos) {
			if (appInfo.isExcluded()) {
				count++;
			}
		}
		return count;
	}

	public JSONObject getMdtiJson() {
		HashMap<String, JSONObject> map = new HashMap<>();

		if (cachedMdtiJson != null) {
			return cachedMdtiJson;
		}

		if (appInfos == null || appInfos.size() == 0) {
			return null;
		}

		for (MalwareAppInfo appInfo : appInfos) {
			if (appInfo.detectType != 1) {
				continue;
			}

			if (appInfo.isExcluded()) {
				SDKLogger.log(LIST_SCAN_TAG, appInfo.packageName + " is excluded from result");
				continue;
			}

			final String categoryName = MalwareAppInfo.getCategoryName(appInfo.category);

			// Entries whose category name equals the name of category 0 are left out of this full
			// result.
			if (FileUtils.isEqual(categoryName, MalwareAppInfo.getCategoryName(0))) {
				continue;
			}
			try {
				addThreatInfo(map, categoryName, appInfo);
			} catch (Throwable ignored) {

			}
		}
		JSONArray threats = new JSONArray();
		// Category wrappers come out in HashMap iteration order, so their order in the array is
		// unspecified.
		for (Map.Entry<String, JSONObject> item : map.entrySet()) {
			threats.put(item.getValue());
		}

		if (threats.length() != 0) {
			try {
				JSONObject mdtiJson = new JSONObject();
				mdtiJson.put(THREAT_INFO_KEY, threats);
				this.cachedMdtiJson = mdtiJson;
			} catch (Exception e) {
				this.cachedMdtiJson = null;
			}
		}
		return cachedMdtiJson;
	}

	/**
	 * Unlike getMdtiJson, nothing is cached and every call rebuilds the result. Category 0 is not
	 * skipped here; the mask alone decides which categories are kept. The result also carries a
	 * deviceInfo object whose pcid is the Android ID metadata value.
	 */
	public JSONObject getMdtiJsonForScope(@IntRange(from = 0, to = 127) int categoryMask) {
		HashMap<String, JSONObject> map = new HashMap<>();

		JSONObject threatJson = null;
		if (appInfos == null || appInfos.size() == 0) {
			return null;
		}

		for (MalwareAppInfo appInfo : appInfos) {
			if (appInfo.detectType != 1) {
				continue;
			}

			if (appInfo.isExcluded()) {
				SDKLogger.log(LIST_SCAN_TAG, appInfo.packageName + " is excluded from result");
				continue;
			}

			final String categoryName = MalwareAppInfo.getCategoryName(appInfo.category);
			if (!MalwareAppInfo.matchesNamedMask(categoryMask, categoryName)) {
				continue;
			}
			try {
				addThreatInfo(map, categoryName, appInfo);
			} catch (Throwable ignored) {

			}
		}
		JSONArray threats = new JSONArray();
		for (Map.Entry<String, JSONObject> item : map.entrySet()) {
			threats.put(item.getValue());
		}

		if (threats.length() != 0) {
			try {
				String pcId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
				threatJson = new JSONObject();
				threatJson.put(THREAT_INFO_KEY, threats);
				JSONObject deviceInfo = new JSONObject();
				deviceInfo.put("pcid", pcId);
				threatJson.put(DEVICE_INFO_KEY, deviceInfo);
			} catch (Throwable e) {
				SDKLogger.log(LIST_SCAN_TAG, ""+e.getMessage());
			}
		}
		return threatJson;
	}

	public JSONObject getReportJson() {
		HashMap<String, JSONArray> map = new HashMap<>();

		if (cachedReportJson != null) {
			return cachedReportJson;
		}

		if (appInfos == null || appInfos.size() == 0) {
			return null;
		}

		JSONObject object = new JSONObject();

		for (MalwareAppInfo appInfo : appInfos) {
			if (appInfo.detectType != 2) {
				continue;
			}
			int category = appInfo.getCategory();

			if (!PERMISSION_NAMES.containsKey(category)) {
				continue;
			}
			String name = PERMISSION_NAMES.get(category);

			// The key's array is created before the entry is converted, so a key can map to an
			// empty array when every entry's toReportJson is null.
			if (!map.containsKey(name)) {
				JSONArray newArray = new JSONArray();
				map.put(name,newArray);
			}

			JSONObject newObject = toReportJson(appInfo);
			if (newObject != null) {
				map.get(name).put(newObject);
			}
		}

		// For example, two detectType 2 entries of category 3 give
		// {"reportRootingPermission":[a,b]}.
		for (Map.Entry entry : map.entrySet()) {
			try {
				object.put((String)entry.getKey(), entry.getValue());
			} catch (JSONException e) {

			}

		}

		if (object.length() != 0) {
			cachedReportJson = object;
		}
		return cachedReportJson;
	}

	ArrayList<MalwareAppInfo> getAppInfos() {
		return appInfos;
	}

	/**
	 * MDTI에서 탐지된 권한정보 수
	 */
	int getReportCount() {
		return mdtiReportCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Rebuilds appInfos in this order: excluded and report entries, then appType 1 entries, both
	 * in their original order; then appType 2 entries merged with an installed match; then the
	 * remaining appType 0 entries sorted by package name. Example: [excluded X, report R, type1 D,
	 * type0 B, type0 A, type2 A with equal hash] becomes [X, R, D, A(merged), B], giving
	 * mdtiDetectCount 3.
	 */
	void arrangeApps() {
		// With no counted detections, the list keeps its original order.
		if (mdtiDetectCount < 1) {
			return;
		}

		ArrayList<MalwareAppInfo> arrangedList = new ArrayList<MalwareAppInfo>();
		TreeMap<String, MalwareAppInfo> installApps = new TreeMap<String, MalwareAppInfo>();
		ArrayList<MalwareAppInfo> downApps = new ArrayList<MalwareAppInfo>();
		Set<String> installAndDownPkgNames = new TreeSet<String>();

		// classifying arrays
		for (MalwareAppInfo appInfo : appInfos) {
			if (appInfo.isExcluded()) {
				SDKLogger.debug(LIST_SCAN_TAG, "excluded app: " + appInfo.packageName);
				arrangedList.add(appInfo);
			} else if (appInfo.detectType == 2) {
				SDKLogger.debug(LIST_SCAN_TAG, "add report : " + appInfo.packageName);
				arrangedList.add(appInfo);
			} else {
				if (appInfo.appType == 0) {
					// A later appType 0 entry with the same package name replaces the earlier one.
					installApps.put(appInfo.getPackageName(), appInfo);
				} else if (appInfo.appType == 2) {
					// installAndDownloadApp List에 추가
					downApps.add(appInfo);
				} else if (appInfo.appType == 1) {
					// downApp을 순서대로 arrangedList에 추가함.
					SDKLogger.debug(LIST_SCAN_TAG, "add downApp : " + appInfo.packageName);
					arrangedList.add(appInfo);
				} else {
					SDKLogger.log(LIST_SCAN_TAG, "invalid app type: " + appInfo.getPackageName() + "(" + appInfo.appType + ")");
				}
			}
		}

		// merge install and download
		for (MalwareAppInfo appInfo : downApps) {
			String pkgName = appInfo.getPackageName();
			MalwareAppInfo threatAppInfo = installApps.get(pkgName);
			if (threatAppInfo == null) {
				SDKLogger.log(LIST_SCAN_TAG, "could not find threatAppInfo installed: " + pkgName);
				continue;
			}
			// Only entries whose computeHash matches are merged. A type 2 entry without a matching
			// type 0 entry is dropped from the arranged list.
			if (appInfo.computeHash() != threatAppInfo.computeHash()) {
				SDKLogger.log(LIST_SCAN_TAG, "installed threatAppInfo is not same: " + pkgName);
				continue;
			}
			SDKLogger.log(LIST_SCAN_TAG, "merge installed and download: " + pkgName);
			// The merged entry takes its install details from the installed entry, and the
			// installed entry itself is then left out.
			appInfo.versionCode = threatAppInfo.versionCode;
			appInfo.installer = threatAppInfo.installer;
			appInfo.lastUpdateTime = threatAppInfo.lastUpdateTime;
			appInfo.firstInstallTime = threatAppInfo.firstInstallTime;

			SDKLogger.debug(LIST_SCAN_TAG, "add installAndDownApp : " + appInfo.packageName);
			arrangedList.add(appInfo);
			installAndDownPkgNames.add(pkgName);
		}

		for (String pkgName : installApps.keySet()) {
			if (installAndDownPkgNames.contains(pkgName)) {
				continue;
			}
			MalwareAppInfo threatAppInfo = installApps.get(pkgName);
			if (threatAppInfo == null) {
				SDKLogger.log(LIST_SCAN_TAG, "could not find threatAppInfo installed: " + pkgName);
				continue;
			}
			SDKLogger.debug(LIST_SCAN_TAG, "add installApp : " + threatAppInfo.packageName);
			arrangedList.add(threatAppInfo);
		}

		// changed MalwareAppInfo list into arrangedList.
		appInfos = arrangedList;
		// recalculating detect count
		// NOTE: mdtiDetectCount does not count detectType == report && excluded app.
		int count = 0;
		for (MalwareAppInfo appInfo : appInfos) {
			if (!appInfo.isExcluded() && appInfo.detectType != 2) {
				count++;
			}
		}
		mdtiDetectCount = count;
	}
}
