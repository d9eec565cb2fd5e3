/*
 * Callbacks for a long-running engine task: a start notice, progress with transfer sizes, result
 * confirmation, then data, completion or cancellation.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.ResultCallback;

public interface UpdateListener extends ResultCallback {
	void prepare();

	void onProgress(int percentage, int stage, int downloadCurSize, int downloadMaxSize, int copyCurSize, int copyMaxSize);

	int confirm(int result);

	void onComplete(int result);

	void onData(int result, Object data);

	void onCancel(int result);
}
