/*
 * Handles a re-login URL by reading its pin query value and opening the login screen with it. When
 * account info already exists, it first asks the user to confirm quitting. On confirm it clears
 * notifications, removes the stored gesture password, finishes the context if it is an Activity,
 * quits through AppConfig and then opens login. Without a context nothing happens and false is
 * returned.
 */
package jd.dd.waiter.ui.web;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.util.DialogUtil;

/**
 * Description:重新登录的跳转
 *
 */
public class WebHandlerLogin extends WebRegPatternUrlHandler {

    @Override
    public boolean hanldeAtUrl(String url, Pattern pattern, Matcher matcher) {

        boolean handle = true;

        String pin = null;

        // If reading the query fails, pin stays null and is passed on as null.
        try {
            pin = WebUtils.getUrlQueryString(url, "pin");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.mContext == null) {
            handle = false;
        } else {
            if (MyAccountInfo.hasMyInfo()) {
                // Copied into a final local so the dialog's click listener can capture it.
                final String finalPin = pin;
                DialogUtil.showDialogWithOkCancel(mContext,
                        "退出",
                        App.string(R.string.ui_msg_quit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                NotifyUtils.getInst().cancelAll();
                                // Prefers the in-memory MyInfo.mConfig and reads the setting from
                                // DbHelper only when that is null. The cleared password is then
                                // saved back.
                                TbMySetting myConfig = MyInfo.mConfig;
                                if (myConfig == null) {
                                    myConfig = DbHelper.getMySetting();
                                }
                                myConfig.gesture_password = null;// 移除密码
                                DbHelper.saveMySetting(myConfig);
                                if (mContext instanceof Activity) {
                                    final Activity activity = (Activity) mContext;
                                    activity.finish();
                                }
                                AppConfig.getInst().quitSelf();
                                UIHelper.showLoginActivityWithPin(mContext, finalPin);
                            }

                        });
            } else {
                UIHelper.showLoginActivityWithPin(mContext, pin);
            }
        }
        // true whenever a context is set, whether a confirmation dialog was shown or login was
        // opened directly.
        return handle;
    }
}
