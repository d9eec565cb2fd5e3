/*
 * Watches the public Downloads directory for files written and closed or moved in. Each usable
 * file is forwarded to MainEventReceiver as an explicit broadcast carrying its name and full path.
 * setContext must be called before events arrive; until then every event is dropped.
 */
package com.telsarix.v3esandroid.antivirus;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import androidx.annotation.Nullable;

import com.telsarix.v3esandroid.main.receiver.MainEventReceiver;

import java.io.File;

/**
 * Used to monitor the "Download" folder
 */
public class DownloadObserver extends FileObserver {
	// 폴더를 모니터링하는 플래그
	private static final int EVENT_MASK = FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE;

	public static final String ACTION_RTS_OBSERVING = "ACTION_RTS_OBSERVING";

	public static final String PARAM_PATH = "PARAM_PATH";
	public static final String PARAM_NAME = "PARAM_NAME";

	/**
	 * Resolved once when the class loads; events carry only names relative to this directory.
	 */
	private static final String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

	private Context context = null;

	private DownloadObserver(String path, int mask) {
		super(path, mask);
	}

	public static DownloadObserver create() {
		return new DownloadObserver(downloadPath, EVENT_MASK);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onEvent(int event, @Nullable String path) {
		if (path == null)
			return;

		// Any overlap with the mask passes, so a CLOSE_WRITE event that also carries other flag
		// bits is still handled.
		if ((event & EVENT_MASK) > 0) {
			String filePath = String.format("%s/%s", downloadPath, path);
			File downloadFile = new File(filePath);

			// Empty files, directories, unreadable entries and files already gone by the time the
			// event is handled are skipped.
			if (downloadFile.exists() && downloadFile.isFile() && downloadFile.canRead() && downloadFile.length() > 0 && context != null) {
				Intent intent = new Intent(context, MainEventReceiver.class);
				intent.setAction(ACTION_RTS_OBSERVING);
				intent.putExtra(PARAM_NAME, path);
				intent.putExtra(PARAM_PATH, filePath);
				context.sendBroadcast(intent);
			}
		}
	}
}
