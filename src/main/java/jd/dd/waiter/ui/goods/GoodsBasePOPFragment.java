/*
 * Keeps a three-state load flag so a POP page sends its request only once when it becomes visible.
 * onReqWillSend moves the flag to loading and copies the current keyword into recommend requests.
 * Subclasses call setLoadingFinish or setLoadingError to end the flow, and both set the same final
 * state.
 */
package jd.dd.waiter.ui.goods;

import android.text.TextUtils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.dd.waiter.http.protocol.TRecommendProducts;

/**
 * POP 公共模块 Fragment 基类
 */
public class GoodsBasePOPFragment extends BaseGoodsFragment
{
    /**
     * 0 初始 没有加载过
     * 1 网络加载中 请求已经发送...
     * 2 网络加载完成或者失败，结束流程
     */
    private int mLoadingStatus = 0;

    @Override
    protected boolean isNeedRequestIfVisible()
    {
        return mLoadingStatus == 0; // 没有请求过
    }

    // 请求发送提前
    @Override
    protected void onReqWillSend(TBaseProtocol req)
    {
        super.onReqWillSend(req);
        // Setting 1 before the request completes stops isNeedRequestIfVisible from sending a
        // second request while this one is in flight.
        mLoadingStatus = 1;

        if(req instanceof TRecommendProducts)
        {
            TRecommendProducts rmd = (TRecommendProducts) req;
            rmd.keyword = mKeyWords;
        }
    }

    @Override
    protected boolean handleRefesh(SwipyRefreshLayoutDirection direction, String keywords)
    {
        // An empty or null keyword ends here with true and skips the base refresh handling.
        return TextUtils.isEmpty(keywords) ? true : super.handleRefesh(direction, keywords);
    }

    protected final void setLoadingFinish()
    {
        mLoadingStatus = 2;
    }

    /**
     * An error ends the flow the same way as success, so becoming visible again does not trigger
     * an automatic retry.
     */
    protected final void setLoadingError()
    {
        mLoadingStatus = 2;
    }
}
