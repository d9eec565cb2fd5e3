/*
 * Hosts the log screens as swipeable tabs. A ViewPager backed by LogPagerAdapter gets a
 * ThreatLogFragment added first and a ScanResultFragment second, and the TabLayout is bound to
 * that pager. The toolbar title is set once from the intent's log mode and is not changed when the
 * user switches tabs.
 */
package com.telsarix.v3esandroid.antivirus.scanlog;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.telsarix.v3esandroid.AppResources;
import com.google.android.material.tabs.TabLayout;

/**
 * 탭 페이지
 */
public class LogScanActivity extends AppCompatActivity {
	public static final String EXTRA_LOG_MODE	= "logmode";

	private LogPagerAdapter pagerAdapter;

	public static final int TAB_SCAN_LOG = 0;
	public static final int TAB_THREAT_LOG = 1;

	private void updateTitle(int page) {
		Toolbar toolbar = findViewById(AppResources.ViewIds.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

			// Page 1 shows the scan result title; page 0 and any other value, such as the default
			// 3, show the log title.
			switch (page) {
				case TAB_THREAT_LOG:
					actionBar.setTitle(AppResources.StringIds.scanResultTitle);
					break;
				case TAB_SCAN_LOG:
				default:
					actionBar.setTitle(AppResources.StringIds.logTitle);
					break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the closing animation replaces the default transition.
		overridePendingTransition(AppResources.AnimIds.finishEnter, AppResources.AnimIds.finishExit);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.activityLogScan);

		ViewPager pager = findViewById(AppResources.ViewIds.viewPager);
		pagerAdapter = new LogPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new ThreatLogFragment(), getString(AppResources.StringIds.threatLogTitle));
		pagerAdapter.addFragment(new ScanResultFragment(), getString(AppResources.StringIds.scanResultTitle));
		pager.setAdapter(pagerAdapter);
		TabLayout tabLayout = findViewById(AppResources.ViewIds.tabLayout);
		tabLayout.setupWithViewPager(pager);

		int logMode = getIntent().getIntExtra(EXTRA_LOG_MODE, 3);
		updateTitle(logMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow behaves like back, and the event is still passed on to super.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
