/*
 * Callback for an activity that receives page titles from DongDongChromeClient.
 */
package jd.dd.waiter.webkit;

import android.webkit.WebView;

public interface ITittleChangeListener {
    public void onTitleChanged(WebView view, String title);
}
