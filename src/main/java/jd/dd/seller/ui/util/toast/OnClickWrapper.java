/*
 * Wraps a KbWinowToast.OnClickListener with a fixed string tag and a token set later by setToken;
 * onClick ignores its own token argument and forwards the stored one, which is null until setToken
 * is called.
 */
package jd.dd.seller.ui.util.toast;

import android.os.Parcelable;
import android.view.View;

public class OnClickWrapper implements KbWinowToast.OnClickListener {
    public String getTag() {
        return mTag;
    }

    private final String mTag;
    private final KbWinowToast.OnClickListener mOnClickListener;
    private Parcelable mToken;

    public OnClickWrapper(String tag, KbWinowToast.OnClickListener onClickListener) {
        mTag = tag;
        mOnClickListener = onClickListener;
    }

    public void setToken(Parcelable token) {
        mToken = token;
    }

    @Override
    public void onClick(View view, Parcelable token) {
        mOnClickListener.onClick(view, mToken);
    }
}
