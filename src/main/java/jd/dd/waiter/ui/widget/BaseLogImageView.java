/*
 * ImageView that sends a click log each time it is clicked. setOnClickListener keeps the caller's
 * listener and registers the view itself, so onClick runs that listener first and then flushLog.
 * Log attributes are read from the XML attributes at construction. The log is built and sent only
 * when the hosting Context implements ILogInterface and a non-zero event id is set.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.jdma.minterface.ClickInterfaceParam;

import jd.dd.waiter.ui.widget.log.ILogInterface;
import jd.dd.waiter.ui.widget.log.JLogSender;
import jd.dd.waiter.ui.widget.log.JLogXmlAttrs;

public class BaseLogImageView extends ImageView implements View.OnClickListener {

    private JLogXmlAttrs jLogXmlAttrs;
    private View.OnClickListener mProxy;

    public BaseLogImageView(Context context) {
        this(context, null);
    }

    public BaseLogImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLogImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        jLogXmlAttrs = JLogXmlAttrs.resovleXml(context, attrs, defStyleAttr);
    }

    public final JLogXmlAttrs getjLogXmlAttrs() {
        return this.jLogXmlAttrs;
    }

    /**
     * Returns false when no attributes object was resolved, leaving the event id unset.
     */
    public final boolean setEventId(int eventId) {
        if (jLogXmlAttrs != null) {
            jLogXmlAttrs.setEventId(eventId);
            return true;
        } else {
            return false;
        }
    }

    public void flushLog() {
        ILogInterface mJLogInterface = null;
        Context mContext = this.getContext();
        if (mContext instanceof ILogInterface) {
            mJLogInterface = (ILogInterface) mContext;
        }
        // An event id of 0 means this view logs nothing.
        if (mJLogInterface != null && jLogXmlAttrs.getEventId() != 0) {
            ClickInterfaceParam mClickParam = jLogXmlAttrs.log(mJLogInterface, this);
            if (mJLogInterface != null) {
                // The host sees the click parameters before JLogSender sends them.
                mJLogInterface.onLogWillSend(this, mClickParam);
            }
            JLogSender.sendLog(mClickParam);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mProxy = l;
        // Registering this view means every click passes through onClick, which adds logging after
        // the caller's listener.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mProxy != null) {
            mProxy.onClick(v);
        }

        this.flushLog();
    }
}
