/*
 * Shows stored log entries in a single list screen. onCreate reads the log mode from the intent,
 * sets the toolbar title, attaches a LogAdapter over the logs list and then fills that list from
 * CardDatabase. The adapter holds the same list instance, so loadLogs refills it in place and
 * notifies the adapter instead of replacing it.
 */
package com.telsarix.v3esandroid.antivirus.scanlog;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.database.CardDatabase;

import app.entity.BaseLogEntity;
import app.entity.ScanLogEntity;

import java.util.ArrayList;
import java.util.List;

public class LogActivity extends AppCompatActivity {
	/** 인텐트 키 - 로그 유형 */
	public final static String EXTRA_LOG_MODE	= "logmode";

	private LogAdapter logAdapter = null;
	/**
	 * Shared by reference with logAdapter; never reassigned, only cleared and refilled.
	 */
	private ArrayList<BaseLogEntity> logs = new ArrayList<>();

	private void updateTitle(int mode) {
		Toolbar toolbar = findViewById(AppResources.ViewIds.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

			// Mode 1 gets the scan result title; every other mode, including the default 3, gets
			// the log title.
			switch (mode) {
				case 1:
					actionBar.setTitle(AppResources.StringIds.scanResultTitle);
					break;
				default:
					actionBar.setTitle(AppResources.StringIds.logTitle);
					break;
			}
		}
	}

	private void loadLogs(int mode) {
		CardDatabase database = new CardDatabase();
		List<ScanLogEntity> list = null;
		logs.clear();

		// Only mode 0 loads rows; any other mode leaves list null, so the empty layout is shown
		// and the total label keeps its layout text.
		switch (mode) {
			case 0:
				list = database.getScanLogs();
				TextView totalLabel = findViewById(AppResources.ViewIds.totalLabel);
				totalLabel.setText(String.format(getString(AppResources.StringIds.totalFormat), getString(AppResources.StringIds.threatLogTitle)));
				break;
		}

		LinearLayout emptyLayout = findViewById(AppResources.ViewIds.emptyLayout);
		if (list != null && list.size() > 0) {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
			logs.addAll(list);
		} else {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
		// logAdapter must already exist here, which is why onCreate creates it before calling
		// loadLogs.
		logAdapter.notifyDataSetChanged();

		ListView list1 = findViewById(AppResources.ViewIds.logList);
		if (list1 != null)
			list1.setSelection(0);
	}

	@Override
	public void finish() {
		super.finish();

		// Runs after super.finish so the closing animation replaces the default transition.
		overridePendingTransition(AppResources.AnimIds.finishEnter, AppResources.AnimIds.finishExit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.activityLog);

		int logMode = getIntent().getIntExtra(EXTRA_LOG_MODE, 3);
		updateTitle(logMode);

		logAdapter = new LogAdapter(getApplicationContext(), logs);
		ListView list = findViewById(AppResources.ViewIds.logList);
		if (list != null)
			list.setAdapter(logAdapter);

		loadLogs(logMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
