/*
 * Lists a customer's orders in a shop, with a top pull reloading from page 1 and a bottom pull
 * loading the next page. A single reused TOrdersInShop request reports to onFinished, where
 * mIsRefresh decides whether results replace or extend the adapter. Tapping an order opens
 * ActivityOrderDetail for a result, and a RESULT_OK only redraws the existing rows.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.http.entities.IepShopOrder;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TOrdersInShop;
import jd.dd.waiter.ui.adapter.OrderListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;

public class ActivityOrderList extends BaseActivity implements HttpTaskRunner.IEventListener, SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	
	private static final String EXTRA_USER_ID = "UserId";
	private static final String EXTRA_USER_APP = "UserApp";
	/**
	 * Matched in onActivityResult to recognise a return from the detail screen.
	 */
	private static final int REQUEST_CODE_SHOW_ORDER_DETAIL = 1;

	private TOrdersInShop mOrdersInShop = new TOrdersInShop();
	private OrderListAdapter mAdapter;

	private SwipyRefreshLayout mPull;
	private ListView mListView;
	private View mEmpty;

	/**
	 * True for the first load and top pulls, false for bottom pulls; onFinished uses it to pick
	 * replace or append, and whether to undo a page increment.
	 */
	private boolean mIsRefresh = true;
	private String mUserApp;


	public static Intent getIntent(Context context, String userId, String userApp) {
		Intent intent = new Intent(context, ActivityOrderList.class);
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_USER_APP, userApp);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
	}

	@Override
	public void onContentChanged() {
		mPull = (SwipyRefreshLayout) findViewById(R.id.pull_order_list);
		mPull.setOnRefreshListener(this);

		mPull.setColorSchemeColors(getResources().getColor(R.color.tab_focus));
		mPull.setDirection(SwipyRefreshLayoutDirection.BOTH);

		mAdapter = new OrderListAdapter(this);
		mEmpty = findViewById(R.id.empty);
		mListView = (ListView) findViewById(R.id.list_order);
		// The empty header takes position 0, and ListView maps click positions through its header
		// wrapper, so a tap on it yields a null item.
		mListView.addHeaderView(new View(this));
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		mUserApp = getIntent().getStringExtra(EXTRA_USER_APP);

		// Account ids are set only when MyInfo.mMy is non-null.
		if (MyInfo.mMy != null) {
			mOrdersInShop.aid = AppConfig.getInst().getAid();
			mOrdersInShop.uid = AppConfig.getInst().getUid();
		}
		mOrdersInShop.customer = getIntent().getStringExtra(EXTRA_USER_ID);
		mOrdersInShop.setOnEventListener(this);

		// Posted to the layout's message queue so the spinner starts after the view is attached.
		mPull.post(new Runnable() {
			@Override
			public void run() {
				mPull.setRefreshing(true);
			}
		});
		// mIsRefresh starts true, so this first load replaces the adapter contents.
		mOrdersInShop.execute();
	}

	@Override
	public void onFinished(Message msg) {
		mPull.post(new Runnable() {
			@Override
			public void run() {
				mPull.setRefreshing(false);
			}
		});
		if (mOrdersInShop.responseSuccess() && mOrdersInShop.mOrdersInShop != null) {
			if (mIsRefresh) {
				mAdapter.setOrders(mOrdersInShop.mOrdersInShop.orders);
			} else {
				mAdapter.addOrders(mOrdersInShop.mOrdersInShop.orders);
			}

			// The empty view shows whenever the adapter holds no orders after the replace or
			// append.
			mEmpty.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		} else {
			// A failed bottom pull undoes its page increment, e.g. a failed request for page 3
			// resets to 2, so the next bottom pull asks for page 3 again.
			if (!mIsRefresh) {
				--mOrdersInShop.page;
			}
            final String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(mOrdersInShop);
            showMyMsg(false, hintStr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		switch (requestCode) {
		case REQUEST_CODE_SHOW_ORDER_DETAIL:
			if (resultCode == RESULT_OK) {
				// Only redraws the rows already held; no new request is made.
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IepShopOrder order = (IepShopOrder) parent.getItemAtPosition(position);
		// Null for the header row, so tapping it does nothing.
		if (order != null) {
			startActivityForResult(ActivityOrderDetail.getIntent(this, order.orderId, order.pin, mUserApp), REQUEST_CODE_SHOW_ORDER_DETAIL);
		}
	}

	/**
	 * @param direction 刷新方向 SwipyRefreshLayoutDirection.TOP时是下拉刷新
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			mIsRefresh = true;
			// A top pull resets paging to page 1 and clears the previous response before
			// re-running the same request.
			mOrdersInShop.page = 1;
			mOrdersInShop.mOrdersInShop = null;
			mOrdersInShop.execute();
		} else {
			mIsRefresh = false;
			// A bottom pull requests the next page, for example page 1 becomes page 2; the page
			// number is rolled back in onFinished if that request fails.
			++mOrdersInShop.page;
			mOrdersInShop.mOrdersInShop = null;
			mOrdersInShop.execute();
		}
	}
}
