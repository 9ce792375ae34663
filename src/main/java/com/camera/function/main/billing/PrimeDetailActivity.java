/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled. The "is_prime_detail" extra
 * picks the page: "prime" loads the subscription details, and any other value, including a missing
 * extra, loads the privacy page. The WebViewClient shows a spinner dialog while a page loads under
 * the default cache mode and hides it when the page finishes or fails. On the first load error it
 * switches to cache-else-network and reloads once.
 */
package com.camera.function.main.billing;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;

public class PrimeDetailActivity extends AppCompatActivity {
    private WebView webView = null;
    private ProgressDialog progressDialog;
    private String pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prime_detail);
        // Read before initWebView, which uses it to choose which asset page to load.
        pageType = getIntent().getStringExtra("is_prime_detail");
        initWebView();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(PrimeDetailActivity.class.getSimpleName());

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(PrimeDetailActivity.class.getSimpleName());
    }


    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(0);
        webView.setWebViewClient(webViewClient);
        // TextUtils.equals accepts null, so a missing extra falls through to the privacy page
        // instead of throwing.
        if (TextUtils.equals(pageType, "prime")) {
            webView.loadUrl("file:///android_asset/prime_detail.html");
        } else {
            webView.loadUrl("file:///android_asset/privacy.html");
        }

    }

    private WebViewClient webViewClient = new WebViewClient() {
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The cache mode doubles as a retry marker: after it is switched away from
            // LOAD_DEFAULT, later errors skip this branch, so the failing URL is reloaded at most
            // once.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
            hideProgress();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Pages loaded after the cache-mode switch, including the retry, show no spinner
            // because the mode is no longer LOAD_DEFAULT.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                showProgress();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
        }
    };

    private void showProgress() {
        // The dialog is built once and reused for every later page load.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("loading…");
            progressDialog.setCancelable(true);
        }
        // Any exception from show is printed and ignored, so a failed spinner does not stop the
        // page from loading.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        // Safe to call when no dialog was ever created or it is already hidden, as happens on
        // error and finish paths.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources, then clears the field so it is not destroyed twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
