/*
 * Screen that ships one order, passed in the intent's "target" extra. It shows the recipient's
 * details and a goods list sized to fit every row. The user picks a logistics company in a
 * right-hand drawer, and onFragmentDataProvided stores it in mCrtLogistics. If that company is of
 * the isJDLogistics() kind, the activity also shows the logistics-from panel and opens the
 * settings screen when settings are invalid. The bottom button sends either a TDepotThird request
 * with a typed or scanned waybill, or a DDDeportRequestManager request. Either path, on success,
 * sets RESULT_OK and finishes.
 */
package jd.dd.waiter.ui.ordermanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IeqLogistics;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TDepotThird;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.ui.ddbase.recycler.RecyclerViewDecoratorUtils;
import jd.dd.waiter.ui.ordermanage.worker.DDDeportRequestManager;
import jd.dd.waiter.ui.ordermanage.worker.IDDDepotRequestListener;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.DensityUtil;
import jd.dd.waiter.util.FragmentUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

/*** 
 * 单个发货
 * 1，三方 - 物流单号选项
 * 2，自营 - 物流选项
 */
public class DDOrderDepotSingleActivity extends BaseActivity implements IContext, View.OnClickListener ,
        CompoundButton.OnCheckedChangeListener, IFragmentDataListener, IDDDepotRequestListener, HttpTaskRunner.IEventListener {
    /**
     * 从上一级发货界面过来的订单对象
     */
    private IepCustomerOrder mCrtOrder;

    /**
     * 当前用户选中的物流服务
     */
    private IeqLogistics mCrtLogistics;

    /**
     * 右侧抽屉页面
     */
    private DrawerLayout mDrawer;


    /**
     * Text views under holder_title in the top bar, filled in turn with nickname, phone, address
     * and pay type.
     */
    private List<TextView> mDepotTo;

    /**
     * Waybill number field; the user can type into it, or a scan result fills it.
     */
    private EditText mEtDepotLogisticsId;

    /**
     * Shows the title of the company picked in the drawer.
     */
    private TextView mTvDepotLogistics;

    private DDBaseRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyler;
    private View mDivLogisticsID;
    /**
     * Logistics-from panel; hidden at start and shown only while the chosen company is of the
     * isJDLogistics() kind.
     */
    private View mDivLogisticsFrom;
    /**
     * Refreshed on creation and again after the settings screen returns OK.
     */
    private DDUIOrderLogisticsFromController mLogisticsFrom;

    /**
     * JD 接口发货
     */
    private DDDeportRequestManager mDepotManager;

    /**
     * Reused for each send; its listener is this activity, so results arrive in onFinished.
     */
    private TDepotThird mDepotThird;

    /**
     * 通过条形码扫描界面设置物流单号
     */
    private static final int TRANSITION_CODE_ZXING = 200;

    /**
     * 选择物流公司
     */
    private static final int TRANSITION_CODE_LOGISTICS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_depot_single);

        // mCrtOrder is set only when the extra is an IepCustomerOrder.
        Serializable target = getIntent().getSerializableExtra("target");
        if(target instanceof IepCustomerOrder) {
            mCrtOrder = (IepCustomerOrder) target;
        }

        mDrawer = findViewById(R.id.div_drawer);

        mDepotTo = ViewUtils.getViewGoupAtId(findViewById(R.id.div_top), R.id.holder_title);
        mRecyler = findViewById(R.id.recycler_view);
        // The adapter gets this activity as its IContext, which supplies the row click and check
        // listeners.
        mAdapter = RecyclerViewDecoratorUtils.initAdapterFromMode(5, this, mRecyler);

        View bottom = findViewById(R.id.div_bottom);
        ViewUtils.setViewsClickListener(bottom, this, R.id.div_logistics, R.id.holder_transition);
        mTvDepotLogistics = bottom.findViewById(R.id.tv_c1);
        mEtDepotLogisticsId  = bottom.findViewById(R.id.holder_input);
        mDivLogisticsID = (View) mEtDepotLogisticsId.getParent();
        mDivLogisticsFrom = bottom.findViewById(R.id.div_center);
        mDivLogisticsFrom.setOnClickListener(this);
        // The controller is built on the panel view and refreshed once here; the panel is then
        // hidden below.
        mLogisticsFrom = DDUIOrderLogisticsFromController.initFrom(mDivLogisticsFrom);
        mLogisticsFrom.refreshLogistics();

        mDepotManager = new DDDeportRequestManager(this);

        mDepotThird = new TDepotThird();
        mDepotThird.aid = AppConfig.getInst().getAid();
        mDepotThird.uid = AppConfig.getInst().getUid();
        mDepotThird.setOnEventListener(this);

        ViewUtils.setViewVisible(mDivLogisticsFrom, false);

        ViewUtils.setViewClickListener(this, R.id.bt_bottom, this);

        initData();
    }

    @Override
    protected void onDestroy() {
        if(mDepotManager != null) {
            mDepotManager.release();
        }
        super.onDestroy();
    }

    /**
     * Height example: 3 goods → dividers = 2 × dp2px(0.5) → height = 3 × row height + dividers.
     * With no goods the height is 0.
     */
    private void initData() {
        if(mCrtOrder != null) {
            TextViewUtils.setTextForList(mDepotTo, mCrtOrder.nickname, mCrtOrder.phone, mCrtOrder.address, mCrtOrder.payType);
        }

        final List<DDVHOGoods> vhos = DDVHOFactory.getGoodsVHOFromIepCustomerOrder(mCrtOrder);
        final int size = CollectionUtils.size(vhos);
        int divideHeight = 0;
        if(size > 0) {
            divideHeight = (size - 1) * DensityUtil.dp2px(0.5f);
        }
        int maxHeight = App.px(R.dimen.height_goods_in_order_depot_single) * size + divideHeight;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mRecyler.getLayoutParams();
        mlp.height = maxHeight;
        mRecyler.setLayoutParams(mlp);

        mAdapter.setData(vhos);
    }

    /**
     * Toggles the drawer. An existing fragment is found by its simple class name and gets the
     * listener set again. A new fragment receives mode 4 and the current order.
     */
    private void showLogisticsFragment() {
        if(mDrawer.isDrawerOpen(Gravity.RIGHT)) {
            mDrawer.closeDrawer(Gravity.RIGHT);
        }else {
            final String clz = DDLogisticsFragment.class.getName();
            final String tag = DDLogisticsFragment.class.getSimpleName();
            Fragment f = FragmentUtils.getFragment(this, tag);
            if(f == null) {
                final Bundle args = new Bundle();
                args.putInt("mode", 4);
                args.putSerializable("target", mCrtOrder);
                DDLogisticsFragment fragment = (DDLogisticsFragment) FragmentUtils.startFragment(this,
                        R.id.div_fragment, clz, tag, args, false);
                fragment.setFragmentDataListener(this);
            } else {
                ((DDLogisticsFragment) f).setFragmentDataListener(this);
            }
            mDrawer.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onBackPressed() {
        if(mDrawer.isDrawerOpen(Gravity.RIGHT)) {
            mDrawer.closeDrawer(Gravity.RIGHT);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.div_logistics: {
                showLogisticsFragment();
                break;
            }
            case R.id.div_center: {
                UIHelper.startLogisticsSettingActivity(DDOrderDepotSingleActivity.this, TRANSITION_CODE_LOGISTICS);
                break;
            }
            case R.id.bt_bottom: {
                depot();
                break;
            }
            case R.id.holder_transition: {
                UIHelper.startZxing(DDOrderDepotSingleActivity.this, TRANSITION_CODE_ZXING);
                break;
            }
            default:
                break;
        }
    }

    /**
     * No company chosen yet shows a toast. Otherwise the choice follows isJDLogistics(), as in the
     * list screen.
     */
    private void depot() {
        //发货
        final IeqLogistics logistics = mCrtLogistics;
        if(logistics == null) {
            showMsg(App.string(R.string.toast_logistics_company));
        }else if(!logistics.isJDLogistics()) {
            depotAsThird(logistics);
        }else {
            List<IepCustomerOrder> order = new ArrayList<>();
            order.add(mCrtOrder);
            depotAsJD(logistics, order);
        }
    }

    /**
     * A non-empty trimmed waybill is required unless the company is of the isJDLogistics() kind;
     * depot() only calls this for other companies. The shared request is cancelled before its
     * fields are set and it runs again. The result arrives in onFinished.
     */
    private void depotAsThird(final IeqLogistics logistics) {
        if(logistics == null) {
            showMsg(App.string(R.string.toast_logistics_company));
        }else {
            String logisticsID = TextViewUtils.getText(mEtDepotLogisticsId, "").trim();
            if((mCrtLogistics != null && mCrtLogistics.isJDLogistics()) || !TextUtils.isEmpty(logisticsID)) {
                showRequestDialog();

                List<String> logisticsList = new ArrayList<>();
                logisticsList.add(logisticsID);
                mDepotThird.yunDanHaoList = logisticsList;

                if(mDepotThird != null) {
                    mDepotThird.cancel();
                }

                List<String> order = new ArrayList<>();
                order.add(mCrtOrder.id);
                mDepotThird.orderIdList = order;
                mDepotThird.orderType = mCrtOrder.orderTypeName;
                if(mCrtLogistics != null) {
                    mDepotThird.logistics = String.valueOf(mCrtLogistics.id);
                }

                mDepotThird.execute();
            }else {
                showMsg(App.string(R.string.toast_logistics_id));
            }
        }
    }

    /**
     * Invalid logistics settings block the send. The request takes the chosen company's id and the
     * order's customer pin; the outcome arrives in onRequestFinish.
     */
    private void depotAsJD(IeqLogistics logistics, List<IepCustomerOrder> orders) {
        if(logistics == null) {
            showMsg(App.string(R.string.toast_logistics_company));
        }else {
            DDWaiterLogistics logisticsSetting = AppConfig.getInst().getLogistics();
            if(logisticsSetting.checkInvalidate()) {
                showMsg(App.string(R.string.toast_order_logistics_seting));
            }else {
                List<IepCustomerOrder> order = new ArrayList<>();
                order.add(mCrtOrder);
                mDepotManager.setLogisticsCompanyID(mCrtLogistics.id);
                mDepotManager.setOrderCustomerPin(mCrtOrder.customer);
                mDepotManager.sendOrders(order, this, logisticsSetting);
            }
        }
    }

    /**
     * Drawer selection: the title is shown and the drawer closed. A target holding an IeqLogistics
     * becomes the current company. For the isJDLogistics() kind, the panel appears and invalid
     * settings open the settings screen; its return refreshes the panel.
     */
    @Override
    public void onFragmentDataProvided(Fragment fragment, DDBaseData target, Object extras) {
        if(target != null) {
            String title = target.title;
            mTvDepotLogistics.setText(title);
            mDrawer.closeDrawer(Gravity.RIGHT);

            final Object raw = target.target;
            if(raw instanceof IeqLogistics) {
                mCrtLogistics = (IeqLogistics) raw;

                boolean isJDLogstics =  mCrtLogistics != null && mCrtLogistics.isJDLogistics();
                ViewUtils.setViewVisible(mDivLogisticsFrom, isJDLogstics);
                if(isJDLogstics) {
                    DDWaiterLogistics logistics = AppConfig.getInst().getLogistics();
                    if(logistics.checkInvalidate()) {
                        UIHelper.startLogisticsSettingActivity(this, TRANSITION_CODE_LOGISTICS);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored for both request codes.
        if(resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TRANSITION_CODE_ZXING: {
                if(data != null) {
                    String result = data.getStringExtra("target");
                    // Scans over 50 characters are rejected; shorter ones replace the waybill
                    // field's text.
                    if(result.length() > 50) {
                        showMsg(App.string(R.string.toast_zxing_logistics_invalide));
                    }else {
                        TextViewUtils.setText(mEtDepotLogisticsId, result);
                    }
                }
                break;
            }
            case TRANSITION_CODE_LOGISTICS: {
                if(mLogisticsFrom != null) {
                    mLogisticsFrom.refreshLogistics();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * IContext hooks: the adapter's rows use this activity for clicks and check changes; long
     * clicks get no listener.
     */
    @Override
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getOnCheckChangedListener() {
        return this;
    }

    @Override
    public View.OnLongClickListener getOnLongClickListener() {
        return null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The goods row keeps its checked state on the DDVHOGoods found in the view's R.id.tag.
        final Object tag = buttonView.getTag(R.id.tag);
        if(tag instanceof DDVHOGoods) {
            DDVHOGoods order = (DDVHOGoods) tag;
            order.isChecked = isChecked;
        }
    }

    /**
     * Only one order is sent, so one successful request ends the screen with RESULT_OK; a failure
     * shows the server message.
     */
    @Override
    public void onRequestFinish(TBaseProtocol req,  List<String> orderID, boolean isSucess, String message) {
        if(isSucess) {
            showLongMsg(App.string(R.string.depot_success));
            setResult(Activity.RESULT_OK);
            finish();
        }else {
            showMsg(message);
        }
    }

    /**
     * Empty because onRequestFinish already handles the single order.
     */
    @Override
    public void onRequestTotalFinish(List<IepCustomerOrder> pendingOrders, List<IepCustomerOrder> successOrders, boolean isCancel) {

    }

    @Override
    public void onFinished(Message msg) {
        // Returns early when AsyncUtils.checkInValid reports this activity, or when no request
        // exists; otherwise it mirrors onRequestFinish.
        if(AsyncUtils.checkInValid(this) || mDepotThird == null) {
            return;
        }

        dismissRequestDialog();

        if(mDepotThird.isSuccess()) {
            showLongMsg(App.string(R.string.depot_success));
            setResult(Activity.RESULT_OK);
            finish();
        }else {
            showMsg(mDepotThird.getMsg());
        }
    }
}
