/*
 * A recycler-list screen that ships the orders the user selects, all in one action. The logistics
 * company comes from the host activity, and depot() chooses a path by isJDLogistics(). For other
 * companies, TDepotThird sends order ids with paired waybill numbers and reports back through
 * onFinished. For the isJDLogistics() path, DDDeportRequestManager sends the orders, calls
 * onRequestFinish for each request and onRequestTotalFinish once at the end. Waybill numbers come
 * from a scan: a row click caches its order in mCacheOrder and onActivityResult writes the scanned
 * text onto it. onViewCreated must run before any shipping, because it builds both request
 * objects.
 */
package jd.dd.waiter.ui.ordermanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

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
import jd.dd.waiter.ui.ActivityOrderDetail;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.fragment.BaseRecyclerFragment;
import jd.dd.waiter.ui.ordermanage.worker.DDDeportRequestManager;
import jd.dd.waiter.ui.ordermanage.worker.IDDDepotRequestListener;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.ViewUtils;
import jd.dd.waiter.util.jss.StringUtils;

/**
 * 订单发货
 */
public class DDOrderDepotFragment extends BaseRecyclerFragment implements HttpTaskRunner.IEventListener, IDDDepotRequestListener{
    private TextView mBottomToggle;
    /**
     * Select-all checkbox in the bottom bar; its listener is detached briefly in
     * handleCompoundButtonCheckChanged.
     */
    private CheckBox mBottomCb;
    /**
     * Row waiting for a scan result; set when a holder_transition view is clicked, then used and
     * cleared in onActivityResult.
     */
    private DDVHOOrder mCacheOrder;
    /**
     * Built in onViewCreated and released and nulled in onDestroyView, so each new view gets a
     * fresh instance.
     */
    private DDOrderOperate mOperate;

    /**
     * 三方接口发货
     */
    private TDepotThird mDepotThird;

    /**
     * JD 接口发货
     */
    private DDDeportRequestManager mDepotJd;

    @Override
    protected int layoutID() {
        return R.layout.fragment_order_depot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null check pairs with onDestroyView, which nulls the field so a recreated view
        // builds a new one.
        if(mOperate == null) {
            mOperate = new DDOrderOperate(helper());
        }

        // A new request is built with each view; its listener is this fragment, so its result
        // arrives in onFinished.
        mDepotThird = new TDepotThird();
        mDepotThird.aid = AppConfig.getInst().getAid();
        mDepotThird.uid = AppConfig.getInst().getUid();
        mDepotThird.setOnEventListener(this);

        mDepotJd = new DDDeportRequestManager(getContext());


        // The checkbox and button are looked up inside the bottom bar only, and the button click
        // is routed to handleHolderClicked.
        View bottom = view.findViewById(R.id.div_bottom);
        mBottomCb = ViewUtils.findViewById(bottom, R.id.holder_checkbox);
        ViewUtils.setViewClickListener(bottom, R.id.bt_bottom, this);
        ViewUtils.addComponentButtonCheckListener(mBottomCb, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mOperate != null) {
            mOperate.releaseResource();
            mOperate = null;
        }
    }

    /**
     * The first switch handles the bottom button and the scan view; only if neither matched is the
     * order read from the holder tag. The tv_c3, holder_pin and holder_main cases leave ret false,
     * so super.handleHolderClicked still runs after them.
     */
    @Override
    protected boolean handleHolderClicked(int id, Object tag, View v) {
        boolean ret = false;
        switch (id) {
            case R.id.bt_bottom: {
                depot();
                ret = true;
                break;
            }
            case R.id.holder_transition: {
                // The order is read from the view tag under R.id.tag, not from the holder tag.
                // TRANSITION_CODE_ZXING is the request code that onActivityResult matches.
                Object raw = v.getTag(R.id.tag);
                if(raw instanceof DDVHOOrder) {
                    mCacheOrder = (DDVHOOrder) raw;
                    UIHelper.startZxing(getContext(), DDOrderDepotActivity.TRANSITION_CODE_ZXING);
                }
                ret = true;
                break;
            }
            default:
                break;
        }

        if(!ret) {
            // A tag that carries no order gets no action here and goes on to the superclass.
            IepCustomerOrder order = DDVHOFactory.getOrderFromVHO(tag);
            if(order != null) {
                switch (id) {
                    case R.id.tv_c3:
                    case R.id.holder_pin: {
                        String fromApp = order.app;
                        // An empty app value falls back to "im.customer"; the holder_main case
                        // below does the same.
                        if(TextUtils.isEmpty(fromApp)) {
                            fromApp = "im.customer";
                        }
                        UIHelper.showChatActivity(getContext(), order.customer, fromApp, false);
                        break;
                    }
                    case R.id.holder_main: {
                        //显示详情
                        String app = order.app;
                        if(TextUtils.isEmpty(order.app)) {
                            app = "im.customer";
                        }
                        startActivity(ActivityOrderDetail.getIntent(getContext(), order.id, order.customer, app));
                        break;
                    }
                    case R.id.tv_b1: {
                        ret = true;
                        mOperate.showOrderRemarkAtVender(getContext(), order, null);
                        break;
                    }
                    case R.id.tv_b2: {
                        ret = true;
                        mOperate.showOrderRemarkAtCustomer(getContext(), order.remark);
                        break;
                    }
                }

            }
        }

        return ret || super.handleHolderClicked(id, tag, v);
    }

    /**
     * A null company only shows a toast. Both selection lists come from the same adapter rows, but
     * only one is used: row holders for the waybill path, plain orders for the isJDLogistics()
     * path.
     */
    private void depot() {
        //发货
        final IeqLogistics logistics = logistics();
        if(logistics == null) {
            showMsg(App.string(R.string.toast_logistics_company));
        }else {
            List<DDBaseData> rows = mAdapter.getData();
            List<DDVHOOrder> selectVHO = DDVHOFactory.getSelectedVHOFromVHO(rows);
            List<IepCustomerOrder> selectOrders = DDVHOFactory.getSelectedOrderFromVHO(rows);
            if(!logistics.isJDLogistics()) {
                depotAsThird(logistics, selectVHO);
            }else {
                depotAsJD(logistics, selectOrders);
            }
        }
    }

    /**
     * Rows whose target is not an IepCustomerOrder are skipped. The order type sent is the one
     * from the last matching order. A waybill is added only when non-empty, so equal list sizes
     * mean every selected order has one. Example: 3 selected orders, 2 scanned → sizes 3 and 2 →
     * toast_logistics_id and no request.
     */
    private void depotAsThird(IeqLogistics logistics, List<DDVHOOrder> selectVHO) {
        if(logistics == null) {
            showMsg(App.string(R.string.toast_logistics_company));
        }else {
            final int size = CollectionUtils.size(selectVHO);
            List<String> orderID = new ArrayList<>();
            List<String> yundanID = new ArrayList<>();
            String orderTypeName = "";
            for (int i = 0; i < size; i++) {
                DDVHOOrder orderVHO = selectVHO.get(i);
                final Object target = orderVHO.target;
                if(target instanceof IepCustomerOrder) {
                    IepCustomerOrder order = (IepCustomerOrder) target;
                    orderID.add(order.id);
                    orderTypeName = order.orderTypeName;

                    String logisticsID = orderVHO.mCacheLogisticsId;
                    if(!TextUtils.isEmpty(logisticsID)) {
                        yundanID.add(logisticsID);
                    }
                }
            }

            // No matching selected order: nothing is sent.
            if(orderID.size() == 0) {
                showMsg(App.string(R.string.toast_order_none));
            }else if(orderID.size() != yundanID.size()) {
                showMsg(App.string(R.string.toast_logistics_id));
            }else {
                mDepotThird.logistics = String.valueOf(logistics.id);
                mDepotThird.orderIdList = orderID;
                mDepotThird.orderType = orderTypeName;
                mDepotThird.yunDanHaoList = yundanID;

                // The dialog shown next is dismissed in onFinished when this request ends.
                mDepotThird.execute();
                showRequestDialog();
            }
        }
    }

    /**
     * Needs at least one order and valid logistics settings from AppConfig (checkInvalidate
     * false). Results come back through onRequestFinish and onRequestTotalFinish.
     */
    private void depotAsJD(IeqLogistics logistics, List<IepCustomerOrder> orders) {
        if(logistics == null) {
            showMsg(App.string(R.string.toast_logistics_company));
        }else {
            final int size = CollectionUtils.size(orders);
            if(size == 0) {
                showMsg(App.string(R.string.toast_order_none));
            }else {
                DDWaiterLogistics logisticsSetting = AppConfig.getInst().getLogistics();
                if(logisticsSetting.checkInvalidate()) {
                    showMsg(App.string(R.string.toast_order_logistics_seting));
                }else {
                    mDepotJd.setLogisticsCompanyID(logistics.id);
                    mDepotJd.sendOrders(orders, this, logisticsSetting);
                }
            }
        }
    }

    /**
     * Returns null when the host activity is not an ILogisticsProvider or the provider has none
     * set.
     */
    private IeqLogistics logistics() {
        IeqLogistics ret = null;
        final FragmentActivity activity = getActivity();
        if(activity instanceof ILogisticsProvider) {
            ILogisticsProvider target = (ILogisticsProvider) activity;
            ret = target.getLogistics();
        }
        return ret;
    }

    /**
     * For the select-all box, setOrderSelected applies to every row, and the list refreshes only
     * when it reports a change. For a row box, the state is stored on its DDVHOOrder. Unchecking
     * any row also clears select-all.
     */
    @Override
    protected boolean handleCompoundButtonCheckChanged(CompoundButton buttonView, boolean isChecked, Object tag) {
        boolean ret = false;
        if(buttonView == mBottomCb) {
            if(mAdapter != null) {
                final List<DDBaseData> vhos = mAdapter.getData();
                final boolean isSet = DDVHOFactory.setOrderSelected(vhos, isChecked);
                if(isSet) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            ret = true;
        }else {
            if(tag instanceof DDVHOOrder) {
                DDVHOOrder order = (DDVHOOrder) tag;
                order.isChecked = isChecked;
            }
            if(!isChecked && mBottomCb.isChecked()) {
                // With the listener detached, setChecked(false) does not reach the branch above,
                // which would deselect every row.
                mBottomCb.setOnCheckedChangeListener(null);
                mBottomCb.setChecked(false);
                mBottomCb.setOnCheckedChangeListener(this);
            }
        }
        // Row changes leave ret false, so the superclass also handles them.
        return ret || super.handleCompoundButtonCheckChanged(buttonView, isChecked, tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The request code matches the one used in handleHolderClicked. The scanned text is
            // read from the "target" extra; resultCode is not checked, only that data is present.
            case DDOrderDepotActivity.TRANSITION_CODE_ZXING: {
                if(data != null) {
                    String result = data.getStringExtra("target");
                    // Scans longer than 50 characters are rejected and mCacheOrder is kept.
                    if(result.length() > 50) {
                        showMsg(App.string(R.string.toast_zxing_logistics_invalide));
                    }else if(mCacheOrder != null) {
                        // Clearing the cache stops a later scan from overwriting the same row.
                        mCacheOrder.mCacheLogisticsId = result;
                        mCacheOrder = null;

                        if(mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFinished(Message msg) {
        // Returns early when AsyncUtils.checkInValid reports this fragment, or when no request
        // exists.
        if(AsyncUtils.checkInValid(this) || mDepotThird == null) {
            return;
        }

        dismissRequestDialog();

        if(mDepotThird.isSuccess()) {
            // On success the host activity's result is set to OK; the list itself is not changed
            // here.
            getActivity().setResult(Activity.RESULT_OK);
            showLongMsg(App.string(R.string.depot_success));
        }else {
            showMsg(mDepotThird.getMsg());
        }
    }

    /**
     * 响应接口返回的结果，去掉UI布局中相应的订单数据
     */
    private void syncOrder(List<String> orderID) {
        // A null or empty id list changes nothing.
        if(CollectionUtils.isListEmpty(orderID)) {
            return;
        }

        // Works on a copy walking from the end, so removing the current row does not shift rows
        // not yet visited. Each matched id is removed from orderID, which mutates the caller's
        // list, and the walk stops once no ids are left. Example: rows [A,B,C], ids [C,A]: C goes
        // at index 2, B is kept, A goes at index 0, leaving [B].
        List<DDBaseData> rows = mAdapter.getData();
        final List<DDBaseData> copy = new ArrayList<>();
        int originalSize = CollectionUtils.size(rows);
        if(originalSize> 0) {
            copy.addAll(rows);
            //包含对象，可以直接在copy中去掉元素
            for (int index = originalSize - 1; index >= 0; --index) {
                final DDBaseData data = copy.get(index);
                IepCustomerOrder order = DDVHOFactory.getOrderFromVHO(data);
                if(order != null) {
                    final int matchSize = CollectionUtils.size(orderID);
                    if(matchSize == 0) {
                        break;
                    }
                    for(int oidIndex = matchSize - 1; oidIndex >= 0; --oidIndex) {
                        final String targetOrder = orderID.get(oidIndex);
                        if(StringUtils.isStringEquals(targetOrder, order.id)) {
                            copy.remove(index);
                            orderID.remove(oidIndex);
                        }
                    }
                }
            }
        }

        // The adapter is reset only when at least one row was removed.
        if(originalSize != copy.size()) {
            mAdapter.setData(copy);
        }
    }

    /**
     * Called once per finished request. On success the shipped orders leave the list; failures are
     * left to the summary in onRequestTotalFinish.
     */
    @Override
    public void onRequestFinish(TBaseProtocol req, List<String> orderID, boolean isSucess, String message) {
        //请求队列上的json请求结束
        if(isSucess) {
            syncOrder(orderID);
        }
    }

    /**
     * failed = pending − success. Example: 5 pending, 3 succeeded → the message gets 5, 3, 2, the
     * result is set OK and the screen stays open. Only with zero failures does the activity
     * finish.
     */
    @Override
    public void onRequestTotalFinish(List<IepCustomerOrder> pendingOrders, List<IepCustomerOrder> successOrders, boolean isCancel) {
        //请求队列上的json请求全部结束
        final int size = CollectionUtils.size(pendingOrders);
        final int successSize = CollectionUtils.size(successOrders);
        final int failedSize = size - successSize;
        String msg = App.stringWithFormat(R.string.depot_success_failed, size, successSize, failedSize);
        showLongMsg(msg);

        if(successSize > 0 && !AsyncUtils.checkInValid(this)) {
            getActivity().setResult(Activity.RESULT_OK);
            if(failedSize == 0) {
                getActivity().finish();
            }
        }
    }
}
