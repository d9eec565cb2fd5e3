package com.telsarix.v3esandroid.webfiltering.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telsarix.v3esandroid.R;

/**
 * The block page shown in the app when a blocked site was opened in an app that cannot show the
 * server's block page itself (BlockedSiteRedirector). Extras: "url" and "category".
 */
public class BlockPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_page);
        String url = getIntent().getStringExtra("url");
        String category = getIntent().getStringExtra("category");
        ((TextView) findViewById(R.id.blockPageUrl)).setText(url);
        ((TextView) findViewById(R.id.blockPageCategory)).setText(getString(R.string.block_page_category, category));
        findViewById(R.id.blockPageClose).setOnClickListener((View v) -> finish());
    }
}
