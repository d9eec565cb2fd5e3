/*
 * Displays a remote help page in a WebView and swaps it for an error layout when loading fails or
 * no network is available. onCreate configures the WebView and keeps it hidden until
 * onPageFinished reports a real page. Failures go through showError, which records the URL that
 * the retry button reloads. The WebViewClient callbacks update currentUrl and initialUrl, and
 * onBackPressed compares them to choose between stepping back in the WebView history and leaving
 * the screen. getHelpUrl builds the start address from a fixed base plus two string-resource query
 * values.
 */
package com.telsarix.v3esandroid.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.AppResources.LayoutIds;
import com.telsarix.v3esandroid.AppResources.ViewIds;
import com.telsarix.v3esandroid.utils.NetworkUtils;

public class HelpActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Action mode reported by onActionModeStarted, kept so onPause can finish it.
     */
    private ActionMode actionMode;
    /**
     * First URL seen by shouldOverrideUrlLoading. It stays empty until a navigation is
     * intercepted, and onBackPressed treats reaching it as the start of history.
     */
    private String initialUrl = "";
    private String currentUrl = "";
    /**
     * URL passed to the last showError call. The retry button reloads it, so it has to be set
     * before the error view becomes visible.
     */
    private String failedUrl = "";
    private View errorView;
    /**
     * True while the error layout is visible. It stops onPageFinished from revealing the WebView
     * and stops back navigation inside the WebView.
     */
    private boolean errorShown = false;
    private final String baseUrl = "https://help.vendor.example/rdir/link.do";

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar)this.findViewById(ViewIds.toolbar);
        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppResources.StringIds.help_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Ends and forgets any open action mode; after the null reset, a second call does nothing.
     */
    private void clearActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_help);
        this.initToolbar();
        this.webView = this.findViewById(ViewIds.help_web_view);
        // Without the WebView there is nothing to show, so setup stops before the error view and
        // client are wired.
        if (this.webView == null) {
            return;
        } else {
            this.errorView = this.findViewById(ViewIds.help_error_layout);
            if (this.errorView != null) {
                this.errorView.findViewById(ViewIds.help_retry_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Retry acts only when a network is available; otherwise the click is
                        // ignored and the error stays on screen.
                        if (NetworkUtils.isNetworkAvailable(HelpActivity.this.getApplicationContext())) {
                            if (HelpActivity.this.errorShown) {
                                HelpActivity.this.errorShown = false;
                                HelpActivity.this.errorView.setVisibility(View.GONE);
                            }

                            // Reloads the URL stored by the last showError call, which in the
                            // offline-at-start case is getHelpUrl().
                            HelpActivity.this.webView.loadUrl(HelpActivity.this.failedUrl);
                        }

                    }
                });
            }

            // Hidden until onPageFinished sees a real page, so a failed or half-loaded page is not
            // revealed.
            this.webView.setVisibility(View.GONE);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDefaultTextEncodingName("utf-8");
            this.webView.getSettings().setSupportZoom(false);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            this.webView.setWebViewClient(new WebViewClient() {
                // Forwards main-frame failures to the legacy callback so both API levels show the error view.
                @TargetApi(23)
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame()) {
                        this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    if (!HelpActivity.this.errorShown) {
                        // A finish on about:blank counts as a failed load and shows the error for
                        // the help URL.
                        if (url.equals("about:blank")) {
                            HelpActivity.this.showError(HelpActivity.this.getHelpUrl());
                        } else {
                            view.setVisibility(View.VISIBLE);
                            View errorLayout = HelpActivity.this.findViewById(ViewIds.help_error_layout);
                            if (errorLayout != null) {
                                errorLayout.setVisibility(View.GONE);
                            }

                        }
                    }
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Every page start updates currentUrl, which onBackPressed inspects.
                    HelpActivity.this.currentUrl = url;
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (HelpActivity.this.initialUrl.length() == 0) {
                        HelpActivity.this.initialUrl = url;
                    }

                    // Returning false lets the WebView load the URL itself.
                    return false;
                }

                public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                    HelpActivity.this.showError(failingUrl);
                }
            });
            // When offline at start, nothing is loaded; the error is shown directly so that retry
            // can load getHelpUrl() later.
            if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                this.webView.loadUrl(this.getHelpUrl());
            } else {
                this.showError(this.getHelpUrl());
            }

        }
    }

    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        this.actionMode = mode;
    }

    public void onBackPressed() {
        // Any URL containing index.html closes the screen instead of going back in the WebView.
        if (this.currentUrl.contains("index.html")) {
            this.finish();
        } else {
            // Goes back inside the WebView only when the current page differs from the first one,
            // ignoring one trailing slash, and no error is shown. For example, current "x/" and
            // initial "x" compare equal, so the activity handles back.
            if (this.webView != null && !this.stripTrailingSlash(this.currentUrl).equals(this.stripTrailingSlash(this.initialUrl)) && !this.errorShown) {
                this.webView.goBack();
                return;
            }

            super.onBackPressed();
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Both branches return true, so the menu event is always consumed here.
        if (item.getItemId() == 16908332) {
            this.onBackPressed();
            return true;
        } else {
            return true;
        }
    }

    protected void onPause() {
        super.onPause();
        this.clearActionMode();
    }

    /**
     * Returns the URL without one trailing '/', or an empty string for null or empty input, so the
     * equals check in onBackPressed always has a string to compare.
     */
    private String stripTrailingSlash(String url) {
        if (url != null && url.length() != 0) {
            if (url.charAt(url.length() - 1) == '/') {
                url = url.substring(0, url.length() - 1);
            }

            return url;
        } else {
            return "";
        }
    }

    private void showError(String url) {
        // The flag is set first so that a later onPageFinished does not unhide the WebView.
        this.errorShown = true;
        this.failedUrl = url;
        if (this.webView != null) {
            this.webView.setVisibility(android.view.View.GONE);
        }

        if (this.errorView != null) {
            this.errorView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Produces "?seq=...&locale=..." from two string resources, inserting the values as the
     * resources hold them.
     */
    public String buildQueryString() {
        return String.format("?seq=%s&locale=%s",
                getString(AppResources.StringIds.help_seq), getString(AppResources.StringIds.help_locale));
    }
    public String getHelpUrl() {
        return baseUrl + buildQueryString();
    }

    public void finish() {
        super.finish();
        // Applies the close transition after finishing, so calls such as the one in onBackPressed
        // animate the same way.
        this.overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);
    }
}
