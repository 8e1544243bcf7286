/*
 * Shows one web page in a WebView under a toolbar, using the title and url extras that
 * createIntent puts in the Intent. onCreate reads those extras, enables JavaScript and loads the
 * url, and a swipe refresh loads that same url again. The inner WebClient hides the progress bar
 * and the refresh spinner when a page finishes, keeps http links inside the WebView and sends
 * other schemes to DeepLinkActivity. onDestroy points the WebView at about:blank and destroys it.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

public class WebviewActivity extends BaseStackActivity {

    private final String TAG = WebviewActivity.class.getSimpleName();

    private Toolbar toolbar;
    private String title;

    private WebView browser;
    private WebSettings webSettings;

    private ProgressBar progressBar;
    private LinearLayout parentLayout;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set once in onCreate; a swipe refresh reloads this starting url, not whatever page the user
     * has navigated to.
     */
    private String url;

    private com.facebook.f_2 adManager;


    /**
     * The keys bar.title and bar.url must match the ones onCreate reads; a null url makes the
     * activity finish right away.
     */
    public static Intent createIntent(Context context, String bar_title, String url) {

        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("bar.title", bar_title);
        intent.putExtra("bar.url", url);
        return intent;
    }

    /**
     * Removes every view from the window's decor view before finishing, which detaches the WebView
     * from the window while the activity closes.
     */
    @Override
    public void finish() {

        ((ViewGroup) getWindow().getDecorView()).removeAllViews();

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_activity);

        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);

        this.browser = (WebView)findViewById(R.id.adsWebview);
        this.progressBar = (ProgressBar)findViewById(R.id.progressBar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = getIntent().getStringExtra("bar.title");

        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        url = getIntent().getStringExtra("bar.url");
        // return keeps the rest of onCreate, including loadUrl, from running without a url.
        if (url == null) {
            finish();
            return;
        }

        Application.getInstance().applyTransparentWindow(this);

        adManager = com.facebook.f_2.a_2.a();

        // set up browser
        this.webSettings = this.browser.getSettings();
        this.webSettings.setJavaScriptEnabled(true);
        this.browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Installed before loadUrl, so the very first navigation already goes through WebClient's
        // rules.
        this.browser.setWebViewClient(new WebClient());
        this.browser.loadUrl(url);

        // setLayerType exists from API 11 on, so the software layer is applied only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (browser != null) {
                    browser.loadUrl(url);
                }
            }
        });
        // Starts with no spinner; onPageFinished clears it again after each refresh.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * super.onDestroy runs first; both views then go through AppUtils.recycleView, and the WebView
     * is blanked, emptied and destroyed before a garbage collection is requested.
     */
    @Override
    /**
     * Clean up the web view
     */
    public void onDestroy() {
        super.onDestroy();

        AppUtils.recycleView(browser);
        AppUtils.recycleView(progressBar);

        if (browser != null) {
            browser.loadUrl("about:blank");
            browser.removeAllViews();
            browser.destroy();
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity's own pause and resumed before super.onResume.
        browser.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        browser.onResume();
        super.onResume();
    }


    // webview helper
    private class WebClient extends WebViewClient {

        /**
         * Empty body, so nothing happens when a page starts; in this class the progress bar is
         * only ever hidden, never shown again.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            super.onReceivedError(view, request, error);
            // A toast appears only when the error has a description; the progress bar is hidden
            // either way.
            if (error.getDescription() != null) {
                Toast.makeText(WebviewActivity.this, error.getDescription(), Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Any url starting with http (http and https alike) returns false, so the WebView loads it
         * itself. Every other url is passed to DeepLinkActivity, and returning true keeps the
         * WebView from loading it. If building or starting that intent throws, true is still
         * returned and the link is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.debug(TAG, "shouldOverrideUrlLoading - " + url);

            try {
                Uri.parse(url);
                if (url.startsWith("http")) {
                    return false;
                } else {

                    Intent intent = DeepLinkActivity.createUriIntent(WebviewActivity.this, url);
                    startActivity(intent);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        }
    }
}
