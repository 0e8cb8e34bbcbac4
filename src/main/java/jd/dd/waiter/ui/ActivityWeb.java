/*
 * Shows a web page in a WebView, taking the title and URL from the intent built by createIntent.
 * Setup happens in onContentChanged, which setContentView calls from onCreate, so views, settings,
 * clients and the first load are in place before onCreate returns. DDWebViewClient routes
 * requests, navigation and finished pages through three protected hooks: handlesAjaxRequest,
 * handleUrlLoading and handlePageFinished. These do nothing here and let subclasses intercept. The
 * activity is its own Runnable, and run() finishes it; the delayed close link uses this.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.web.WebJsObject;
import jd.dd.waiter.ui.web.WebUtils;
import jd.dd.waiter.util.InputMethodUtils;
import jd.dd.waiter.webkit.DongDongChromeClient;
import jd.dd.waiter.webkit.ITittleChangeListener;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class ActivityWeb extends BaseActivity implements Runnable, ITittleChangeListener {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";

    private String mUrl;
    private String mTitle;
    private WebView mWebView;
    private ProgressBar mProgressbar;
    private DongDongChromeClient mDongDongChromeClient;

    /**
     * Both extras are read back in onContentChanged; an empty title keeps the default title, and
     * an empty URL loads nothing.
     */
    public static Intent createIntent(Context ctx, String title, String url) {
        final Intent intentAlbum = new Intent(ctx, ActivityWeb.class);
        intentAlbum.putExtra(EXTRA_URL, url);
        intentAlbum.putExtra(EXTRA_TITLE, title);
        return intentAlbum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        final NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(navigationBar.getDisplayOptions() & ~1);

        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.close, null, R.drawable.ic_close, 5));

        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));

        // Title and URL stay null when there is no intent, which skips both setTitle and the load
        // below.
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = getIntent().getStringExtra(EXTRA_TITLE);
            mUrl = getIntent().getStringExtra(EXTRA_URL);
        }
        mWebView = (WebView) findViewById(R.id.webView);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled for the page and for the object WebJsObject adds; the cache mode
        // makes each load skip the cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //覆盖默认设置
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new DDWebViewClient());
        WebJsObject.addToWeb(mWebView, this);
        // The chrome client gets the progress bar, and onActivityResult forwards results to it.
        mDongDongChromeClient = new DongDongChromeClient(this, mProgressbar);
        mWebView.setWebChromeClient(mDongDongChromeClient);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            // This dialog is closed in onPageFinished.
            showRequestDialog();
            mWebView.loadUrl(mUrl);
        }
    }

    protected void applyWebSetting(WebSettings settings) {
        // 子类修改WebSetting的时候 重写此方法
    }

    /**
     * 在加载网页之前 添加个hook用于处理拦截处理的对象
     */
    private class DDWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // WebView calls this off the UI thread. A null pair or a false first value falls back
            // to default handling; a true first value returns second as it is, even when second is
            // null.
            final Pair<Boolean, WebResourceResponse> ret = handlesAjaxRequest(view, url);
            if (ret != null && ret.first) {
                // 第一个属性是否应该处理
                return ret.second;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself; only the
            // handleUrlLoading branch can return false.
            boolean handle = true;
            if (url.startsWith("https://relogin.example")) { // 强制等陆
                AppConfig.getInst().quitSelf();
                UIHelper.showLoginActivityNewTask(ActivityWeb.this);
            } else if (url.startsWith("https://app.web.close")) {
                // The close link's delay query value is in seconds, so delay=3 posts run() after
                // 3000 ms. A missing or non-numeric value makes parseLong throw, which leaves the
                // 1000 ms default.
                final String delay = Uri.parse(url).getQueryParameter("delay");
                long delayTime = 1000;
                try {
                    delayTime = Long.parseLong(delay) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getWindow().getDecorView().postDelayed(ActivityWeb.this, delayTime);
            } else {
                // Other URLs either finish the page when WebUtils says so, or go to
                // handleUrlLoading, whose false result lets the WebView load them.
                boolean canFinish = WebUtils.isNeedFinsihCrtPage(ActivityWeb.this, url);
                if (canFinish) {
                    finish();
                } else {
                    handle = handleUrlLoading(view, url);
                }

            }
            return handle;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * The dialog from onContentChanged closes on every finished page, and then the subclass
         * hook runs.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissRequestDialog();
            handlePageFinished(view, url);
        }
    }

    @Override
    public void onTitleChanged(WebView view, String title) {

    }

    /**
     * 子类在这个对象中 处理拦截的对象
     *
     * @param url
     */
    protected Pair<Boolean, WebResourceResponse> handlesAjaxRequest(WebView view, String url) {
        return null;
    }

    protected boolean handleUrlLoading(WebView view, String url) {
        return false;
    }

    protected void handlePageFinished(WebView view, String url) {
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.back:
                // Back walks the WebView history first and only finishes, hiding the keyboard,
                // when no history is left; close finishes at once.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();// 返回前一个页面
                } else {
                    View focus = this.getCurrentFocus();
                    InputMethodUtils.hideImm(this, focus);
                    finish();
                }
                break;

            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the chrome client; super is not called.
        mDongDongChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void run() {
        finish();
    }

}
