/*
 * Exposes an object to page JavaScript under the name "client", so the page can show a toast or an
 * OK-only dialog in the hosting activity. Each exposed method does nothing for an empty message or
 * a destroyed or finishing activity. Otherwise it posts the UI work to the activity's UI thread,
 * because JavaScript interface calls arrive on a WebView background thread. The shorter
 * dialoWithMsg overloads fill in null title, null button text, false and null args, and all of
 * them end in the five-argument version.
 */
package jd.dd.waiter.ui.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.proguard.ICommonProguard;
import jd.dd.waiter.util.DialogUtil;

/**
 * 添加给 Js 调用的对象
 *
 */
public class WebJsObject implements ICommonProguard {
    private Activity mWebContainer;

    public static void addToWeb(WebView mWebView, Activity mContext) {
        WebJsObject wbj = new WebJsObject(mContext);
        mWebView.addJavascriptInterface(wbj, "client");
    }

    /**
     * Returns true for null. From API 17 it uses isDestroyed, which older versions lack, and below
     * that it falls back to isFinishing.
     */
    public static boolean checkInValid(Activity activity) {
        if (activity == null) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing();
    }

    public WebJsObject(Activity mWebContainer) {
        this.mWebContainer = mWebContainer;
    }

    @JavascriptInterface
    public void toastMessage(final String message) {
        if (!TextUtils.isEmpty(message) && !checkInValid(this.mWebContainer)) {
            mWebContainer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WebJsObject.this.mWebContainer, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @JavascriptInterface
    public void dialoWithMsg(final String message) {
        dialoWithMsg(null, message);
    }

    @JavascriptInterface
    public void dialoWithMsg(final String title, final String message) {
        dialoWithMsg(title, message, null);
    }

    @JavascriptInterface
    public void dialoWithMsg(final String title, final String message, final String buttonText) {
        dialoWithMsg(title, message, buttonText, false);
    }

    @JavascriptInterface
    public void dialoWithMsg(final String title, final String message, final String buttonText, final boolean needFinish) {
        dialoWithMsg(title, message, buttonText, needFinish, null);
    }

    /**
     * 显示只有确定按钮的对话框，needFinish 为 true 时点击后关闭页面
     * @param title
     * @param message
     * @param buttonText
     * @param needFinish
     * @param args
     */
    @JavascriptInterface
    public void dialoWithMsg(final String title, final String message, final String buttonText, final boolean needFinish, String args) {
        if (!TextUtils.isEmpty(message) && !checkInValid(this.mWebContainer)) {
            mWebContainer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title and button text go through App.stringWithDefault, with
                    // R.string.title_notify and R.string.ok given as the defaults.
                    final String dialogTile = App.stringWithDefault(title, R.string.title_notify);
                    final String dialogButton = App.stringWithDefault(buttonText, R.string.ok);
                    DialogUtil.showDialogOnlyOk(mWebContainer, dialogTile, message, dialogButton, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The activity is finished only when the JavaScript call passed
                            // needFinish as true and the dialog's click listener fires.
                            if (needFinish) {
                                mWebContainer.finish();
                            }
                        }
                    });
                }
            });
        }
    }

}
