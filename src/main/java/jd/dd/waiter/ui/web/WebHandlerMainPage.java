/*
 * Handles URLs that DDSchemeUri accepts as its scheme, routing to the main screen at a requested
 * page or to the fixed type 3. A UriMatcher from DDSchemeUri classifies the URI: code 1 reads the
 * page and extra query values, and any other code takes the type-3 route. How the route proceeds
 * depends on which activities AppConfig reports as present. Targets are stored as pending fields
 * on AppConfig when a screen already exists, or else passed as intent extras to a newly started
 * ActivityFlash.
 */
package jd.dd.waiter.ui.web;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.ui.ActivityFlash;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.util.DDSchemeUri;

/**
 * Description:首页及公告页的跳转
 *
 */
public class WebHandlerMainPage extends WebRegPatternUrlHandler {

    private UriMatcher mUriMatcher;

    public WebHandlerMainPage() {
        // The matcher is fetched once per handler and reused for every URL.
        mUriMatcher = DDSchemeUri.getMatcher();
    }

    @Override
    public boolean hanldeAtUrl(String url, Pattern pattern, Matcher matcher) {

        boolean handle = false;
        Uri uri = Uri.parse(url);
        // URLs outside the scheme return false without any navigation.
        if (DDSchemeUri.isDDSchema(uri)) {

            handle = true;

            uri.getPath();
            // Any code other than 1, including the matcher's no-match code, falls to the default
            // branch.
            int code = mUriMatcher.match(uri);

            switch (code) {
                case 1: {
                    String pageIndex = uri.getQueryParameter("page");
                    String extra = uri.getQueryParameter("extra");
                    // A missing, empty or non-numeric page gives 0. For example, page=2 gives 2,
                    // while page=abc logs the exception and gives 0.
                    int pageIndexInt = 0;
                    try {
                        if (!TextUtils.isEmpty(pageIndex)) {
                            pageIndexInt = Integer.parseInt(pageIndex);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    redirectMainPageAtIndexWithExtra(pageIndexInt, extra);
                    break;
                }
                default: {
                    redirectNoticeActivityAtType();
                    break;
                }
            }
        }
        return handle;
    }

    /**
     * 跳转到首页的指定页面
     *
     * @param pageIndex int
     * @param extra     String
     */
    private void redirectMainPageAtIndexWithExtra(int pageIndex, String extra) {
        // When the gesture screen exists, only the pending fields are set and no activity is
        // started here.
        if (AppConfig.getInst().hasGestureActivity()) {
            //当手势输入页面存在时
            AppConfig.getInst().mPendingTypeFromThirdApp = pageIndex;
            AppConfig.getInst().mPendingTypeFromThirdAppExtra = extra;
        } else if (AppConfig.getInst().hasMainActivity()) {
            //当客服主页面存在时
            AppConfig.getInst().mPendingTypeFromThirdApp = pageIndex;
            AppConfig.getInst().mPendingTypeFromThirdAppExtra = extra;
            final Intent i = new Intent(
                    this.mContext, FragmentActivityMain.class);
            // 清除栈中主页面之上的activity，并将其带到前台
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            this.mContext.startActivity(i);
        } else {
            // When neither screen exists, the page and extra are passed as intent extras to
            // ActivityFlash rather than through AppConfig.
            final Intent i = new Intent(
                    this.mContext, ActivityFlash.class);
            i.putExtra("start_at_type_from_third_app", pageIndex);
            i.putExtra("start_at_type_from_third_app_extra", extra);
            this.mContext.startActivity(i);
        }
    }

    /**
     * Description: 打开公告页面
     */
    private void redirectNoticeActivityAtType() {
        // Unlike the main-page route, this route has no gesture-screen check. It also resets the
        // pending user to an empty string along with the type.
        if (AppConfig.getInst().hasMainActivity()) {
            AppConfig.getInst().mPendingUserFromThirdApp = "";
            AppConfig.getInst().mPendingTypeFromThirdApp = 3;
            final Intent i = new Intent(
                    this.mContext, FragmentActivityMain.class);
            // 清除栈中主页面之上的activity，并将其带到前台
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            this.mContext.startActivity(i);
        } else {
            final Intent i = new Intent(
                    this.mContext, ActivityFlash.class);
            i.putExtra("start_at_type_from_third_app", 3);
            this.mContext.startActivity(i);
        }
    }

}
