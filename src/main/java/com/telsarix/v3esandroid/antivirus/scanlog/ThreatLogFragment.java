/*
 * Shows stored threat detections as a log tab. onCreateView inflates the shared log layout, binds
 * a LogAdapter to the threats list and loads CardDatabase's scan logs into it. loadThreats reads
 * rootView and adapter, so it works only after onCreateView has run.
 */
package com.telsarix.v3esandroid.antivirus.scanlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.database.CardDatabase;

import app.entity.ScanLogEntity;

import java.util.ArrayList;
import java.util.List;

/** 위협 로그 탭 */
public class ThreatLogFragment extends Fragment {
	private LogAdapter adapter = null;
	/**
	 * The same list instance the adapter reads; cleared and refilled on each load, never replaced.
	 */
	private List<ScanLogEntity> threats = new ArrayList<ScanLogEntity>();
	private View rootView;

	public void loadThreats() {
		CardDatabase database = new CardDatabase();
		List<ScanLogEntity> list = null;
		threats.clear();

		list = database.getScanLogs();

		TextView totalLabel = rootView.findViewById(AppResources.ViewIds.totalLabel);
		// The total label is filled from a format string with the threat log title as its one
		// argument.
		totalLabel.setText(String.format(getString(AppResources.StringIds.totalFormat), getString(AppResources.StringIds.threatLogTitle)));

		LinearLayout emptyLayout = rootView.findViewById(AppResources.ViewIds.emptyLayout);
		// When the database returns null or nothing, the empty layout is shown instead of rows.
		if (list != null && list.size() > 0) {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
			threats.addAll(list);
		} else {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
		adapter.notifyDataSetChanged();

		ListView list1 = rootView.findViewById(AppResources.ViewIds.logList);
		if (list1 != null)
			list1.setSelection(0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(AppResources.LayoutIds.fragmentLog, container, false);

		adapter = new LogAdapter(requireActivity().getApplicationContext(), threats);
		ListView list = rootView.findViewById(AppResources.ViewIds.logList);
		if (list != null)
			list.setAdapter(adapter);

		loadThreats();

		return rootView;
	}
}
