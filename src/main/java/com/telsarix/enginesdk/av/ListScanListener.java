package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.ResultCallback;

/**
 * Receives a list scan's result as a ListScanResult, plus a separate finish notice.
 */
public interface ListScanListener extends ResultCallback {
	void onScanFinished();
	void onScanResult(ListScanResult result);
}
