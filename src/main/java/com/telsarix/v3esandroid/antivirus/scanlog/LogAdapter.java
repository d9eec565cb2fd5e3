/*
 * Adapts a list of log entities to ScanLogView rows, holding the caller's list by reference so the
 * owner's changes appear after notifyDataSetChanged.
 */
package com.telsarix.v3esandroid.antivirus.scanlog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telsarix.v3esandroid.main.AppLogger;

import app.entity.BaseLogEntity;

import java.util.List;

public class LogAdapter extends BaseAdapter {
	private Context context = null;
	private List<?> logs = null;

	public LogAdapter(Context context, List<?> logs) {
		this.context = context;
		this.logs = logs;
	}

	@Override
	public int getCount() {
		return logs != null ? logs.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Positions at or past the end yield null instead of throwing; each entry is cast to
		// BaseLogEntity.
		return (logs != null && logs.size() > i) ? (BaseLogEntity) logs.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		BaseLogEntity logEntity = (BaseLogEntity)getItem(position);

		if (logEntity != null) {
			try {
				// A recycled view is reused as is; a failure while binding is logged and the view
				// is returned without the new entry.
				if (view == null)
					view = new ScanLogView(context);
				((ScanLogView)view).setLog(logEntity);
			} catch (Exception e) {
				AppLogger.log("LogAdapter getView : " + e.fillInStackTrace().toString());
			}
		}
		return view;
	}
}
