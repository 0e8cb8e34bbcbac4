/*
 * Wraps a KbWinowToast.OnClickListener together with a tag and a Parcelable token. It forwards
 * each click to the wrapped listener, passing the stored token instead of the one the caller
 * gives. The token is null until setToken is called, and the tag is fixed at construction.
 */
package jd.dd.waiter.ui.util.toast;

import android.os.Parcelable;
import android.view.View;

/**
 * Description: KbToast 包裹事件
 *
 */
public class OnClickWrapper implements KbWinowToast.OnClickListener {

    /**
     * 处理事件的标签
     */
    private final String mTag;
    /**
     * 携带的对象
     */
    private Parcelable mToken;
    /**
     * 点击事件监听
     */
    private final KbWinowToast.OnClickListener mOnClickListener;

    /**
     * @param mOnClickListener instance of {@link KbWinowToast.OnClickListener}
     * @param mTag             instance of {@link String}
     */
    public OnClickWrapper(String mTag, KbWinowToast.OnClickListener mOnClickListener) {
        this.mTag = mTag;
        this.mOnClickListener = mOnClickListener;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * @param mToken instance of {@link Parcelable}
     */
    public void setToken(Parcelable mToken) {
        this.mToken = mToken;
    }

    @Override
    public void onClick(View v, Parcelable t) {
        mOnClickListener.onClick(v, mToken);
    }

}
