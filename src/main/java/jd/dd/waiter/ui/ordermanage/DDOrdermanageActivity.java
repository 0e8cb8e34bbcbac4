/*
 * Lists a seller's orders for a date range and status, with order-number search, pull-to-refresh
 * in both directions, remark dialogs, chat and detail shortcuts, and a batch depot screen. Setup
 * runs in onContentChanged, which fills the shared aid, uid and date fields of the list and search
 * requests and then starts the first load through onDateFilter. The text in the search box decides
 * which request a pull drives: empty means the paged order list, otherwise the number search. The
 * list listener caches each fresh first page in mHolder, and clearing the search restores that
 * cache without a new request. After a batch depot screen returns OK, a refresh is queued three
 * seconds later and removed again if the activity is destroyed.
 */
package jd.dd.waiter.ui.ordermanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Calendar;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TGetOrderList;
import jd.dd.waiter.http.protocol.TOrderDetailWithOID;
import jd.dd.waiter.ui.ActivityOrderDetail;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.controller.ordermanager.FilterController;
import jd.dd.waiter.ui.controller.ordermanager.IFilterOrders;
import jd.dd.waiter.ui.controller.workspace.SearchManager;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.ui.ddbase.recycler.RecyclerViewDecoratorUtils;
import jd.dd.waiter.ui.fragment.FragmentDateControl;
import jd.dd.waiter.ui.ordermanage.worker.DDDeportOrderManager;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class DDOrdermanageActivity extends BaseActivity implements FragmentDateControl.OnDateSetListener,
        AdapterView.OnItemClickListener, View.OnClickListener, SwipyRefreshLayout.OnRefreshListener,
        SearchManager.ISearchAction, IFilterOrders, IContext {
    private SwipyRefreshLayout mPull;
    private ListView mList;

    private boolean mIsRefresh;
    private List<DDVHOOrder> mHolder;

    private View mEmpty;
    private DDBaseRecyclerViewAdapter mAdapter;

    private View mDepotView;

    private SearchManager mSearchManager;

    private RecyclerView mRecycler;

    private FilterController mFilterController;

    private DDOrderOperate mOperate;

    private Runnable mRefreshRunable;

    public static Intent getIntent(Context fromContext) {
        return new Intent(fromContext, DDOrdermanageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordermanage);
    }

    /**
     * Removing the queued runnable here keeps a delayed refresh from running against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (mRefreshRunable != null) {
            App.removeRunable(mRefreshRunable);
            mRefreshRunable = null;
        }
        super.onDestroy();
    }

    private void initNavigationBar() {
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(4);
        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.back, 0, R.drawable.ic_back, 3));
        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.filter, 0, R.drawable.icon_filter, 5));
        navigationBar.setTitle(R.string.title_order_manage);
    }

    /**
     * setContentView in onCreate triggers this callback, so all view lookups and request wiring
     * happen here; the request fields it uses are created by their initializers before onCreate
     * runs.
     */
    @Override
    public void onContentChanged() {
        initNavigationBar();
        mPull = (SwipyRefreshLayout) findViewById(R.id.pull_order_mgr);
        mPull.setOnRefreshListener(this);
        mPull.setColorSchemeColors(getResources().getColor(R.color.tab_focus));
        mPull.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = RecyclerViewDecoratorUtils.initAdapterFromMode(1, this, mRecycler);
        mEmpty = findViewById(R.id.empty);

        mSearchManager = new SearchManager();
        mSearchManager.initViews(this);
        EditText mSearch = mSearchManager.getEditView();
        mSearch.setHint(R.string.hint_search_order_number);
        mSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
        mSearchManager.setSearchAction(this);
        mDepotView = ViewUtils.findViewById(this, R.id.ordermanage_depot_batch);
        ViewUtils.setViewsClickListener(this, mDepotView);


        // The same DDOrderOperate serves every row, so the remark dialogs of all rows share its
        // single edit request.
        mOperate = new DDOrderOperate(getHelper());

        // The chained assignments give the list request and the search request the same aid and
        // uid.
        mGetOrderList.aid = mSearchOrderOID.aid = AppConfig.getInst().getAid();
        mGetOrderList.uid = mSearchOrderOID.uid = AppConfig.getInst().getUid();

        //默认今日到明日
        mGetOrderList.beginTime = DateUtils.getTodayInital();
        mGetOrderList.endTime = DateUtils.getTomorrowInital();


        mSearchOrderOID.setOnEventListener(mSearchOrderListener);
        mGetOrderList.setOnEventListener(mGetOrderListListener);

        // The mode and status extras default to 0 and -1; the filter controller turns them into
        // the initial range and status code, and onDateFilter then performs the first load,
        // replacing the today-to-tomorrow default set above.
        int mode = getIntent().getIntExtra("mode", 0);
        int status = getIntent().getIntExtra("status", -1);
        mFilterController = FilterController.getFilterController(this, mode, status).setFilterListener(this);
        onDateFilter(mFilterController.getFrom(), mFilterController.getTo(), mFilterController.getStatusCode());
    }

    @Override
    public void onDateFilter(Calendar from, Calendar to, String extra) {
        mGetOrderList.statusCode = extra;
        onDateSet(from, to);
    }

    /**
     * Any date change starts a fresh first page: the keyword is cleared, mIsRefresh makes the
     * listener replace the list, and mOrders is nulled so a stale result cannot be shown.
     */
    @Override
    public void onDateSet(Calendar from, Calendar to) {
        mSearchManager.clearKeywods();
        mIsRefresh = true;
        mGetOrderList.page = 1;
        mGetOrderList.mOrders = null;
        //设置日期
        mGetOrderList.beginTime = DateUtils.DATE_FORMATTER_BEGIN.format(from.getTime());
        // The end time is the day after to, formatted with the same formatter as the begin time,
        // so a range picked as one day spans that day up to the next, like the default.
        mGetOrderList.endTime = DateUtils.DATE_FORMATTER_BEGIN.format(DateUtils.getDayNext(to).getTime());
        //加载
        mGetOrderList.cancel();
        onWillLoad();
        mGetOrderList.execute();
    }

    /**
     * Dismissing first keeps a second request dialog from stacking on one already open.
     */
    private void onWillLoad() {
        dismissRequestDialog();
        showRequestDialog();
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.filter:
                mFilterController.showFilterWindowAtAnchor(item.getView());
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        IepCustomerOrder order = (IepCustomerOrder) adapterView.getItemAtPosition(position);
        String app = order.app;
        // An order with no app value is opened as im.customer; handleHolderClick uses the same
        // default for chat and detail.
        if (TextUtils.isEmpty(app)) {
            app = "im.customer";
        }
        startActivity(ActivityOrderDetail.getIntent(this, order.id, order.customer,app));
    }


    //切换头视图状态
    private void toggleHolderView() {
        if (CollectionUtils.isListNotEmpty(mHolder)) {
            mAdapter.setData(mHolder);
            mGetOrderList.page = 2;//恢复order的page
        } else {
            mAdapter.setData(null);
        }
        mSearchOrderOID.page = 1;//恢复搜索的page
        mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void performSearch(String text) {
        // An empty query does not hit the network; it only swaps the cached order list back in.
        if (TextUtils.isEmpty(text)) {
            toggleHolderView();
        } else {
            mSearchOrderOID.page = 1;
            mSearchOrderOID.mOrders = null;
            mSearchOrderOID.keyowrd = text;
            onWillLoad();
            mSearchOrderOID.execute();
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The search box decides the target: empty drives the order list, any text drives the
        // number search with the keyword stored by performSearch.
        boolean should = TextUtils.isEmpty(mSearchManager.getEditView().getText().toString());
        if (should) {
            // A top pull reloads page 1 and sets disableCache; a bottom pull keeps the current
            // page value and leaves mIsRefresh false so the listener appends instead of replacing.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                mIsRefresh = true;
                mGetOrderList.page = 1;
                mGetOrderList.cancel();
                mGetOrderList.mOrders = null;
                mGetOrderList.disableCache = true;
                mGetOrderList.execute();
            } else {
                mIsRefresh = false;
                mGetOrderList.cancel();
                mGetOrderList.mOrders = null;
                mGetOrderList.execute();
            }
        } else {
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                mSearchOrderOID.page = 1;
                mSearchOrderOID.cancel();
                mSearchOrderOID.mOrders = null;
                mSearchOrderOID.execute();
            } else {
                mSearchOrderOID.cancel();
                mSearchOrderOID.mOrders = null;
                mSearchOrderOID.execute();
            }
        }
    }

    /**
     * Returns true only for the two remark buttons; the depot, chat and detail cases act but still
     * return false, so onClick also runs its own switch, which matches only the batch depot id and
     * does nothing for these ids.
     */
    private boolean handleHolderClick(View v) {
        boolean ret = false;
        int id = v.getId();
        Object tag = v.getTag(R.id.tag);
        // The order comes from the view holder object stored in the tag, so views without such a
        // tag do nothing here.
        IepCustomerOrder order = DDVHOFactory.getOrderFromVHO(tag);
        if (order != null) {
            switch (id) {
                case R.id.tv_b1:
                    ret = true;
                    // No TextView is passed, so a saved vendor remark updates only the order
                    // object.
                    mOperate.showOrderRemarkAtVender(this, order, null);
                    break;
                case R.id.tv_b2:
                    ret = true;
                    mOperate.showOrderRemarkAtCustomer(this, order.remark);
                    break;
                case R.id.tv_c2:
                    // The depot screen for a single order is started with request code 2000, which
                    // onActivityResult does not handle.
                    UIHelper.startDepotSingleActivity(this, order, 2000);
                    break;
                case R.id.tv_c3:
                case R.id.holder_pin:
                    String fromApp = order.app;
                    if (TextUtils.isEmpty(fromApp)) {
                        fromApp = "im.customer";
                    }
                    UIHelper.showChatActivity(this, order.customer, fromApp, false);
                    break;
                case R.id.holder_main:
                    String app = order.app;
                    if (TextUtils.isEmpty(app)) {
                        app = "im.customer";
                    }
                    startActivity(ActivityOrderDetail.getIntent(this, order.id, order.customer,app));
                    break;
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        boolean ret = handleHolderClick(v);
        if (!ret) {
            int id = v.getId();
            switch (id) {
                case R.id.ordermanage_depot_batch:
                    // Prepares the unfiltered list for the batch depot screen before opening it. A
                    // result for ACTIVITY_REFRESH triggers a delayed refresh.
                    DDDeportOrderManager.instance().inflateVHOsAsync(mHolder);
                    Intent intent = new Intent(this, DDOrderDepotActivity.class);
                    startActivityForResult(intent, UIHelper.ACTIVITY_REFRESH);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for ACTIVITY_REFRESH queues work; any other code or result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UIHelper.ACTIVITY_REFRESH://发货结束之后，等待服务器更新
                    showRequestDialog();
                    // A runnable still waiting from an earlier result is removed, so at most one
                    // delayed refresh is queued.
                    if (mRefreshRunable != null) {
                        App.removeRunable(mRefreshRunable);
                    }
                    mRefreshRunable = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable clears its own reference only after it refreshed a
                            // still-valid activity, so onDestroy can still remove it otherwise.
                            if (!AsyncUtils.checkInValid(DDOrdermanageActivity.this)) {
                                onRefresh(SwipyRefreshLayoutDirection.TOP);
                                mRefreshRunable = null;
                            }
                        }
                    };
                    App.runDelay(mRefreshRunable, 3000L);
                    break;
            }
        }
    }

    //http
    private TGetOrderList mGetOrderList = new TGetOrderList();
    private TOrderDetailWithOID mSearchOrderOID = new TOrderDetailWithOID();
    /**
     * Every response first closes the dialog and stops the pull spinner, and nothing is done once
     * the activity is invalid.
     */
    private HttpTaskRunner.IEventListener mGetOrderListListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            if (!AsyncUtils.checkInValid(DDOrdermanageActivity.this)) {
                dismissRequestDialog();
                mPull.setRefreshing(false);
                if (mGetOrderList.responseSuccess()) {
                    if (mGetOrderList.mOrders != null) {
                        // A refresh replaces the list, caches it in mHolder for toggleHolderView
                        // and sets the depot button from this page; an appended page can only show
                        // the button, never hide it, since earlier pages may contain depot orders.
                        if (mIsRefresh) {
                            //刷新的订单

                            //缓存原始reponse下来的holder
                            mHolder = mGetOrderList.mOrders;
                            mDepotView.setVisibility(mGetOrderList.isContainDepotOrder ? View.VISIBLE : View.GONE);
                            mAdapter.setData(mGetOrderList.mOrders);
                        } else {
                            if (mDepotView.getVisibility() != View.VISIBLE && mGetOrderList.isContainDepotOrder) {
                                mDepotView.setVisibility(View.VISIBLE);
                            }

                            mAdapter.addData(mGetOrderList.mOrders);
                        }
                    } else {
                        // A null order list on page 1 clears the list, the cache and the depot
                        // button; on a later page it leaves the shown orders as they are.
                        if (mGetOrderList.page == 1) {
                            mHolder = null;
                            mDepotView.setVisibility(View.GONE);
                            mAdapter.setData(null);
                        }
                    }
                    int size = mAdapter.getItemCount();
                    ViewUtils.setViewVisible(mEmpty, size == 0);
                } else {
                    // Failures keep whatever list is shown and only display a hint built from the
                    // request.
                    String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(mGetOrderList);
                    showMyMsg(false, hintStr);
                }
            }
        }
    };

    /**
     * A search result always replaces the shown list and never touches mHolder, so clearing the
     * search can bring the cached list back.
     */
    private HttpTaskRunner.IEventListener mSearchOrderListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            if (!AsyncUtils.checkInValid(DDOrdermanageActivity.this)) {
                dismissRequestDialog();
                mPull.setRefreshing(false);
                if (mSearchOrderOID.responseSuccess()) {
                    List<DDVHOOrder> orders = mSearchOrderOID.mOrders;
                    if (CollectionUtils.isListNotEmpty(orders)) {
                        mAdapter.setData(orders);
                    } else {
                        mAdapter.setData(null);
                    }
                    int size = mAdapter.getItemCount();
                    ViewUtils.setViewVisible(mEmpty, size == 0);
                    // The depot button appears only when the search found orders and the last
                    // order-list response contained depot orders.
                    ViewUtils.setViewVisible(mDepotView, size != 0 && mGetOrderList.isContainDepotOrder);
                } else {
                    String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(mSearchOrderOID);
                    showMyMsg(false, hintStr);
                }
            }
        }
    };

    /**
     * The adapter was built with this activity as its context, so returning the activity routes
     * row clicks into onClick and handleHolderClick.
     */
    @Override
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getOnCheckChangedListener() {
        return null;
    }

    @Override
    public View.OnLongClickListener getOnLongClickListener() {
        return null;
    }
}
