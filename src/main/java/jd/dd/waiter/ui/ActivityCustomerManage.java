/*
 * Shows a paged customer list filtered by a date range and a mark, loaded through one reused
 * TCustomerList HTTP request. Every trigger follows the same steps: a date change, a filter-menu
 * entry, a list selection or a pull at the top or bottom. It sets the page and filter, clears the
 * earlier results, cancels any call in flight and executes again. onFinished then either replaces
 * the adapter's data or appends to it, depending on mIsRefresh. Tapping a row opens a chat with
 * that customer when both its app and customer fields are present.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepCustomer;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TCustomerList;
import jd.dd.waiter.ui.adapter.CustomerManageListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentDateControl;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.DateUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class ActivityCustomerManage extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener,
        FragmentDateControl.OnDateSetListener, HttpTaskRunner.IEventListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    private static final String EXTRA_WAITER_INFOS = "WaiterInfos";
    private final static int LOADER_LOAD_CUSTOMERS = 0;

    public static Intent getIntent(Context context){
        return new Intent(context, ActivityCustomerManage.class);
    }

    /**
     * One request object serves as both the query (aid, uid, page, mark, begin/end time) and the
     * response holder (mCustomers); every reload mutates and re-executes it.
     */
    private TCustomerList mCustomerList = new TCustomerList();
    private SwipyRefreshLayout mPull;
    private ListView mList;
    private View mEmpty;
    private CustomerManageListAdapter mAdapter;
    /**
     * true while the current request loads page 1 and its result should replace the list; false
     * while it loads the next page and its result should be appended.
     */
    private boolean mIsRefresh;

    private ArrayList<IepCustomer> mPendingCustomers;

    private NavigationBarItem mFilterBarItem;

    //客户筛选
    private OverflowPopWindow mFilterMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manage);
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.edit:
                showFilterListDialog(item.getView());
                break;
            default:
                break;
        }
    }

    private void showFilterListDialog(View anchorView) {
        if (mFilterMenu != null) {
            mFilterMenu.showPopupWindow(anchorView);
        }
    }

    @Override
    public void onContentChanged() {
        NavigationBar navigationBar = getNavigationBar();

        // This navigation item opens the filter popup, and onFilterItemSelected changes its title
        // to the chosen filter.
        mFilterBarItem = navigationBar.newNavigationBarItem(R.id.edit, R.string.label_all, 0, 5);

        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(mFilterBarItem);

        mPull = (SwipyRefreshLayout) findViewById(R.id.pull_customer_manage);
        mPull.setColorSchemeColors(getResources().getColor(R.color.tab_focus));
        // BOTH enables a top pull, which reloads page 1, and a bottom pull, which loads the next
        // page.
        mPull.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mPull.setOnRefreshListener(this);

        mList = (ListView) findViewById(R.id.list);

        initPopMenu();

        mAdapter = new CustomerManageListAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mEmpty = findViewById(R.id.empty);

        final FragmentDateControl dc = (FragmentDateControl) getSupportFragmentManager().findFragmentById(R.id.dataControl);
        //日期控件
        mCustomerList.beginTime = DateUtils.DATE_FORMATTER_BEGIN.format(Calendar.getInstance().getTime());
        mCustomerList.endTime = DateUtils.DATE_FORMATTER_END.format(Calendar.getInstance().getTime());
        // Copies aid and uid from AppConfig into the request; nothing is executed here.
        refreshSession();
        dc.setOnDataSetListener(this);

        // Results of every execute arrive in onFinished through this listener.
        mCustomerList.setOnEventListener(this);

    }

    //初始化筛选菜单
    private void initPopMenu() {
        View mLeftAll;
        View mLeftStar;
        View mLeftComplete;
        View mLeftNone;
        View actionflow = LayoutInflater.from(this).inflate(R.layout.layout_customermanage_right_overflow_item, null, false);

        mLeftAll = actionflow.findViewById(R.id.layout_messages_left_overflow_item_all_layout);
        mLeftAll.setOnClickListener(this);
        mLeftStar = actionflow.findViewById(R.id.layout_messages_left_overflow_item_star_layout);
        mLeftStar.setOnClickListener(this);
        mLeftComplete = actionflow.findViewById(R.id.layout_messages_left_overflow_item_complete_layout);
        mLeftComplete.setOnClickListener(this);
        mLeftNone = actionflow.findViewById(R.id.layout_messages_left_overflow_item_none_layout);
        mLeftNone.setOnClickListener(this);

        // Each of the four entries calls onClick, which maps it to a filter position.
        mFilterMenu = new OverflowPopWindow(this, actionflow, R.style.Scorpio_Animation_Top);
    }

    @Override
    public void onDateSet(Calendar from, Calendar to) {
        mIsRefresh = true;
        // The page goes back to 1 and the date range is replaced. Old results are cleared and any
        // pending call is cancelled before the new one runs.
        mCustomerList.page = 1;
        refreshSession();
        mCustomerList.beginTime = DateUtils.DATE_FORMATTER_BEGIN.format(from.getTime());
        mCustomerList.endTime = DateUtils.DATE_FORMATTER_END.format(to.getTime());
        mCustomerList.mCustomers = null;
        mCustomerList.cancel();

        // Dismiss before show so that at most one progress dialog is open.
        dismissRequestDialog();
        showRequestDialog();
        mCustomerList.execute();
    }

    private void refreshSession(){
        mCustomerList.aid = AppConfig.getInst().getAid();
        mCustomerList.uid = AppConfig.getInst().getUid();
    }

    @Override
    public void onFinished(Message msg) {
        // Nothing is touched when AsyncUtils.checkInValid reports this activity as invalid.
        if (!AsyncUtils.checkInValid(this)) {
            dismissRequestDialog();
            mPull.setRefreshing(false);
            if (mCustomerList.responseSuccess()) {
                if (mCustomerList.mCustomers != null) {
                    if (mIsRefresh) {
                        mAdapter.setCustomers(mCustomerList.mCustomers);
                    } else {
                        mAdapter.addCustomers(mCustomerList.mCustomers);
                    }
                    updateWaiterInfos(mCustomerList.mCustomers);
                } else if (mIsRefresh) {
                    // A successful response with no customer list clears the adapter only when
                    // loading the first page.
                    mAdapter.setCustomers(null);
                }
                // INVISIBLE keeps the empty view's space; it becomes visible only when the adapter
                // holds no rows.
                mEmpty.setVisibility(mAdapter.getCount() != 0 ? View.INVISIBLE : View.VISIBLE);
            } else {
                if (!mIsRefresh) {
                    // Example: a bottom pull moved page 2 to 3 and failed; the page returns to 2,
                    // so the next bottom pull asks for page 3 again. A failed page-1 load is not
                    // rolled back.
                    mCustomerList.page--;
                }
                String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(mCustomerList);
                showMyMsg(false, hintStr);
            }
        }
    }

    public void updateWaiterInfos(ArrayList<IepCustomer> datas) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IepCustomer customer = (IepCustomer) parent.getItemAtPosition(position);
        // Both the app and customer fields are needed to open a chat; if either is empty, only an
        // error toast is shown.
        if(TextUtils.isEmpty(customer.app) || TextUtils.isEmpty(customer.customer)){
            showMsg(App.string(R.string.toast_error));
        }else{
            UIHelper.showChatActivity(this, customer.customer, customer.app, false);
        }
    }

    // id 作为筛选状态 mark，负数表示不筛选
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        refreshSession();
        mIsRefresh = true;
        mCustomerList.page = 1;
        // A negative id means no filter. For example, id -1 gives mark null and id 2 gives mark 2.
        mCustomerList.mark = 0 > id ? null : (int) id;
        mCustomerList.mCustomers = null;
        mCustomerList.cancel();

        mPull.setRefreshing(true);
        mCustomerList.execute();
    }

    /**
     * Positions map to marks this way: 0 means all (null), 1 means star (1), 2 means complete (2)
     * and 3 means none (0). An unknown position keeps mark null and the "all" title.
     */
    private void onFilterItemSelected(int postion){
        refreshSession();
        mIsRefresh = true;
        mCustomerList.page = 1;
        mCustomerList.mark = null;
        mCustomerList.mCustomers = null;
        mCustomerList.cancel();

        int hintDefault = R.string.label_all;
        switch (postion){
            case 0:
                mCustomerList.mark = null;
                break;
            case 1:
                mCustomerList.mark = 1;
                hintDefault = R.string.label_star;
                break;
            case 2:
                mCustomerList.mark = 2;
                hintDefault = R.string.label_complete;
                break;
            case 3:
                mCustomerList.mark = 0;
                hintDefault = R.string.label_none;
                break;
            default:
                break;
        }

        // The navigation item's title shows the active filter.
        mFilterBarItem.setTitle(hintDefault);
        mCustomerList.execute();
        showRequestDialog();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no ops
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle data) {
        // No loader is created for any id; this callback always returns null.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        switch (loader.getId()) {
            case LOADER_LOAD_CUSTOMERS:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // A top pull reloads page 1 and replaces the list; any other direction appends the next
        // page.
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
            mIsRefresh = true;
            mCustomerList.page = 1;
            refreshSession();
            mCustomerList.mCustomers = null;
            mCustomerList.cancel();
            mCustomerList.execute();

        } else {
            mIsRefresh = false;
            // The page is advanced before the request; onFinished rolls it back if the request
            // fails.
            mCustomerList.page++;
            refreshSession();
            mCustomerList.mCustomers = null;
            mCustomerList.cancel();
            mCustomerList.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Each popup entry closes the popup before reloading with its filter position.
        switch (v.getId()){
            case R.id.layout_messages_left_overflow_item_all_layout:
                mFilterMenu.dismiss();
                onFilterItemSelected(0);
                break;
            case R.id.layout_messages_left_overflow_item_star_layout:
                mFilterMenu.dismiss();
                onFilterItemSelected(1);
                break;
            case R.id.layout_messages_left_overflow_item_complete_layout:
                mFilterMenu.dismiss();
                onFilterItemSelected(2);
                break;
            case R.id.layout_messages_left_overflow_item_none_layout:
                mFilterMenu.dismiss();
                onFilterItemSelected(3);
                break;
        }
    }
}
