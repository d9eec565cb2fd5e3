/*
 * Starts from an existing list scan result and drops detections that a whitelist map marks as
 * allowed. App detections are looked up by package name and threat items by item name. applyFilter
 * filters app detections only when the manager reports scanning enabled, and threat items only
 * when prevention is on. It then recomputes mdtiDetectCount or detectedCount from what remains.
 * Entries that fail the eligibility or category test are always kept.
 */
package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.MmsvManager;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.MalwareAppInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * 검색결과에 Whitelist 필터를 적용한다.
 */
public class WhitelistFilter extends ListScanResult {
	private static final String TAG = "p";
	
	/**
	 * Throws, so every filter starts from the counts and lists of an existing result.
	 */
	public WhitelistFilter() {  
		throw new IllegalStateException("Unable to create instance from default constructor");
	}
	public WhitelistFilter(ListScanResult src) {
		this.totalCount   = src.getTotalCount();
		this.completedCount   = src.getCompletedCount();
		this.detectedCount    = src.getDetectedCount();
		this.threats          = src.getThreats();
		this.mdtiDetectCount = src.getMdtiDetectCount();
		this.mdtiReportCount = src.getReportCount();
		this.appInfos         = src.appInfos;
	}
	private boolean isEligible(MalwareAppInfo info) {
		// For example, category 4 is eligible at any severity, category 2 at severity 0 is not,
		// and category 5 at severity 3 is not.
		return (info.category == 4 || info.category == 10) || ((info.severity == 1 || info.severity == 0) && (info.category != 2));
	}
	private boolean isWhitelisted(DetectedItem item, Map<String, Integer> whitelist) {
        Integer listApp = whitelist.get(item.getName());

        return FileUtils.isEqual(listApp, 0) || FileUtils.isEqual(listApp, 2);
	}
	private boolean isAllowedPackage(MalwareAppInfo info, Map<String, Integer> whitelist) {

		Integer listApp = whitelist.get(info.packageName);
		// A category 4 app is removed when its code is 0 or 2; any other eligible app is removed
		// only when its code is 0.
		if (info.category == 4)
			return FileUtils.isEqual(listApp, 0) || FileUtils.isEqual(listApp, 2);
		else
			return FileUtils.isEqual(listApp, 0);
	}

	private void filterPackages(Map<String,Integer> whitelist) {
		if(appInfos == null || appInfos.size() < 1) return;
		ArrayList<MalwareAppInfo> listFinal = new ArrayList<>();
		for(int i = 0; i < appInfos.size(); i++) {
			MalwareAppInfo info = appInfos.get(i);
			if(!isEligible(info)) {
				listFinal.add(info);
				continue;
			}
			/* 화이트리스트에 있는 목록 */
			if(isAllowedPackage(info, whitelist)) {
				SDKLogger.debug(TAG,"Subtract package with name : " + info.packageName);
				continue;
			}
			listFinal.add(info);
		}
		int count = 0;
		for (MalwareAppInfo a: listFinal) {
			// Excluded entries and those with detectType 2 stay in the list but are not counted,
			// so mdtiDetectCount can be smaller than the list size.
			if(!a.isExcluded() && a.detectType != 2)
				++count;
		}
		mdtiDetectCount = count;
		appInfos = listFinal;
	}
	private void filterItems(Map<String, Integer> whitelist, String selfCate) {
		if(threats == null || threats.size() < 1) return;
		ArrayList<DetectedItem> listFinal = new ArrayList<>();

		for(int i = 0; i < threats.size(); i++) {
			DetectedItem item = threats.get(i);
			if(!item.matchesCategory(selfCate)) {
				listFinal.add(item);
				continue;
			}
			if(isWhitelisted(item, whitelist)) {
				SDKLogger.debug(TAG,"Subtract package with name : " + item.getName());
				continue;
			}
			listFinal.add(item);
		}
		// Counts every remaining item, including those kept because their category did not match.
		detectedCount = listFinal.size();
		threats = listFinal;
	}
	public void applyFilter(Map<String, Integer> whitelist) {
		// A null or empty whitelist, or a missing manager instance, leaves the result unchanged.
		if(whitelist == null || whitelist.size() < 1) return;

		MmsvManager manager = MmsvManager.getInstance();
		if(manager == null) return;

		if (manager.isScanEnabled()) {
			this.filterPackages(whitelist);
		}
		if (manager.isPreventionOn()) {
			// Items are matched against the manager's tag, or against "Prevention" when the
			// manager has none.
			String selfStr = manager.getAggressiveWhiteTag() != null ? manager.getAggressiveWhiteTag() : "Prevention";
			this.filterItems(whitelist, selfStr);
		}
	}
}
