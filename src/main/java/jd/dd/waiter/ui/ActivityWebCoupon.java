/*
 * Opens a bargain page using the customer, waiter and pid passed in by createCouponIntent. When a
 * page from the bargain host or one of its subdomains finishes, it calls the page's setBargainInfo
 * function with those values, each escaped by escapeJsString. Any navigation or intercepted
 * request matching mPattern is handed to WebHandlerCoupon, and then the activity finishes.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.ui.web.WebHandlerCoupon;
import jd.dd.waiter.util.AsyncUtils;

public class ActivityWebCoupon extends ActivityWeb {
    private BaseMessage.Uid waiter; // 转化为客服方的对象
    private BaseMessage.Uid customer;
    private String mPid;
    /**
     * Group 1 is scheme, host and path, group 2 the scheme and group 3 whatever follows, such as a
     * query; because find() is used, the match may start anywhere in the URL.
     */
    private Pattern mPattern = Pattern.compile("((https|http)://chatclient\\.example/OpenAPI/SendChatAnswerMsg)(.*)");

    private WebHandlerCoupon mCouponHandler = new WebHandlerCoupon();
    /**
     * Five quoted string arguments and one unquoted int; the strings must already be escaped
     * because they sit inside single quotes.
     */
    private String fmt_js = "javascript:setBargainInfo('%s','%s','%s','%s','%s',%d)";

    public static Intent createCouponIntent(Context ctx, String title, String url, String pid,
            BaseMessage.Uid customer, BaseMessage.Uid waiter) {
        final Intent intentAlbum = new Intent(ctx, ActivityWebCoupon.class);
        intentAlbum.putExtra(EXTRA_URL, url);
        intentAlbum.putExtra(EXTRA_TITLE, title);
        intentAlbum.putExtra("customer", customer);
        intentAlbum.putExtra("waiter", waiter);
        intentAlbum.putExtra("pid", pid);
        return intentAlbum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page load starts inside super.onCreate, but handlePageFinished runs later on the
        // main thread, after these extras are read.
        super.onCreate(savedInstanceState);
        mPid = getIntent().getStringExtra("pid");
        customer = (BaseMessage.Uid) getIntent().getSerializableExtra("customer");
        waiter = (BaseMessage.Uid) getIntent().getSerializableExtra("waiter");
        mCouponHandler.setContext(this);
    }

    @Override
    public void onTitleChanged(WebView view, String title) {
        super.onTitleChanged(view, title);
        if (AsyncUtils.checkInValid(this)) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    protected void handlePageFinished(WebView view, String url) {
        super.handlePageFinished(view, url);
        // The host check ignores case and accepts the exact host or any subdomain; a URL with no
        // host gives null and is skipped.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equalsIgnoreCase("bargain.shop.example")
                || host.toLowerCase().endsWith(".bargain.shop.example"))) {
            String pid = !TextUtils.isEmpty(mPid) ? mPid : "";
            String customerPin = !TextUtils.isEmpty(customer.pin) ? customer.pin : "";
            // Empty values get defaults so the script always receives strings: an empty pin,
            // im.customer for the customer app, and the core mode's client app for the waiter.
            String customerApp = !TextUtils.isEmpty(customer.app) ? customer.app : "im.customer";
            String waiterPin = !TextUtils.isEmpty(waiter.pin) ? waiter.pin : "";
            String waiterApp = !TextUtils.isEmpty(waiter.app) ? waiter.app
                    : TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
            // The last argument is 1 when a pid is present and 0 otherwise.
            int isAnimalType = 0;
            if (!TextUtils.isEmpty(pid)) {
                isAnimalType = 1;
            }
            final String js = String.format(fmt_js, escapeJsString(pid), escapeJsString(customerPin),
                    escapeJsString(customerApp), escapeJsString(waiterPin), escapeJsString(waiterApp),
                    isAnimalType);
            view.loadUrl(js);
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-' || c == '@') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private boolean matchUrl(String url) {
        boolean b = false;
        Matcher matcher = mPattern.matcher(url);
        // Exceptions from the handler are only printed; a matching URL still counts as handled.
        if (matcher.find()) {
            try {
                if (mCouponHandler != null) {
                    mCouponHandler.setContext(ActivityWebCoupon.this);
                    mCouponHandler.hanldeAtUrl(url, mPattern, matcher);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            b = true;
        }
        return b;
    }

    @Override
    protected boolean handleUrlLoading(WebView view, String url) {
        // A match finishes the page and returns true so the WebView doesn't load the URL.
        boolean b = matchUrl(url);
        if (b) {
            finish();
        } else {
            b = super.handleUrlLoading(view, url);
        }
        return b;
    }

    @Override
    protected Pair<Boolean, WebResourceResponse> handlesAjaxRequest(WebView view, String url) {
        // A match answers the request with a true pair whose response is null, and finishes the
        // activity.
        boolean b = matchUrl(url);
        Pair<Boolean, WebResourceResponse> pair = null;
        if (b) {
            finish();
            pair = new Pair<>(true, null);
        } else {
            pair = super.handlesAjaxRequest(view, url);
        }
        return pair;
    }

}
