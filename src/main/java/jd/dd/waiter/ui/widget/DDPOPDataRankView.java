/*
 * View that shows one value from a TBasePOPDataTop request in its holder_desc text view, or "--"
 * when the result is empty. The service to query comes from an Integer tag at inflate time or from
 * setService; a service of -1 or an empty vender id means no request. The request is created in
 * onFinishInflate, run again by refreshData, and cancelled with its listener removed when the view
 * leaves the window.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TBasePOPDataTop;

public class DDPOPDataRankView extends RelativeLayout implements HttpTaskRunner.IEventListener {

    private TBasePOPDataTop mReq;
    /**
     * Set once a request has been started; after that setService only updates the service and
     * leaves fetching to refreshData.
     */
    private boolean isReqed = false;
    private TextView mTvNumber;

    public int mType;

    public DDPOPDataRankView(Context context) {
        this(context, null);
    }

    public DDPOPDataRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DDPOPDataRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setup();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReq != null) {
            mReq.cancel();
            mReq.setOnEventListener(null);
        }
    }

    private void setup() {
        initReq();

        mTvNumber = (TextView) findViewById(R.id.holder_desc);

        if (mReq.service != -1) {
            refreshData();
        }
    }

    private void initReq() {
        mReq = new TBasePOPDataTop();
        mReq.setOnEventListener(this);
        // A missing or non-Integer tag leaves the request's service at the value TBasePOPDataTop
        // starts with.
        Object tag = this.getTag();
        if (tag instanceof Integer) {
            mReq.service = (Integer) tag;
        }
    }

    public void setService(int type) {
        mType = type;
        if (mReq != null) {
            mReq.service = type;
        }
        if (!isReqed) {
            refreshData();
        }
    }

    public void refreshData() {
        // Called before setup, mReq is still null and nothing is requested.
        if (mReq == null) {
            return;
        }
        int service = mReq.service;
        if (service == -1) {
            return;
        }

        String vender = AppConfig.getInst().getVenderId();
        if (TextUtils.isEmpty(vender))
            return;

        isReqed = true;
        mReq.service = service;
        // Any earlier run is cancelled before this one executes.
        if (mReq != null) {
            mReq.cancel();
        }
        mReq.setOnEventListener(this);
        mReq.execute();
    }

    @Override
    public void onFinished(Message msg) {
        if (getHandler() == null)// 回调的时候还没有addview，等待渲染
            return;

        if (mReq != null) {
            String shareSaleStr = mReq.mResult;
            if (TextUtils.isEmpty(shareSaleStr)) {
                shareSaleStr = "--";
            }
            // mTvNumber is found in setup, so the result is written into the view looked up after
            // inflation.
            mTvNumber.setText(shareSaleStr);
        }
    }


}
