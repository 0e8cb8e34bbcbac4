/*
 * Shows the agreement page in a WebView and lets Back step through the page's own history before
 * leaving the screen.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * 用户协议: shows the agreement page SellerConstant.DOMAIN_EULA, read-only.
 */
public class ActivityEula extends BaseActivity {

    private WebView mWebView;

    public static Intent getIntent(Context context) {
        return new Intent(context, ActivityEula.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        getNavigationBar().setTitle(R.string.title_eula);

        mWebView = (WebView) findViewById(R.id.webView);
        // Links inside the agreement stay in this screen.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(SellerConstant.DOMAIN_EULA);
    }

    @Override
    public void onBackPressed() {
        // Back first moves to the previous page inside the WebView; only with no history left does
        // it fall to the normal Back handling.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
