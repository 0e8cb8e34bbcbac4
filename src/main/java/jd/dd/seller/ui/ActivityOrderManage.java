/*
 * Lets the seller browse their orders for one chosen day, page by page, or look up a single order
 * by its number, all in one list. Two request objects share the seller's aid and pin:
 * mGetOrderList loads a date range that is set to a single day, and mSearchOrder fetches one order
 * detail. Each reports to its own listener, and both fill the same adapter. Picking a date in
 * FragmentDateControl clears the search box and reloads from page 1; pull-down and pull-up reload
 * or extend the date list, and mIsRefresh tells the list listener whether to replace or append
 * rows.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepOrderDetail;
import jd.dd.seller.http.entities.IepOrderList;
import jd.dd.seller.http.protocol.TGetOrderList;
import jd.dd.seller.http.protocol.TOrderDetail;
import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.ui.adapter.OrderManageListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.fragment.FragmentDateControl;
import jd.dd.seller.ui.widget.PullToRefreshView;
import jd.dd.seller.util.DateUtils;

public class ActivityOrderManage extends BaseActivity
        implements FragmentDateControl.OnDateSetListener, AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
        View.OnClickListener, TextWatcher {

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, ActivityOrderManage.class);
        return intent;
    }

    private EditText mSearch;
    private View mClear;
    private PullToRefreshView mPull;

    /**
     * Paged list request; its page, beginTime and endTime fields are changed in place between
     * runs.
     */
    private TGetOrderList mGetOrderList = new TGetOrderList();
    /**
     * Single-order request, which has no paging.
     */
    private TOrderDetail mSearchOrder = new TOrderDetail();

    /**
     * Set true by onDateSet and pull-down and false by pull-up; read only by the list listener to
     * choose between setOrders and addOrders.
     */
    private boolean mIsRefresh;

    private OrderManageListAdapter mAdapter;
    private ListView mList;
    private View mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
    }

    /**
     * Runs once setContentView in onCreate has inflated the layout; both requests get the same
     * account fields.
     */
    @Override
    public void onContentChanged() {
        mPull = (PullToRefreshView) findViewById(R.id.pull);
        mPull.setOnHeaderRefreshListener(this);
        mPull.setOnFooterRefreshListener(this);

        mAdapter = new OrderManageListAdapter(this);
        mList = (ListView) findViewById(R.id.list);
        mList.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);

        mEmpty = findViewById(R.id.empty);

        mSearch = (EditText) findViewById(R.id.search);
        mSearch.setHint(R.string.hint_search_order_number);
        mSearch.addTextChangedListener(this);
        // Limits the keyboard to digits for entering an order number.
        mSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
        mClear = findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        View searchButton = findViewById(R.id.searchButton);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);

        UserInfo my = AppConfig.getInst().mMy;
        mGetOrderList.aid = mSearchOrder.aid = my.aid;
        mGetOrderList.uid = mSearchOrder.uid = my.pin;
        // The date range starts as today, with begin and end both formatted from the same moment
        // through DATE_FORMATTER.
        mGetOrderList.beginTime = mGetOrderList.endTime = DateUtils.DATE_FORMATTER.format(Calendar.getInstance().getTime());
        mSearchOrder.setOnEventListener(mSearchOrderListener);
        mGetOrderList.setOnEventListener(mGetOrderListListener);

        // The date control is a fragment declared in the layout that reports each chosen day back
        // through onDateSet.
        FragmentDateControl dateControl =
                (FragmentDateControl) getSupportFragmentManager().findFragmentById(R.id.dataControl);
        dateControl.setOnDataSetListener(this);

        showRequestDialog();
    }

    @Override
    public void onDateSet(Calendar date) {
        // Clearing the search text also hides the clear button through onTextChanged.
        mSearch.setText("");

        mIsRefresh = true;
        mGetOrderList.page = 1;
        mGetOrderList.mOrders = null;
        // Begin and end are the same day, so picking a date asks for just that day's orders.
        mGetOrderList.beginTime = mGetOrderList.endTime = DateUtils.DATE_FORMATTER.format(date.getTime());
        // Any pull indicator still spinning is closed, since this load is started by a date pick
        // rather than a gesture.
        mPull.onHeaderRefreshComplete();
        mPull.onFooterRefreshComplete();
        // Any list request still running on this object is cancelled before the new one starts.
        mGetOrderList.cancel();
        showRequestDialog();
        mGetOrderList.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are IepOrderList.Order items, whether they came from the date list or from the
        // search listener's converted detail.
        IepOrderList.Order order = (IepOrderList.Order) parent.getItemAtPosition(position);
        startActivity(ActivityOrderDetail.getIntent(this, order.id));
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page moves forward before the request runs, and the list listener rolls it back if
        // the request fails.
        mIsRefresh = false;
        mGetOrderList.page++;
        mGetOrderList.cancel();
        // With the response cleared, a successful reply that carries no orders body reaches the
        // listener's null branch and empties the list, even on a pull-up.
        mGetOrderList.mOrders = null;
        mGetOrderList.execute();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down restarts at page 1, so its reply replaces all rows.
        mIsRefresh = true;
        mGetOrderList.page = 1;
        mGetOrderList.cancel();
        mGetOrderList.mOrders = null;
        mGetOrderList.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                mSearch.setText("");
                break;
            case R.id.searchButton:
                // An empty box shows a message and sends no request.
                if (validateInput()) {
                    // The old detail is cleared, so a successful reply without one leaves it null,
                    // which the search listener shows as an empty list.
                    mSearchOrder.mOrderDetail = null;
                    mSearchOrder.orderId = mSearch.getText().toString();
                    
                    // Pull indicators are closed because a search result replaces the list and is
                    // not paged.
                    mPull.onHeaderRefreshComplete();
                    mPull.onFooterRefreshComplete();
                    showRequestDialog();
                    mSearchOrder.execute();
                }
                break;
            default:
                break;
        }
    }

    /*
     * 验证用户输入的订单是否为空
     */
    private boolean validateInput() {
        boolean result = true;

        String orderId = mSearch.getText().toString();
        if (TextUtils.isEmpty(orderId)) {
            showMsg(getString(R.string.notification_invalid_order_id));
            result = false;
        }
        return result;
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while the box holds text.
        mClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    // 按订单ID查询，无分页功能
    private HttpTaskRunner.IEventListener mSearchOrderListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            dismissRequestDialog();
            // On success the single detail is turned into a one-row list in the list's item shape:
            // id and price become strings, pin fills customer, and the thumbnail is the first
            // product's image, or null when the order has no products.
            if (mSearchOrder.responseSuccess()) {
                IepOrderDetail order = mSearchOrder.mOrderDetail;
                if (order != null) {
                    ArrayList<IepOrderList.Order> list = new ArrayList<IepOrderList.Order>();
                    
                    IepOrderList.Order orderItem = new IepOrderList.Order();

                    orderItem.id = String.valueOf(order.id);
                    orderItem.statusDescription = order.statusDescription;
                    orderItem.customer = order.pin;
                    orderItem.price = String.valueOf(order.price);
                    orderItem.time = order.time;
                    orderItem.thumbnail =
                            (order.products == null || order.products.size() == 0) ?
                                    null : order.products.get(0).image;
                    orderItem.status = order.status;

                    list.add(orderItem);

                    mAdapter.setOrders(list);
                } else {
                    // A successful reply with no detail empties the list.
                    mAdapter.setOrders(null);
                }
                // With a count of 0 the empty view shows; otherwise it is made invisible but keeps
                // its place in the layout.
                mEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                // On failure the rows already shown are left unchanged.
                showMyMsg(
                        false,
                        getString(R.string.notification_get_order_manage_list_failed));
            }

        }
    };

    /**
     * Handles replies to the paged date list; both pull indicators are closed on every reply,
     * since a pull-down, a pull-up or a date pick may have started it.
     */
    private HttpTaskRunner.IEventListener mGetOrderListListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            dismissRequestDialog();
            mPull.onHeaderRefreshComplete();
            mPull.onFooterRefreshComplete();
            if (mGetOrderList.responseSuccess()) {
                if (mGetOrderList.mOrders != null) {
                    // mIsRefresh, set by the caller, picks between replacing the rows for page 1
                    // and appending them for later pages.
                    if (mIsRefresh) {
                        mAdapter.setOrders(mGetOrderList.mOrders.orders);
                    } else {
                        mAdapter.addOrders(mGetOrderList.mOrders.orders);
                    }
                } else {
                    mAdapter.setOrders(null);
                }
                mEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                // On failure the rows already shown stay in place, and a failed further page is
                // requested again on the next pull-up.
                if (!mIsRefresh) {
                    mGetOrderList.page--;
                }
                showMyMsg(
                        false,
                        getString(R.string.notification_get_order_manage_list_failed));
            }

        }
    };

}
