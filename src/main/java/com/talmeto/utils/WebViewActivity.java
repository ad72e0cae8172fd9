/*
 * Screen that shows a web page inside the app. onCreate reads the "url" and optional "title"
 * extras from the launching Intent and shows the title in its own text view, leaving the toolbar
 * title blank. It loads the URL with JavaScript and built-in zoom enabled, and a progress bar
 * follows the load and hides at 100.
 */
package com.talmeto.utils;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.talmeto.R;
import com.talmeto.base.WagonActivity;

public class WebViewActivity extends WagonActivity {

    WebView mWebView;
    ProgressBar mLoading;
    WagonTextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        mWebView = (WebView) findViewById(R.id.webView);
        mLoading = (ProgressBar) findViewById(R.id.loadingProgressBar);
        mTitleTextView = (WagonTextView) findViewById(R.id.titleTextView);

        // If the layout has no usable toolbar or action bar, only the stack trace is printed and
        // the page still loads.
        try {
            Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(topToolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Intent must carry extras; the title falls back to the app name.
        String title = getIntent().getExtras().getString("title", getString(R.string.app_name));
        final String url = getIntent().getExtras().getString("url");


        mTitleTextView.setText(title);



        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
               mLoading.setProgress(newProgress);

               if (newProgress == 100)   {
                mLoading.setVisibility(View.GONE);
               } else{
                   mLoading.setVisibility(View.VISIBLE);
               }
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(url);
    }
}
