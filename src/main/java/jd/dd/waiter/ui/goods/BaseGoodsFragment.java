/*
 * A searchable product list with pull-to-refresh and a multi-select bottom bar whose send action
 * returns the selected links to the host activity; subclasses supply the request and tune
 * behaviour through protected hooks. sendReq creates the request once through getInitalReq, fills
 * it in onReqWillSend and runs it. onFinished passes the response through onReqResp into the
 * adapter, replacing the rows on refresh and appending them on load-more. mHolderProducts holds
 * products shown when no search is active and is used to flag matching search hits as recommended.
 * The fragment registers with ActivityRecommend2 so recommend edits come back through onGoodsEdit.
 */
package jd.dd.waiter.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepRecommendProducts;
import jd.cdyjy.jimcore.http.entities.Product;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TRecommendProducts;
import jd.dd.waiter.http.protocol.TSearchProducts;
import jd.dd.waiter.ui.adapter.RecommendListAdapter;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.controller.workspace.SearchManager;
import jd.dd.waiter.ui.util.CollectionItemUtils;
import jd.dd.waiter.ui.widget.EmptyView;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 商品搜索Fragment，业务都放在子类实现
 */
public class BaseGoodsFragment extends BaseFragment implements
        SwipyRefreshLayout.OnRefreshListener,
        HttpTaskRunner.IEventListener,
        SearchManager.ISearchAction,
        IGoodsEditListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        IGoodsPickListener,
        AdapterView.OnItemClickListener {

    protected RecommendListAdapter mAdapter;
    private ListView mList;
    private EmptyView mEmpty;
    private View mDivPannel;
    private SearchManager mSearchManager;
    private TextView mvSelectedToggle; // 切换到多选按钮
    private TextView mvSelectedCancel; // 多选下的左边的取消按钮
    private TextView mvSelectedSend;   // 多选下的右边的发送按钮
    private CheckBox mSelectedToggleAll; // 多选的全选按钮

    protected SwipyRefreshLayout mSwipyRefreshView;

    /**
     * True means the next response replaces the list (top pull or new search); false means it is
     * appended (bottom load-more).
     */
    private boolean isRefesh;
    protected String mKeyWords;
    protected TBaseProtocol mReq; // 请求的放在fragment
    protected ArrayList<IepRecommendProducts.RecommendProduct> mHolderProducts; // 占位的推荐消费 例如已推荐pop

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity fa = getActivity();
        // Only an ActivityRecommend2 host gets this fragment as an edit listener; under any other
        // host onGoodsEdit is never driven from there.
        if (fa instanceof ActivityRecommend2) {
            ActivityRecommend2 a = (ActivityRecommend2) fa;
            a.addEditGoodsListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, Bundle savedInstanceState) {
        if (container instanceof FrameLayout) {
            ((FrameLayout) container).setForeground(null);
        }
        return inflater.inflate(R.layout.fragment_goods_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final NavigationBar bar = getNavigationBar();
        bar.hide();
        mSearchManager = new SearchManager();
        mSearchManager.initViews(getActivity(), view);
        mSearchManager.getEditView().setHint(R.string.search);
        mSearchManager.setSearchAction(this);
        // mKeyWords is a field, so when the view is rebuilt the search box is refilled with the
        // last search.
        mSearchManager.setSearchDefaultKeywords(mKeyWords);
        mDivPannel = view.findViewById(R.id.div_bottom);

        mSelectedToggleAll = (CheckBox) ViewUtils.findViewById(mDivPannel, R.id.holder_checkbox);
        ViewUtils.addComponentButtonCheckListener(mSelectedToggleAll, this);

        mvSelectedToggle = (TextView) ViewUtils.findViewById(mDivPannel, R.id.bt_bottom);
        mvSelectedCancel = (TextView) ViewUtils.findViewById(mDivPannel, R.id.tv_b1);
        mvSelectedSend = (TextView) ViewUtils.findViewById(mDivPannel, R.id.tv_b2);
        ViewUtils.setViewsClickListener(this, mvSelectedToggle, mvSelectedCancel, mvSelectedSend);

        mEmpty = (EmptyView) view.findViewById(R.id.goods_empty);
        mEmpty.setOnClickListener(this);

        mSwipyRefreshView = (SwipyRefreshLayout) view.findViewById(R.id.pull);
        mSwipyRefreshView.setColorSchemeColors(this.getResources().getColor(R.color.tab_focus));
        mSwipyRefreshView.setOnRefreshListener(this);
        mSwipyRefreshView.setDirection(SwipyRefreshLayoutDirection.TOP);
        // The adapter outlives the view, so rows survive view recreation and the initAdatper hook
        // runs only once.
        if (mAdapter == null) {
            mAdapter = new RecommendListAdapter(getActivity());
            mAdapter.setGoodsPickListener(this);
            initAdatper(mAdapter);
        }
        // Every new view starts outside multi-select mode with the select-all box cleared.
        toggleSelectedMode(false);
        isRefesh = true;
        mList = (ListView) view.findViewById(R.id.list);
        mList.setOnItemClickListener(this); // 整item点击选中数据
        mList.setAdapter(mAdapter);
        toggleEmptyView();
        // The default returns false, so creating the view sends no request unless a subclass opts
        // in.
        if (isNeedRequestIfVisible()) {
            sendReq();
        }
    }

    protected void initAdatper(RecommendListAdapter mAdapter) {
    }

    /**
     * 设置需要加上的数据
     *
     * @param products
     */
    public final void setRecommendData(ArrayList<IepRecommendProducts.RecommendProduct> products) {
        // A null or empty list is ignored and the previous holder list stays, though the refresh
        // spinner is still stopped; a non-empty list replaces the holder and rebuilds the rows.
        if (AsyncUtils.checkInValid(this)) {
            return;
        }
        if (mSwipyRefreshView != null) {
            mSwipyRefreshView.setRefreshing(false);
        }
        if (!CollectionUtils.isListEmpty(products)) {
            mHolderProducts = products;
            onRecomendDataFill();
        }
    }

    /**
     * Stores the list as given, even null or empty, without touching the adapter; a later
     * performClear or onRecomendDataFill shows it.
     */
    public final void setRecommendDataWithoudNotifyUI(ArrayList<IepRecommendProducts.RecommendProduct> products) {
        if (AsyncUtils.checkInValid(this)) {
            return;
        }
        mHolderProducts = products;
    }

    public void onRecomendDataFill() {
        // Empties the adapter and refills it with the holder list only, dropping any search
        // results on screen.
        mAdapter.setProducts(null);
        mAdapter.addProducts(getHolderProducts());
        toggleEmptyView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending request when the view goes away; onFinished also returns early if
        // the fragment is no longer valid.
        if (mReq != null) {
            mReq.cancel();
        }
    }

    public void handleSearchActionAtKey(String key) {
        // Repeating the current keyword sends nothing, e.g. searching "abc" twice issues one
        // request; key must be non-null, which performSearch ensures.
        if (!key.equals(mKeyWords)) {
            mKeyWords = key;
            if (mSwipyRefreshView != null) {
                mSwipyRefreshView.setRefreshing(false);
            }
            // Shows the dialog, then a TOP refresh sets isRefesh, so the new results replace the
            // old ones.
            showRequestDialog();
            // 搜索页，搜索的是分页后的
            onRefresh(SwipyRefreshLayoutDirection.TOP);
        }
    }

    /**
     * By default a request is made only when there is a keyword to search for.
     */
    protected boolean handleRefesh(SwipyRefreshLayoutDirection direction, String keywords) {
        // 由子类决定是否请求服务端数据
        return !TextUtils.isEmpty(keywords);
    }

    /**
     * 子类根据子类业务实现自己的http请求
     *
     * @return
     */
    protected TBaseProtocol getInitalReq() {
        return null;
    }

    /**
     * The request is built once; if the subclass returns null nothing is sent and false is
     * returned. The previous run is cancelled before each execute because the same object is
     * reused.
     */
    protected boolean sendReq() {
        if (mReq == null) {
            mReq = getInitalReq();
            if (mReq == null) {
                return false;
            }
            mReq.setOnEventListener(this);
        }
        mReq.cancel();
        onReqWillSend(mReq);
        mReq.execute();
        return true;
    }

    protected void onReqWillSend(TBaseProtocol req) {
        // A search request gets the keyword and the refresh flag; a recommend list request gets
        // only the refresh flag.
        if (req instanceof TSearchProducts) {  // 搜索商品
            TSearchProducts protocol = (TSearchProducts) req;
            protocol.keyword = mKeyWords;
            protocol.setRefresh(isRefesh);
        } else if (req instanceof TRecommendProducts) {  // 获取常卖推荐商品列表
            TRecommendProducts rmdReq = (TRecommendProducts) req;
            rmdReq.setRefresh(isRefesh);
        }
    }

    /**
     * Only search responses are turned into rows here; any other request type yields null, so a
     * subclass must override this to show its own data.
     */
    protected ArrayList<? extends Product> onReqResp(TBaseProtocol req) {
        ArrayList<? extends Product> result = null;
        if (req instanceof TSearchProducts) {  // 搜索商品
            TSearchProducts protocol = (TSearchProducts) req;
            protocol.keyword = mKeyWords;
            if (protocol.responseSuccess()) {
                // A successful search enables pulling from both ends, which allows load-more.
                mSwipyRefreshView.setDirection(SwipyRefreshLayoutDirection.BOTH);
                if (protocol.mSearchProduct != null
                        && protocol.mSearchProduct.products != null
                        && CollectionUtils.isListNotEmpty(protocol.mSearchProduct.products)) {
                    result = protocol.mSearchProduct.products;
                    // A search hit is flagged recommended when its id equals any holder product's
                    // id, e.g. holder ids {5, 9} and hit ids {3, 9} flag only 9. Hits without a
                    // match keep whatever flag they already had.
                    if (CollectionUtils.isListNotEmpty(mHolderProducts)) {
                        int count = result.size();
                        for (int i = 0; i < count; i++) {
                            Product p = result.get(i);
                            int countHodler = mHolderProducts.size();
                            for (int j = 0; j < countHodler; j++) {
                                IepRecommendProducts.RecommendProduct rmdProduct = mHolderProducts.get(j);
                                if (rmdProduct.getId() == p.getId()) {
                                    p.setRecommend(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP means refresh; any other direction means load-more and appends.
        isRefesh = direction == SwipyRefreshLayoutDirection.TOP;
        boolean isHandled = handleRefesh(direction, mKeyWords);
        // When the subclass declines the refresh, the dialog and spinner are cleared so the UI
        // does not stay busy.
        if (!isHandled) {
            dismissRequestDialog();
            mSwipyRefreshView.setRefreshing(false);
        } else {
            sendReq();
        }
    }

    @Override
    public void onFinished(Message msg) {
        if (AsyncUtils.checkInValid(this)) {
            return;
        }
        dismissRequestDialog();
        if (mSwipyRefreshView != null) {
            mSwipyRefreshView.setRefreshing(false);
        }
        ArrayList<? extends Product> result = onReqResp(mReq);
        // On refresh the rows are cleared even when the response is empty, so a failed refresh
        // leaves an empty list.
        if (isRefesh) {
            mAdapter.setProducts(null);
        }
        // New rows reset the select-all box without firing its listener, since the new rows are
        // not selected.
        if (!CollectionUtils.isListEmpty(result)) {
            onGoodsPickedAll(false);
            mAdapter.addProducts(result);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The hook runs after the rows change, then the empty view is updated to match the new
        // count.
        onHttpRespSearchData(result);
        toggleEmptyView();
    }

    /**
     * 子类可以实现次方法，标记里面是加载更多还是刷新,请求页面结果通过result参数传递
     *
     * @param result
     */
    protected void onHttpRespSearchData(ArrayList<? extends Product> result) {
        // The default re-enables pulling from both ends after every response.
        mSwipyRefreshView.setEnabled(true);
        mSwipyRefreshView.setDirection(SwipyRefreshLayoutDirection.BOTH);
    }

    /**
     * 不要让每回到这都要去搜
     *
     * @return false
     */
    protected boolean isNeedRequestIfVisible() {
        return false;
    }

    protected final void toggleEmptyView() {
        // Emptiness is judged by the adapter's row count; an empty list leaves multi-select mode,
        // disables the toggle button and shows the empty view.
        boolean isEmpty = mAdapter.getCount() == 0;
        onEmptyViewWillShow(mEmpty, isEmpty);
        if (isEmpty) {
            toggleSelectedMode(false);
        }
        ViewUtils.setViewEnable(mvSelectedToggle, isEmpty ? false : true);
        ViewUtils.setViewVisible(mEmpty, isEmpty);
    }

    /**
     * 子类决定空view什么样子
     *
     * @param emptyView
     * @param isEmpty
     */
    protected void onEmptyViewWillShow(EmptyView emptyView, boolean isEmpty) {
        // The default disables pull-to-refresh while the list is empty, and enables it for both
        // ends otherwise.
        if (!isEmpty) {
            mSwipyRefreshView.setEnabled(true);
            mSwipyRefreshView.setDirection(SwipyRefreshLayoutDirection.BOTH);
        } else {
            mSwipyRefreshView.setEnabled(false);
        }
    }

    /**
     * 清除搜索的返回，子类实现本逻辑后要切换为非刷新状态
     */
    protected void performClear() {
        // Clearing the keyword lets the same term be searched again, since handleSearchActionAtKey
        // skips a repeat. The rows then fall back to the holder products.
        mKeyWords = null;
        mSwipyRefreshView.setRefreshing(false);
        mSwipyRefreshView.setEnabled(false);
        mAdapter.setProducts(getHolderProducts());
        toggleEmptyView();
    }

    protected ArrayList<IepRecommendProducts.RecommendProduct> getHolderProducts() {
        return mHolderProducts;
    }

    @Override
    public void performSearch(String keywords) {
        // An empty keyword clears the search; anything else starts a new search.
        if (TextUtils.isEmpty(keywords)) {
            performClear();
        } else {
            handleSearchActionAtKey(keywords);
        }
    }

    protected void onGoodsEditWithCache(Product product, Product cacheProduct) {

    }

    @Override
    public void onGoodsEdit(Product product) {
        // A null product is ignored. The row is looked up in the adapter when one exists;
        // otherwise the holder list is searched. The subclass hook runs even when no match is
        // found, with cacheProduct set to null.
        if (product == null) {
            return;
        }
        Product cacheProduct;
        if (mAdapter != null) {
            cacheProduct = mAdapter.getProductAtId(product.getId());
        } else {
            cacheProduct = CollectionItemUtils.getProductAtId(product.getId(), getHolderProducts());
        }
        if (cacheProduct != null) {
            // Copies the new flag onto the fragment's own product instance, since the dispatched
            // product may be a different object from the row's.
            cacheProduct.setRecommend(product.isRecommend());
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        onGoodsEditWithCache(product, cacheProduct);
    }

    protected void handleEmptyClick() {

    }

    @Override
    public void onClick(View v) {
        // The bottom button enters multi-select mode, the left one leaves it, and the right one
        // sends the selection.
        switch (v.getId()) {
            case R.id.goods_empty:
                handleEmptyClick();
                break;
            case R.id.bt_bottom:
                toggleSelectedMode(true);
                break;
            case R.id.tv_b1:
                toggleSelectedMode(false);
                break;
            case R.id.tv_b2:
                sendGoods();
                break;
        }
    }

    /**
     * An empty selection only shows a message; otherwise the links go back under EXTRA_LINKS with
     * RESULT_OK and the host activity finishes.
     */
    private void sendGoods() {
        if (mAdapter != null) {
            ArrayList<String> links = mAdapter.getSelectedLink();
            if (CollectionUtils.isListEmpty(links)) {
                showMsg(App.string(R.string.label_goods_empty));
            } else {
                Intent data = new Intent();
                data.putExtra(ActivityRecommend2.EXTRA_LINKS, links);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * The toggle button is shown only outside select mode, cancel and send only inside it, and the
     * select-all box is enabled only inside it.
     */
    private void toggleSelectedMode(boolean selectedMode) {
        ViewUtils.setViewVisible(mvSelectedToggle, !selectedMode);
        ViewUtils.setViewVisible(mvSelectedCancel, selectedMode);
        ViewUtils.setViewVisible(mvSelectedSend, selectedMode);
        ViewUtils.setViewEnable(mSelectedToggleAll, selectedMode);
        if (!selectedMode) {
            // The listener is detached while unchecking, so leaving select mode does not call
            // toggleSelectedAll(false) on the adapter.
            mSelectedToggleAll.setOnCheckedChangeListener(null);
            mSelectedToggleAll.setChecked(false);
            mSelectedToggleAll.setOnCheckedChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.togglePickMode(selectedMode);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking or unchecking select-all selects or clears every row in the adapter.
        if (mAdapter != null) {
            mAdapter.toggleSelectedAll(isChecked);
        }
    }

    @Override
    public void onGoodsPicked(Product p, int adapterPostion, boolean selected) {

    }

    @Override
    public void onGoodsPickedAll(boolean isSelected) {
        // Updates the box to match the adapter without firing onCheckedChanged, which would
        // otherwise push the state back into the adapter.
        mSelectedToggleAll.setOnCheckedChangeListener(null);
        mSelectedToggleAll.setChecked(isSelected);
        mSelectedToggleAll.setOnCheckedChangeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap anywhere on a row is passed to the adapter, which decides how to select that row.
        if (mAdapter != null) {
            mAdapter.onItemClickAtPosition(parent, view, position, id);
        }
    }
}
