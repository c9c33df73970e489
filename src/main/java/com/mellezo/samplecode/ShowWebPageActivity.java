package com.mellezo.samplecode;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

/**
 * Shows the page whose URL arrives in the WEB_PAGE_URL intent extra.
 */
public class ShowWebPageActivity extends ThrillpicActivity {
    public static String ShowWebPageActivityURLTypeName = "WEB_PAGE_URL";
    protected String urlAsString;
    protected WebView webView;

    @Override
    public void backPressed(View view) {
        // Close when at the start page, otherwise go back in the web view
        Log.d("WEBVIEW", "Back pressed");
        webView = (WebView) findViewById(R.id.webView);
        // Back closes the activity on the start URL, compared without regard to case, or when the
        // WebView has no history to step back in (nothing loaded yet, or a redirected start page).
        // Otherwise it steps back in the WebView history.
        if (!webView.canGoBack() || webView.getUrl().equalsIgnoreCase(urlAsString)) {
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Go full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_show_web_page);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) // suppress superfluous warning
        {
            actionBar.hide();
        }

        WebViewClient webViewClient =
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(
                            final WebView view,
                            final String url) {
                        Log.d("WEBVIEW", "Loading(1) " + url);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(url);
                            }
                        }).start();

                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(
                            final WebView view,
                            final WebResourceRequest request) {
                        Log.d("WEBVIEW", "Loading(2) " +
                                request.getUrl().toString());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(request.getUrl().toString());
                            }
                        }).start();

                        return true;
                    }

                    // Log each resource as it loads
                    @Override
                    public void onLoadResource(final WebView view,
                                               final String url) {
                        Log.d("WEBVIEW", "Loaded " + url);
                    }

                };

        webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(settings.getBackgroudColour());
        // enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());

        // The start URL is kept so backPressed can tell when the user is back at the start page.
        urlAsString = this.getIntent()
                .getStringExtra(ShowWebPageActivityURLTypeName);
        // load the page
        webView.loadUrl(urlAsString);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
