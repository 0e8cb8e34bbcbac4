/*
 * Holds a POP recommend list backed by a TRecommendProducts built with 3. Any successful response
 * marks loading finished, and a failure marks it as an error. Non-empty results are returned, and
 * when no keyword is set they are also stored as recommend data. An empty success on a visible
 * page inside ActivityRecommend2 tells that activity the load is done. Product edits add items to
 * or remove them from both the adapter and the holder list, then refresh the empty view.
 */
package jd.dd.waiter.ui.goods;

import android.support.v4.app.FragmentActivity;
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
 * POP 推荐模块
 */
public class GoodsPOPRmdFragment extends GoodsBasePOPFragment
{
    public GoodsPOPRmdFragment()
    {
        super();
        mRecommendProducts = new TRecommendProducts(3);
    }

    private TRecommendProducts mRecommendProducts;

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
            // Both outcomes end the load flow: success here and failure through setLoadingError
            // below, so visibility alone never triggers another request.
            if(rmd.responseSuccess())
            {
                // 拉取成功不论有没有数据都需要标记为finish
                setLoadingFinish();

                if( rmd.mProducts != null &&
                        CollectionUtils.isListNotEmpty(rmd.mProducts.products))
                {
                    // Unlike the POP list, keyword-free results are stored whatever the page
                    // number.
                    if(TextUtils.isEmpty(rmd.keyword))
                    {
                        setRecommendDataWithoudNotifyUI(rmd.mProducts.products);
                    }
                    return rmd.mProducts.products;
                }
                else
                {
                    // 没数据情况下通知POP加载完成
                    FragmentActivity parent = getActivity();
                    // The activity is notified only when this page is the visible one and its host
                    // is ActivityRecommend2; otherwise the empty result just returns null.
                    if(getUserVisibleHint() && parent instanceof ActivityRecommend2)
                    {
                        ActivityRecommend2 activityRecommend2 = (ActivityRecommend2) parent;
                        activityRecommend2.onPOPRmdLoadFinished();
                    }
                }
            }
            else
            {
                setLoadingError();
            }
        }
        return null;
    }

    @Override
    protected void onEmptyViewWillShow(EmptyView mEmpty, boolean isEmpty)
    {
        super.onEmptyViewWillShow(mEmpty, isEmpty);
        // The recommend-empty message is set on every call, whether the list is empty or not.
        mEmpty.showStatusAtIconWithTitle(R.drawable.icon_empty_data_empty, R.string.recommend_goods_empty);
    }

    @Override
    public void onRecomendDataFill()
    {
        super.onRecomendDataFill();
        mSwipyRefreshView.setEnabled(true);
        mSwipyRefreshView.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    protected void performClear()
    {
        super.performClear();

        // Page 1 when the adapter is empty after clearing, otherwise page 2.
        boolean isEmpty = mAdapter.isEmpty();
        if(isEmpty)
        {
            mRecommendProducts.page = 1;
        }
        else
        {
            mRecommendProducts.page = 2;
        }
    }

    @Override
    protected void handleEmptyClick()
    {
        super.handleEmptyClick();
        mRecommendProducts.page = 1; // 重新拉取第一页
        showRequestDialog();
        sendReq();
    }

    @Override
    protected void onReqWillSend(TBaseProtocol req)
    {
        // Only delegates, so the base marks loading and copies the keyword, but no action code is
        // set here as it is in the POP list.
        super.onReqWillSend(req);
    }

    @Override
    protected TBaseProtocol getInitalReq()
    {
        // The loading dialog appears only when the page is visible, so preloading an off-screen
        // page shows no dialog.
        if(getUserVisibleHint())
        {
            showRequestDialog();
        }

        mRecommendProducts.aid = AppConfig.getInst().getAid();
        mRecommendProducts.uid = AppConfig.getInst().getUid();
        return mRecommendProducts;
    }

    @Override
    protected void onGoodsEditWithCache(Product product, Product cacheProduct)
    {
        super.onGoodsEditWithCache(product, cacheProduct);

        // The add path needs both no cached copy and a product flagged as recommend. Every other
        // case, including a recommend product that is already cached, takes the remove path using
        // the cached product.
        if(cacheProduct == null
                && product.isRecommend())
        {
            // 添加
            if(product instanceof IepRecommendProducts.RecommendProduct)
            {
                IepRecommendProducts.RecommendProduct rmdProduct = (IepRecommendProducts.RecommendProduct) product;

                if(mAdapter != null)
                {
                    mAdapter.addProducts(rmdProduct);
                }

                // If there is no holder list yet, a new empty list is passed to
                // setRecommendDataWithoudNotifyUI and the product is then added to that list.
                ArrayList<IepRecommendProducts.RecommendProduct> holder = getHolderProducts();
                if(CollectionUtils.isListEmpty(holder))
                {
                    holder = new ArrayList<>();
                    setRecommendDataWithoudNotifyUI(holder);
                }

                holder.add(rmdProduct);
            }
        }
        else
        {
            // 移除
            mAdapter.removeProduct(cacheProduct);

            ArrayList<IepRecommendProducts.RecommendProduct> holder = getHolderProducts();

            // The product is removed only when the holder is non-empty and actually contains the
            // cached product.
            if(CollectionUtils.isListNotEmpty(holder) && holder.contains(cacheProduct))
            {
                holder.remove(cacheProduct);
            }
        }

        // Runs after either branch so the empty view matches the list's new size.
        toggleEmptyView();
    }
}
