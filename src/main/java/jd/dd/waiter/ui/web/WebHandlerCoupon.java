/*
 * Turns a matched URL into opening the chat screen. It reads the pin, answer and sid query
 * parameters and passes them to UIHelper.showChatActivity with the handler's context.
 */
package jd.dd.waiter.ui.web;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.dd.waiter.ui.UIHelper;

/**
 * Description:优惠券跳转
 *
 */
public class WebHandlerCoupon extends WebRegPatternUrlHandler {

    private static final String CONTENT = "answer";
    private static final String PIN = "pin";
    private static final String SID = "sid";

    @Override
    public boolean hanldeAtUrl(String url, Pattern pattern, Matcher matcher) {

        // The URL is always reported as handled; an absent pin or answer is passed on as null.
        boolean handle = true;

        Uri uri = Uri.parse(url);
        uri.getPath();

        String to_pin = uri.getQueryParameter(PIN);
        String msg = uri.getQueryParameter(CONTENT);
        if (!TextUtils.isEmpty(msg)) {
            // 将html换行转换为换行符
            msg = msg.replaceAll("</br>", "\n");
        }
        String customerApp = uri.getQueryParameter(SID);
        // A missing or empty sid falls back to "im.customer".
        customerApp = TextUtils.isEmpty(customerApp) ? "im.customer" : customerApp;

        redirectChat(to_pin, customerApp, msg);
        return handle;
    }

    private void redirectChat(String customerPin, String customerApp, String msg) {
        UIHelper.showChatActivity(this.mContext, customerPin, customerApp, false, msg, true);
    }

}
