/*
 * Lists JD product search results. A single TSearchProducts is built in the constructor and
 * reused; getInitalReq clears the shop-only flag and fills in the current aid and uid. The
 * fragment hides the recommend marker in its adapter, does nothing on recommendation fill and
 * supplies no holder products. The empty view asks the user to search when no keyword is set and
 * reports no results when one is.
 */
package jd.dd.waiter.ui.goods;

import android.text.TextUtils;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepRecommendProducts;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TSearchProducts;
import jd.dd.waiter.ui.adapter.RecommendListAdapter;
import jd.dd.waiter.ui.widget.EmptyView;

/**
 * 京东商品清单
 */
public class GoodsJDFragment extends BaseGoodsFragment
{
    public GoodsJDFragment()
    {
        // The field has no initializer, so this assignment made at construction stays in place for
        // every later request.
        mSearchProducts = new TSearchProducts();
    }

    private TSearchProducts mSearchProducts;

    @Override
    protected void initAdatper(RecommendListAdapter adapter)
    {
        super.initAdatper(adapter);
        // Turns off the recommend display flag on the list adapter this fragment uses.
        adapter.showRmd = false;
    }

    @Override
    public void onRecomendDataFill()
    {
        // Do no thing
    }

    @Override
    protected void onEmptyViewWillShow(EmptyView mEmpty, boolean isEmpty)
    {
        super.onEmptyViewWillShow(mEmpty, isEmpty);
        if (isEmpty)
        {
            // With no keyword the user has not searched yet, so a search prompt is shown; with a
            // keyword, the empty list means the search found nothing.
            if(TextUtils.isEmpty(mKeyWords))
            {
                mEmpty.showStatusAtIconWithTitle(R.drawable.icon_empty_search_jd, R.string.search_jd);
            }
            else
            {
                mEmpty.showStatusAtIconWithTitle(R.drawable.icon_empty_data_empty, R.string.search_jd_empty);
            }
        }
    }

    @Override
    protected ArrayList<IepRecommendProducts.RecommendProduct> getHolderProducts()
    {
        return null; // 不需要 holderProducts
    }

    @Override
    protected void performClear()
    {
        super.performClear();

        // The page is chosen after the base clear runs. If the adapter still holds items the next
        // request asks for page 2; if it is empty it starts again at page 1.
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
    protected TBaseProtocol getInitalReq()
    {
        // false means the search is not limited to the shop's own goods.
        mSearchProducts.setSearchAtShopOnly(false);
        mSearchProducts.aid = AppConfig.getInst().getAid();
        mSearchProducts.uid = AppConfig.getInst().getUid();
        return mSearchProducts;
    }
}
