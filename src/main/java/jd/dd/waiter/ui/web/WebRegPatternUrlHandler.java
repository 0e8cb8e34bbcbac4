/*
 * Base for URL handlers. It holds a Context, set through setContext, that subclasses use to start
 * screens, and defines hanldeAtUrl for subclasses to override; this base version handles nothing
 * and returns false.
 */
package jd.dd.waiter.ui.web;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:网页跳转控制的Handler
 *
 */
public class WebRegPatternUrlHandler {
    //上下文，方便用UI跳转
    protected Context mContext;

    public WebRegPatternUrlHandler() {

    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean hanldeAtUrl(String url, Pattern pattern,
                               Matcher matcher) {
        // 是否处理了
        boolean hanlded = false;
        return hanlded;
    }
}
