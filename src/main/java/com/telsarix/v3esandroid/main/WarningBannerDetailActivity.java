package com.telsarix.v3esandroid.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.R;

/**
 * Lists the features named by the main screen's warning banner (WarningBannerView.findIssues); the
 * button opens the permission panel where they are granted.
 */
public class WarningBannerDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning_banner_detail);
        StringBuilder lines = new StringBuilder();
        for (int id : WarningBannerView.findIssues(this)) {
            lines.append("- ").append(getString(id)).append('\n');
        }
        ((TextView) findViewById(R.id.warning_detail_list)).setText(lines.toString().trim());
        findViewById(R.id.warning_detail_settings).setOnClickListener(v -> ActivityLauncher.startPermissionPanel(this));
    }
}
