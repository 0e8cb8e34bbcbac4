/*
 * Shared base for the call responses; getMsg substitutes a string resource when the server message
 * is null or empty.
 */
package jd.dd.waiter.httpv2.call;

import android.text.TextUtils;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.httpv2.RespJsonBody;

public class RespCallBase<T> extends RespJsonBody<T> {


    public boolean isSuccess() {
        return true;
    }

    public String getMsg() {
        return TextUtils.isEmpty(msg) ? App.string(R.string.http_error_05) : msg;
    }
}
