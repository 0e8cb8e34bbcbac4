/*
 * Shows one customer's name, avatar, default phone number and order list, and places calls to
 * them. initData reads the fragment arguments, wires two reused request objects (the order list
 * reports to this fragment's onFinished, the call has its own listener) and fires the order-list
 * and account-info requests. Tapping an item's icon runs sendCall; on success a
 * DDCallTelDialogFragment tagged "dialog" is added. A later "call_result" packet is passed to that
 * dialog by showCallResult, which also refreshes the remaining-call text. initViews sets
 * AppConfig's interceptProtocolCallResult flag and onDestroyView clears it, so the flag tracks
 * this view's lifetime.
 */
package jd.dd.waiter.ui.call;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_call_result;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.http.protocol.TCallCall;
import jd.dd.waiter.http.protocol.TCallCustomerPhoneList;
import jd.dd.waiter.httpv2.RetrofitTools;
import jd.dd.waiter.httpv2.call.ReqCallService;
import jd.dd.waiter.httpv2.call.RespCallAccountInfo;
import jd.dd.waiter.ui.ddbase.DDVHOMap;
import jd.dd.waiter.ui.ddbase.recycler.DDRecyclerViewLoadableFragment;
import jd.dd.waiter.ui.dialog.DialogBuilder;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.TextViewUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Telephone Call Fragment
 */
public class DDCallTelFragment extends DDRecyclerViewLoadableFragment
        implements SwipeRefreshLayout.OnRefreshListener
        , HttpTaskRunner.IEventListener{
    // 客户昵称
    private TextView mCustomerPin;
    // 客户头像
    private ImageView mAvatar;
    // 客户在IM APP 的ID
    private String customerPin;
    // 客户来源
    private String customerApp;
    // 客户的电话
    private String customerPhone;
    // 会话ID
    private String accountId;

    // 请求参数
    private TCallCustomerPhoneList mGetOrderList = new TCallCustomerPhoneList();

    // 请求参数
    private TCallCall tCallCall = new TCallCall();

    // 客户的头像的网络地址
    private String customerAvatar;

    /**
     * Filled by the account-info callback, and only when the parsed permissions allow telephone
     * calls; otherwise it keeps its layout text.
     */
    private TextView mTvAccountTelAvaiableInfo;

    // 显示:: 电话拨号剩余次数
    private Call<RespCallAccountInfo> mCallAccountInfo;

    // 请求接口对象
    private ReqCallService callService;

    /**
     * Only packets whose type is "call_result" are handled; the cast relies on packets of that
     * type being down_call_result instances.
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);

        String type = packet.type;
        if("call_result".equals(type)){
            down_call_result callResult = (down_call_result) packet;
            showCallResult(callResult);
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.fragment_call_tel;
    }

    @Override
    protected void initViews(View root){
        super.initViews(root);
        mCustomerPin = (TextView) root.findViewById(R.id.username);
        mAvatar = (ImageView) root.findViewById(R.id.avatar);
        mTvAccountTelAvaiableInfo = (TextView) root.findViewById(R.id.tv_t3);

        // init http service
        callService = RetrofitTools
                .tool()
                .getRetrofit()
                .create(ReqCallService.class);

        // Set once the views exist and cleared again in onDestroyView.
        AppConfig.getInst().interceptProtocolCallResult = true;
    }

    @Override protected boolean initNav(NavigationBar navigationBar) {
        navigationBar.setTitle(R.string.title_tel);
        navigationBar.setDisplayOptions(4);
        // The back item's id R.id.back is what onNavigationItemClick matches to finish the
        // activity.
        navigationBar.getPrimaryNavigationBarItemGroup()
                .addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
        return true;
    }

    /**
     * 每一个Item被选中
     */
    @Override
    protected boolean handleHolderClicked(int id, Object tag, View v) {

        // A click on holder_icon is always consumed here; other ids fall through to the
        // superclass.
        boolean ret = false;
        switch (id) {
            case R.id.holder_icon: {
                ret = true;
                // A tag that is not an IepCustomerOrder, such as the default phone row, leaves
                // order null, so sendCall dials customerPin with no order id.
                IepCustomerOrder order = null;
                if(tag instanceof  IepCustomerOrder){
                    order = (IepCustomerOrder) tag;
                }
                sendCall(order);
            }
            break;
        }
        return ret || super.handleHolderClicked(id, tag, v);
    }

    /**
     *
     * @param callResult call_result 数据包
     */
    private void showCallResult(down_call_result callResult){
        // Falls back to label_call_error when the packet is null or carries an empty message.
        String msg = "";
        if(callResult != null){
            msg = callResult.getMsg();
        }

        if(TextUtils.isEmpty(msg)){
            msg = App.string(R.string.label_call_error);
        }

        // "dialog" is the tag showPhoneDialog adds under; if that dialog is not attached the hint
        // is dropped, but the account info is still refreshed.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("dialog");
        if (fragment instanceof DDCallTelDialogFragment) {
            DDCallTelDialogFragment tel ;
            tel = (DDCallTelDialogFragment)fragment;
            tel.showHint(msg);
        }

        // refresh the account info
        sendRequestAcountInfo();
    }

    private void sendCall(IepCustomerOrder order){
        // The progress dialog is dismissed in tCallCall's onFinished listener set up in initData.
        showRequestDialog();
        if (order == null){
            // tCallCall is a single reused request, so every field is overwritten on each call;
            // mOrder is kept so the finish listener can pass the same order to showPhoneDialog.
            tCallCall.mOrder = null;
            tCallCall.orderId = "";
            tCallCall.called = customerPin;
            tCallCall.caller = AppConfig.getInst().getUid();
        }else{
            tCallCall.mOrder = order;
            tCallCall.orderId = order.id;
            tCallCall.called = order.customer;
            tCallCall.caller = AppConfig.getInst().getUid();
        }

        tCallCall.accountId = accountId;
        tCallCall.execute();
    }

    private void sendRequestAcountInfo(){
        // accountId stays null only when the fragment had no arguments; then no request is sent.
        if(accountId != null){
            if(mCallAccountInfo != null){
                // Cancelling the previous call means only the latest request can update the text,
                // since the callback returns early for cancelled calls.
                mCallAccountInfo.cancel();
            }
            mCallAccountInfo = callService.getAccountInfo(
                    SellerConstant.DOMAIN_CALL
                    , AppConfig.getInst().getUid()
                    , AppConfig.getInst().getAid()
                    , TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]
                    , "android"
                    , accountId
                    , "accountInfo");

            mCallAccountInfo.enqueue(mAccountInfoCallBack);
        }
    }

    private Callback<RespCallAccountInfo> mAccountInfoCallBack = new Callback<RespCallAccountInfo>() {
        @Override
        public void onResponse(Call<RespCallAccountInfo> call, Response<RespCallAccountInfo> response) {
            // Skips responses for calls cancelled by a newer request or by onDestroyView.
            if (call.isCanceled()) {
                return;
            }
            RespCallAccountInfo resp = response.body();
            if (resp != null) {
                // if is success
                // we parse the permissions for seller
                if (resp != null && resp.isSuccess()) {
                    // parsePermission must run before isPermissionTelAvailable is read, because
                    // that flag is set from the parsed response.
                    resp.parsePermission();
                    if (resp.isPermissionTelAvailable) {
                        TextViewUtils.setText(mTvAccountTelAvaiableInfo, resp.getTelAccountInfo());
                    }
                }
            }
        }

        // A failed request leaves the displayed account text unchanged.
        @Override
        public void onFailure(Call<RespCallAccountInfo> call, Throwable t) {
            // ignore me
        }
    };

    /**
     * 显示拨打电话的窗口
     */
    private void showPhoneDialog(IepCustomerOrder order) {
        Bundle bundle = new DialogBuilder()//
                .setDialogLayout(R.layout.dialog_phone)//
                .setDialogMsg(R.string.app_name)//
                .build();
        // With no order the number comes from the "channel" argument; with an order, the order's
        // own phone is shown.
        String s = (order == null) ? customerPhone : order.phone;
        bundle.putString("customer", customerPin);
        bundle.putString("channel", s);
        bundle.putString("img", customerAvatar);
        bundle.putString("status", App.string(R.string.label_call_hint));
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment fragment = Fragment.instantiate(getActivity(), DDCallTelDialogFragment.class.getName());
        if (null != bundle)
            fragment.setArguments(bundle);
        ft.add(fragment, "dialog");
        // commitAllowingStateLoss lets the dialog be added even after the host's state was saved,
        // at the cost of it not surviving a state restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key defaults to "" when absent, so these fields are non-null whenever arguments
            // exist.
            customerPin = bundle.getString("customer", "");// 获取客户PIN或昵称。
            customerApp = bundle.getString("customer_app", ""); // 客户来源
            customerPhone = bundle.getString("channel", ""); // 获取默认customer电话。
            accountId = bundle.getString("target", "");
        }

        // 根据客户PIN和来源从本地获取客户信息
        TbCustomer customer = AppConfig.getInst().
                getMyCustomer(CommonUtil
                        .formatAppPin(customerPin, customerApp));
        TextViewUtils.setText(mCustomerPin, customerPin);

        if (customer != null) {
            customerAvatar = customer.avatar;
        }

        // 头像
        if (TextUtils.isEmpty(customerAvatar)) {
            ImageLoader.getInstance().displayCircleResource(mAvatar, R.drawable.ic_default_avatar);
        } else {
            ImageLoader.getInstance().displayCircleImage(mAvatar, customerAvatar, R.drawable.ic_default_avatar);
        }

        addAutoFinishTasker(mGetOrderList);
        addAutoFinishTasker(tCallCall);

        // 获取客户订单的列表
        mGetOrderList.aid = AppConfig.getInst().getAid();
        mGetOrderList.uid = AppConfig.getInst().getUid();
        mGetOrderList.customer = customerPin;
        // This fragment's own onFinished builds the list from the order response.
        mGetOrderList.setOnEventListener(this);

        // 给用户拨打电话
        tCallCall.aid = AppConfig.getInst().getAid();
        tCallCall.uid = AppConfig.getInst().getUid();
        tCallCall.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                // Returns before touching views or dialogs when AsyncUtils.checkInValid reports
                // this fragment invalid.
                if (AsyncUtils.checkInValid(DDCallTelFragment.this)) return;
                dismissRequestDialog();
                TCallCall call = tCallCall;
                // On failure the server message is shown; on success the phone dialog opens for
                // the order chosen in sendCall, or the default number when that was null.
                if (!call.responseSuccess()) {
                    showMyMsg(false, call.msg);
                } else {
                    showPhoneDialog(call.mOrder);
                }
            }
        });
        sendReq(false);
        // Request Account Info
        sendRequestAcountInfo();
    }
    @Override
    protected void onLoadMoreTrigged(){
        super.onLoadMoreTrigged();
        // No further page is requested; after 2000 ms the footer is switched to status 4.
        App.runDelay(new Runnable(){
            @Override
            public void run() {
                footerStatus(4);
            }
        }, 2000L);
    }

    private void sendReq(boolean isRefreshManual) {
        mGetOrderList.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps the pending account-info response from writing into views that are
        // being discarded.
        if(mCallAccountInfo != null){
            mCallAccountInfo.cancel();
        }
        AppConfig.getInst().interceptProtocolCallResult = false;
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        super.onNavigationItemClick(item);
        switch (item.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        sendReq(true);
    }
    /**
     * 获取客户订单的回调
     */
    @Override
    public void onFinished(Message msg) {
        // The default-phone row (viewType 1) goes first, and only when a default number exists.
        // For example, a number plus three orders on page 1 gives four rows.
        List<DDVHOMap> mVHOs = new ArrayList<>();

        // 多多数据源初始化
        if (!TextUtils.isEmpty(customerPhone)) {
            SparseArray<CharSequence> extra = new SparseArray<>();
            extra.put(R.id.tv_t1, App.stringWithFormat(R.string.label_call_tel_phone, customerPhone, ""));
            DDVHOMap defaultCallVHO = new DDVHOMap();
            defaultCallVHO.mExtra = extra;
            defaultCallVHO.viewType = 1;
            mVHOs.add(defaultCallVHO);
        }

        if (mGetOrderList.responseSuccess()) {
            // Page 1 replaces the whole list, including the default row; later pages append only
            // the new orders.
            if(mGetOrderList.page == 1){
                // 非分页加载
                CollectionUtils.append(mVHOs, mGetOrderList.mOrders);
                onDataChanged(mVHOs);
            }else{
                // 分页加载
                onDateAppend(mGetOrderList.mOrders);
            }

        }else{
            String hintStr = CommonUtil.
                    getHintMessageFromTBaseProtocol(mGetOrderList);
            showMyMsg(false, hintStr);
            // On failure the list is still reset, so the default-phone row alone (or nothing) is
            // shown.
            onDataChanged(mVHOs);
        }
    }
}
