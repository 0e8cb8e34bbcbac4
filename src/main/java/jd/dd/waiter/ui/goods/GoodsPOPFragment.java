/*
 * Shows a POP shop's product list using a TRecommendProducts built with 9 and reused for every
 * request. Before each send the action becomes 11 when a keyword is set and 9 otherwise. A
 * successful non-empty response is returned for display. A page-2 response with no keyword is also
 * stored as recommend data without a UI refresh. When no holder products exist yet, asking for
 * them starts a top refresh. The empty view always shows the same shop-goods-empty message.
 */
package jd.dd.waiter.ui.goods;

import android.text.TextUtils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepRecommendProducts;
import jd.cdyjy.jimcore.http.entities.Product;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TRecommendProducts;
import jd.dd.waiter.ui.widget.EmptyView;
import jd.dd.waiter.util.CollectionUtils;

/**
 * POP 商品列表
 */
public class GoodsPOPFragment extends GoodsBasePOPFragment
{
    public GoodsPOPFragment()
    {
        super();
        mSearchProducts = new TRecommendProducts(9);
    }

    private TRecommendProducts mSearchProducts;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    protected ArrayList<? extends Product> onReqResp(TBaseProtocol req)
    {
        if(req instanceof TRecommendProducts)
        {
            TRecommendProducts rmd = (TRecommendProducts) req;
            // A failed response, a missing product wrapper or an empty list all return null.
            if(rmd.responseSuccess()
                    && rmd.mProducts != null
                    && CollectionUtils.isListNotEmpty(rmd.mProducts.products))
            {
                // Only keyword-free page-2 results are kept as recommend data; page-1 results and
                // keyword searches are returned without being stored.
                if(TextUtils.isEmpty(rmd.keyword) && rmd.page == 2)
                {
                    setRecommendDataWithoudNotifyUI(rmd.mProducts.products);
                }
                return rmd.mProducts.products;
            }
        }
        return null;
    }

    @Override
    protected void onEmptyViewWillShow(EmptyView mEmpty, boolean isEmpty)
    {
        super.onEmptyViewWillShow(mEmpty, isEmpty);

        // Pull-to-refresh is switched back on only when the list has items, while the empty
        // message below is set whether or not the list is empty.
        if (!isEmpty)
        {
            mSwipyRefreshView.setEnabled(true);
        }

        mEmpty.showStatusAtIconWithTitle(R.drawable.icon_empty_data_empty, R.string.shop_goods_empty);
    }

    @Override
    public void onRecomendDataFill()
    {
        super.onRecomendDataFill();
        // Once recommend data is filled, refreshing is enabled and limited to pulling from the
        // top.
        mSwipyRefreshView.setEnabled(true);
        mSwipyRefreshView.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    protected ArrayList<IepRecommendProducts.RecommendProduct> getHolderProducts()
    {
        ArrayList<IepRecommendProducts.RecommendProduct> result = super.getHolderProducts();
        // Calling this has a side effect: a null or empty holder starts a top refresh to fetch POP
        // recommendations, and the empty or null result is still returned.
        if(CollectionUtils.isListEmpty(result))
        {
            onRefresh(SwipyRefreshLayoutDirection.TOP);  // 首次进入POP 去拉取POP推荐信息
        }
        return result;
    }

    @Override
    protected void performClear()
    {
        super.performClear();

        // Same page rule as the other lists: 1 when the adapter is empty after clearing, otherwise
        // 2.
        boolean isEmpty = mAdapter.isEmpty();
        if(isEmpty)
        {
            mSearchProducts.page = 1;
        }
        else
        {
            mSearchProducts.page = 2;
        }
    }

    @Override
    protected void handleEmptyClick()
    {
        super.handleEmptyClick();
        mSearchProducts.page = 1; // 重新拉取第一页
        // The dialog is shown before sendReq, so it covers the whole retry request.
        showRequestDialog();
        sendReq();
    }

    @Override
    protected void onReqWillSend(TBaseProtocol req)
    {
        super.onReqWillSend(req);
        // This runs after the base copies mKeyWords into the request. Example: keyword "shoe"
        // gives action 11, and an empty keyword gives action 9.
        if(!TextUtils.isEmpty(mKeyWords))
        {
            mSearchProducts.action = 11;
        }
        else
        {
            mSearchProducts.action = 9;
        }
    }

    @Override
    protected TBaseProtocol getInitalReq()
    {
        // aid and uid are re-read from AppConfig on every call, so the reused request carries the
        // current values.
        mSearchProducts.aid = AppConfig.getInst().getAid();
        mSearchProducts.uid = AppConfig.getInst().getUid();
        return mSearchProducts;
    }
}
