/*
 * Sorts each navigation by URI scheme. Web URLs and URLs without a scheme are loaded into the same
 * view, file URLs go on as usual, and anything else becomes an ACTION_VIEW intent for another app.
 */
package jd.dd.waiter.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web pages in the app's web view; links of other schemes (tel:, mailto:, market ...)
 * are handed to the system.
 */
public class SellerWebViewClient extends WebViewClient {

    private final Context mContext;

    public SellerWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // Loading the URL explicitly and returning true keeps the page inside this web view.
            view.loadUrl(url);
            return true;
        }
        if ("file".equalsIgnoreCase(scheme)) {
            // False lets the web view load the file itself.
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the scheme, returning false leaves the URL to the web view.
            return false;
        }
        return true;
    }
}
