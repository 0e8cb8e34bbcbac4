/*
 * Shows the orders one customer placed in the signed-in seller's shop, loaded page by page through
 * one reusable TOrdersInShop request. onContentChanged fills the request with the seller's aid and
 * pin and the customer id from the launching intent, then starts the first load. Pull-down and
 * pull-up run the same request again for page 1 or the next page, and onFinished replaces or
 * appends adapter rows according to mIsRefresh. Tapping a row opens the order detail for a result,
 * and a returned remark is copied into the matching row in place.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepOrderDetail;
import jd.dd.seller.http.entities.IepShopOrder;
import jd.dd.seller.http.protocol.TOrdersInShop;
import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.ui.adapter.OrderListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.widget.PullToRefreshView;

public class ActivityOrderList extends BaseActivity implements HttpTaskRunner.IEventListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra key that carries the customer id from getIntent into the request's customer
     * field.
     */
    private static final String EXTRA_USER_ID = "UserId";

    public static Intent getIntent(Context context, String userId) {
        Intent intent = new Intent(context, ActivityOrderList.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    private PullToRefreshView mPull;

    private OrderListAdapter mAdapter;
    private ListView mListView;
    private View mEmpty;

    private TOrdersInShop mOrdersInShop = new TOrdersInShop();

    /**
     * True when the next response should replace the list, false when it should be appended; it
     * starts true so the first load replaces the empty adapter.
     */
    private boolean mIsRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
    }

    /**
     * Runs once setContentView in onCreate has inflated the layout, so the views can be looked up
     * here; the listener is attached before execute so the first response reaches onFinished.
     */
    @Override
    public void onContentChanged() {
        mPull = (PullToRefreshView) findViewById(R.id.pull);
        mPull.setOnHeaderRefreshListener(this);
        mPull.setOnFooterRefreshListener(this);

        mAdapter = new OrderListAdapter(this);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        UserInfo userInfo = AppConfig.getInst().mMy;
        mOrdersInShop.aid = userInfo.aid;
        mOrdersInShop.uid = userInfo.pin;
        mOrdersInShop.customer = getIntent().getStringExtra(EXTRA_USER_ID);
        mOrdersInShop.setOnEventListener(this);
        showRequestDialog();
        mOrdersInShop.execute();
    }

    @Override
    public void onFinished(Message msg) {
        // Both pull indicators are closed because either gesture, or the first load, may have
        // started this request.
        mPull.onHeaderRefreshComplete();
        mPull.onFooterRefreshComplete();
        dismissRequestDialog();
        if (mOrdersInShop.responseSuccess()) {
            if (mIsRefresh) {
                mAdapter.setOrders(mOrdersInShop.mOrdersInShop.orders);
            } else {
                mAdapter.addOrders(mOrdersInShop.mOrdersInShop.orders);
            }
            mEmpty.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        } else {
            // A failed pull-up steps the page back: with page 3 shown, a failed request for 4
            // leaves page at 3, and the next pull-up asks for 4 again.
            if (!mIsRefresh) {
                mOrdersInShop.page--;
            }
            showMyMsg(
                    false,
                    getString(R.string.notification_get_order_list_failed));
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mIsRefresh = false;
        // The page moves forward before the request runs, and onFinished rolls it back if the
        // request fails.
        mOrdersInShop.page++;
        mOrdersInShop.mOrdersInShop = null;
        mOrdersInShop.execute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mIsRefresh = true;
        // Pull-down always restarts from page 1, and its response replaces all rows.
        mOrdersInShop.page = 1;
        mOrdersInShop.mOrdersInShop = null;
        mOrdersInShop.execute();
    }

    private static final int REQUEST_CODE_SHOW_ORDER_DETAIL = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            case REQUEST_CODE_SHOW_ORDER_DETAIL:
                // On RESULT_OK, the first row whose orderId matches the returned detail's numeric
                // id, compared as text ignoring case, takes its remark, and the adapter is told to
                // redraw.
                if (resultCode == RESULT_OK) {
                    IepOrderDetail order = (IepOrderDetail)result.getSerializableExtra("orderDetail");
                    ArrayList<IepShopOrder> orders = mAdapter.getOrders();
                    for (IepShopOrder iepShopOrder : orders) {
                        if (iepShopOrder.orderId.equalsIgnoreCase(String.valueOf(order.id))) {
                            iepShopOrder.remark = order.remark;
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IepShopOrder order = (IepShopOrder)parent.getItemAtPosition(position);
        // Started for a result under REQUEST_CODE_SHOW_ORDER_DETAIL so that onActivityResult can
        // pick up an edited remark.
        startActivityForResult(ActivityOrderDetail.getIntent(this, order.orderId),
                REQUEST_CODE_SHOW_ORDER_DETAIL);
    }

}
