/*
 * Sends a batch of customer orders through depot requests one at a time, allocating a logistics ID
 * before each one. sendOrders copies the orders, rebuilds both protocol objects and calls
 * depotAtAllocateLogisticsID. That method shows a progress dialog and runs TPreAllocateLogisticsID
 * for the order at mCrtIndex. On success, depotOrder fills the shared TDepotJD with that order,
 * the allocated IDs and the merged extra fields, then runs it. Each depot result goes to
 * onRequestFinish, successful orders are collected, and the chain moves to the next order. When no
 * orders remain, the dialog is dismissed and onRequestTotalFinish receives the full and successful
 * lists.
 */
package jd.dd.waiter.ui.ordermanage.worker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IeqStringList;
import jd.dd.waiter.http.protocol.TDepotJD;
import jd.dd.waiter.http.protocol.TPreAllocateLogisticsID;
import jd.dd.waiter.ui.ordermanage.DDWaiterLogistics;
import jd.dd.waiter.ui.temp.ProgressDialog;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;

/**
 * 待出库订单出库请求处理管理类
 *
 */
public class DDDeportRequestManager implements DialogInterface.OnCancelListener
{
    /**
     * Set when the dialog is cancelled and cleared by initRequest. Both callbacks and
     * depotAtAllocateLogisticsID check it before going further.
     */
    private boolean isCancel = false;

    private ProgressDialog mDialog;
    private Context mContext;
    /**
     * Index of the next order to allocate for. It is incremented right after each allocation
     * starts, so inside callbacks it is one past the current order; with three orders, the first
     * allocation leaves it at 1.
     */
    private int mCrtIndex;
    /**
     * One protocol object of each kind is reused for every order, and its fields are overwritten
     * per order. The batch therefore depends on requests running strictly one after another.
     */
    private TDepotJD mDepot;
    private TPreAllocateLogisticsID mReqLogistics;
    private List<IepCustomerOrder> mPendingOrders;
    private List<IepCustomerOrder> mSuccessOrders;
    private IDDDepotRequestListener mListener;
    private DDWaiterLogistics mLogisticsSetting;
    /**
     * Extra depot fields keyed by field name. In depotOrder, entries here take priority over the
     * order's customer and over the logistics settings.
     */
    private Map<String, String> mAdditionalParams;

    public DDDeportRequestManager(Context context)
    {
        mContext = context;
    }

    /**
     * Cancels both in-flight requests and hides the dialog, but keeps mDialog so it can be shown
     * again.
     */
    private void reset()
    {
        if(mReqLogistics != null)
        {
            mReqLogistics.cancel();
        }

        if(mDepot != null)
        {
            mDepot.cancel();
        }

        if(mDialog != null)
        {
            mDialog.dismiss();
        }
    }

    /**
     * 提供一些出库接口需要的额外的参数
     *
     * @param addtional 额外的参数，请参考出库接口所需字段，各字段名称传递值为Map的key，各字段的数值正常通过String传递，为Map的value
     * @see TDepotJD#setAdditionalParams(Map)
     */
    public void setAdditionalParams(Map<String, String> addtional)
    {
        mAdditionalParams = addtional;
    }

    /**
     * 设置订单所属用户，通过额外参数传递
     *
     * @param pin 用户pin值
     */
    public DDDeportRequestManager setOrderCustomerPin(String pin)
    {
        if(mAdditionalParams == null)
        {
            mAdditionalParams = new HashMap<>();
        }
        // A pin set here overrides the order's own customer in depotOrder.
        mAdditionalParams.put("pin", pin);
        return this;
    }

    /**
     * 设置订单物流公司
     *
     * @param companyID 物流公司ID
     */
    public DDDeportRequestManager setLogisticsCompanyID(long companyID)
    {
        if(mAdditionalParams == null)
        {
            mAdditionalParams = new HashMap<>();
        }
        // The company ID is stored as its decimal string.
        mAdditionalParams.put("logistics", String.valueOf(companyID));
        return this;
    }

    /**
     * Only an Activity context can count as invalid. Any other Context, including null after
     * release, passes this check.
     */
    private boolean checkInvalidate()
    {
        boolean invalid = false;
        if(mContext instanceof Activity)
        {
            Activity act = (Activity) mContext;
            invalid = AsyncUtils.checkInValid(act);
        }
        return invalid;
    }

    private void initRequest()
    {
        // Cancels requests from any earlier batch before new protocol objects replace them.
        reset();
        isCancel = false;

        mReqLogistics = new TPreAllocateLogisticsID();
        mReqLogistics.setOnEventListener(new HttpTaskRunner.IEventListener()
        {
            @Override
            public void onFinished(Message msg)
            {
                if(checkInvalidate() || isCancel)
                {
                    return;// 被打断
                }
                IeqStringList result = mReqLogistics.mResult;
                // A failed allocation sends no depot request for this order and moves on to the
                // next one, or reports the batch totals when none is left.
                if(mReqLogistics.isSuccess())
                {
                    IepCustomerOrder order = mReqLogistics.mCrtOrder;
                    // The allocated ID list becomes the depot request's ID list for this order.
                    depotOrder(order, result.result);
                }
                else if(!depotAtAllocateLogisticsID())
                {
                    if(mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    if(mListener != null)
                    {
                        mListener.onRequestTotalFinish(mPendingOrders, mSuccessOrders, isCancel);
                    }
                }
            }
        });
        mDepot = new TDepotJD();
        mDepot.setOnEventListener(new HttpTaskRunner.IEventListener()
        {
            @Override
            public void onFinished(Message msg)
            {
                if(checkInvalidate() || isCancel)
                {
                    return;
                }
                String hint = mDepot.getMsg();
                if(mListener != null)
                {
                    // Each order is reported to the listener before it is added to the success
                    // list.
                    mListener.onRequestFinish(mDepot, mDepot.orderIdList, mDepot.isSuccess(), hint);
                }
                if(mDepot.isSuccess())
                {
                    // mDepot.order holds the order that depotOrder just sent.
                    CollectionUtils.append(mSuccessOrders, mDepot.order);
                }

                // 继续索要物流ID
                boolean isMore = depotAtAllocateLogisticsID();
                if(!isMore)
                {
                    if(mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    if(mListener != null)
                    {
                        mListener.onRequestTotalFinish(mPendingOrders, mSuccessOrders, isCancel);
                    }
                }
            }
        });
    }

    public void sendOrders(final List<IepCustomerOrder> orders, IDDDepotRequestListener listener, DDWaiterLogistics logisticsSetting)
    {
        int size = CollectionUtils.size(orders);
        // An empty batch or an invalid Activity returns without any callback.
        if(size == 0 || checkInvalidate())
        {
            return;
        }
        // Must run before the batch starts, because it creates the protocol objects that
        // depotAtAllocateLogisticsID uses.
        initRequest();

        mPendingOrders = new ArrayList<IepCustomerOrder>();
        mSuccessOrders = new ArrayList<>();
        // Copies the caller's list, so later changes to it cannot shift mCrtIndex.
        mPendingOrders.addAll(orders);
        mLogisticsSetting = logisticsSetting;
        mListener = listener;
        mCrtIndex = 0;
        depotAtAllocateLogisticsID();
    }

    private boolean depotAtAllocateLogisticsID()
    {
        boolean ret = false;
        // After a cancel no new allocation starts, and false is returned.
        if(isCancel == true)
        {
            return ret;
        }

        int size = CollectionUtils.size(mPendingOrders);
        if(mCrtIndex < size)
        {
            // The dialog is created once per manager and reused; reset only dismisses it.
            if(mDialog == null)
            {
                isCancel = false;
                mDialog = new ProgressDialog(mContext);
                mDialog.setOnCancelListener(this);
                mDialog.show();
            }
            else
            {
                mDialog.show();
            }
            // Progress is 1-based, so the second of three orders shows 2 of 3.
            mDialog.setProgress(mCrtIndex + 1, size);
            // Requests exactly one logistics ID per order.
            mReqLogistics.count = 1;
            mReqLogistics.mCrtOrder = mPendingOrders.get(mCrtIndex);
            mReqLogistics.execute();

            ret = true;
            ++mCrtIndex;
        }
        return ret;
    }

    private void depotOrder(final IepCustomerOrder order, List<String> logisticsID)
    {
        // Sends nothing when the order is null or the Activity is invalid.
        if(!checkInvalidate() && order != null)
        {
            int total = CollectionUtils.size(mPendingOrders);
            String s = mCrtIndex + "/" + total;

            List<String> orderID = new ArrayList<>();
            orderID.add(order.id);
            mDepot.yunDanHaoList = logisticsID;
            mDepot.orderIdList = orderID;
            mDepot.order = order;
            // collect is true exactly when the order is not paid.
            mDepot.collect = !order.isOrderPaid();

            // A fresh map is built for each order. Writing defaults into mAdditionalParams would
            // carry the first order's customer pin into every later order.
            Map<String, String> params = new HashMap<>();
            if(mAdditionalParams != null && !mAdditionalParams.isEmpty())
            {
                params.putAll(mAdditionalParams);
            }

            // 设置订单客户，额外参数未指定时使用订单中的用户
            if(!params.containsKey("pin"))
            {
                params.put("pin", order.customer);
            }

            // 使用设置页面的发货人信息，额外参数中已有的字段优先
            if(mLogisticsSetting != null)
            {
                if(!params.containsKey("senderName"))
                {
                    params.put("senderName", mLogisticsSetting.getFrom());
                }

                if(!params.containsKey("senderMobile"))
                {
                    params.put("senderMobile", mLogisticsSetting.getPhone());
                }

                if(!params.containsKey("senderAddr"))
                {
                    params.put("senderAddr", mLogisticsSetting.getAddr());
                }
            }
            mDepot.setAdditionalParams(params);
            mDepot.execute();
        }
    }

    public void release()
    {
        // Cancels any requests, then drops the Context.
        reset();
        if(mContext != null)
        {
            mContext = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The flag is set before reset, so callbacks that still arrive exit early.
        isCancel = true;
        reset();
    }
}
