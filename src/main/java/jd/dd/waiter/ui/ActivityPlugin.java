/*
 * Hosts a WebView that loads a bundled HTML asset with JavaScript enabled. When the page navigates
 * to one particular request address, it answers by calling a function in the page instead of
 * loading that address. Activity results are passed on to the chrome client.
 */
package jd.dd.waiter.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.webkit.DongDongChromeClient;

public class ActivityPlugin extends BaseActivity {

    private DongDongChromeClient mDongDongChromeClient = new DongDongChromeClient(this, null);

    private WebViewClient mClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // Returning true stops the WebView from navigating, and the page's SetUserInfo
            // function receives a fixed value. Any other URL gets the default handling.
            if (url.startsWith("http://jdonlineclient/OpenAPI/ReqUserInfo")) {
                view.loadUrl("javascript:SetUserInfo('demo_user')");
                result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebChromeClient(mDongDongChromeClient);
        webview.setWebViewClient(mClient);
        webview.loadUrl("file:///android_asset/test.html");
        setContentView(webview);
    }

    private ValueCallback<Uri> mCallback;

    private ValueCallback<Uri[]> mMultiCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so every result goes only to the chrome client.
        mDongDongChromeClient.onActivityResult(requestCode, resultCode, data);
    }
}
