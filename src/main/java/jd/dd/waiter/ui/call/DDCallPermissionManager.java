/*
 * Fetches the VOIP call permissions of the shop and the agent over Retrofit and pushes the result
 * to registered IDDCallPermissionListener objects. The chain starts with shop info, which supplies
 * the account ID. It then asks for account info when the shop flag is false, and ends with the
 * agent check. Each callback either starts the next step or ends the chain by setting mStatus and
 * dispatching; failures of canceled calls return without touching anything. mStatus, mAccountId
 * and the two grant flags are shared by all steps and by the listener methods, which defer their
 * work through App.runDelay with zero delay. Only a granted agent check sets STATUS_DONE; the
 * other ends set STATUS_RETRY, so the next listener added starts a fresh request.
 */
package jd.dd.waiter.ui.call;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.httpv2.RetrofitTools;
import jd.dd.waiter.httpv2.call.ReqCallService;
import jd.dd.waiter.httpv2.call.RespBodyCallShopInfo;
import jd.dd.waiter.httpv2.call.RespCallAccountInfo;
import jd.dd.waiter.httpv2.call.RespCallShopInfo;
import jd.dd.waiter.httpv2.call.RespCallWaiterPermission;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * VOIP 接口监控管理器
 * 调用权限接口，并通知监听者
 */
public class DDCallPermissionManager {
    /**
     * mStatus holds one of these three values. STATUS_REQ marks a chain in flight; listeners added
     * during it are only registered and wait for the broadcast at its end.
     */
    private int STATUS_RETRY = 0;       //失败，重试
    private int STATUS_REQ = 1;         //已发送请求
    private int STATUS_DONE = 2;        //成功取到数据
    private int mStatus = STATUS_RETRY; //请求状态

    /**
     * These are the reset values: the shop is assumed granted and the agent not. With these
     * defaults requestAcountInfo goes straight to the agent check.
     */
    private final boolean DEFAULT_PERMISSION_SHOP   = true;
    private final boolean DEFAULT_PERMISSION_WAITER = false;

    /**
     * Set from a successful shop-info reply. While it is non-empty, requestPermissions skips the
     * shop-info call; releaseResource clears it.
     */
    private String mAccountId                   = "";                      //店铺ID
    private boolean isPermissionShopGranted     = DEFAULT_PERMISSION_SHOP; //店铺VOIP权限
    private boolean isPermissionWaiterGranted   = DEFAULT_PERMISSION_WAITER;   //客服VOIP权限

    private RespBodyCallShopInfo mShopPermission;
    private List<IDDCallPermissionListener> mListener;

    //请求
    private ReqCallService callService;
    /**
     * Handles of the in-flight requests, kept so that a newer request or releaseResource can
     * cancel them. Their onFailure callbacks ignore failures caused by that cancel.
     */
    private Call<RespCallShopInfo> mCallShop;
    private Call<RespCallAccountInfo> mCallAccountInfo;
    private Call<RespCallWaiterPermission> mCallWaiter;

    public DDCallPermissionManager() {
        this.mListener = new ArrayList<IDDCallPermissionListener>();
        this.callService = RetrofitTools.tool().getRetrofit().create(ReqCallService.class);
    }

    /**
     * 注册监听
     */
    public void addDDPermissionListener(IDDCallPermissionListener l) {
        addDDCallPermissonListenerSync(l);
    }

    /**
     * 反注册
     * 页面注册时使用的一定要反注册，否则会有内存泄露
     */
    public void removeDDPermissionListener(IDDCallPermissionListener l) {
        removeDDCallPermissonListenerSync(l);
    }

    /**
     * 反注册所有监听
     */
    public void removeAllDDPermissionListener() {
        removeAllDDPermissionListenerSync();
    }

    /**
     * 账号变更
     */
    public void onUserPinChanged(String pin, String aid) {
        onUserPinChangedSync(pin, aid);
    }

    /**
     * Registers l once, ignoring duplicates, and brings it up to date. After a completed chain it
     * gets the cached result at once. After a failed or reset chain a new request starts. While a
     * request is in flight it just waits for the broadcast.
     */
    private void addDDCallPermissonListenerSync(final IDDCallPermissionListener l) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if(!mListener.contains(l)) {
                    mListener.add(l);
                }

                if(mStatus == STATUS_DONE) {
                    dispatchCallPermissionChanged(l);
                } else if(mStatus == STATUS_RETRY) {
                    requestPermissions();
                }
            }
        },0);
    }

    private void removeDDCallPermissonListenerSync(final IDDCallPermissionListener l) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if(mListener.contains(l)) {
                    mListener.remove(l);
                }
            }
        }, 0);
    }

    private void removeAllDDPermissionListenerSync() {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                mListener.clear();
            }
        },0);
    }

    /**
     * pin and aid are not read; the request uses the IDs from AppConfig. The reset runs first,
     * clearing the cached account ID and flags, so requestPermissions restarts from the shop-info
     * call.
     */
    private void onUserPinChangedSync(String pin, String aid) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                releaseResource();
                requestPermissions();
            }
        }, 0);
    }

    private void dispatchCallPermissionChanged(IDDCallPermissionListener l) {
        if(l != null) {
            l.onPermissionGranted(mAccountId, isPermissionShopGranted, isPermissionWaiterGranted);
        }
    }

    /**
     * The status is checked when the posted task runs. A broadcast is therefore dropped if a new
     * chain has moved mStatus to STATUS_REQ in the meantime.
     */
    private void dispatchCallPermissionChangedSync() {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                if(mStatus == STATUS_DONE || mStatus == STATUS_RETRY) {
                    List<IDDCallPermissionListener> tmp = mListener;
                    if(tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            tmp.get(i).onPermissionGranted(mAccountId, isPermissionShopGranted, isPermissionWaiterGranted);
                        }
                    }
                }
            }
        }, 0);
    }

    private void dispatchCallPermissionErrorSync(final Throwable t) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                // The error is reported only while the status is still STATUS_RETRY, so an older
                // chain's error is not shown once a new request is running.
                if(mStatus == STATUS_RETRY) {
                    List<IDDCallPermissionListener> tmp = mListener;
                    String msg = "";
                    if(t != null) {
                        t.getMessage();
                    }

                    // An empty message falls back to the http_error_05 string resource.
                    if(TextUtils.isEmpty(msg)) {
                        msg = App.string(R.string.http_error_05);
                    }

                    if(tmp != null) {
                        for (int i = 0; i < tmp.size(); i++) {
                            tmp.get(i).onPermissionError(msg);
                        }
                    }
                }
            }
        }, 0);
    }

    ///////////////////////////请求权限配置信息//////////////////////////////////////////////
    public void releaseResource() {
        // Returns to the reset state: STATUS_RETRY, an empty account ID and the default flags, so
        // the next request restarts from shop info. Listeners are removed through a posted task.
        // All three calls are canceled so that their late replies are dropped.
        mStatus = STATUS_RETRY;
        mAccountId = "";
        isPermissionShopGranted = DEFAULT_PERMISSION_SHOP; //初始值表示有权限
        isPermissionWaiterGranted = DEFAULT_PERMISSION_WAITER; //初始值表示无权限
        removeAllDDPermissionListener();
        if(mCallAccountInfo != null) {
            mCallAccountInfo.cancel();
        }

        if(mCallShop != null) {
            mCallShop.cancel();
        }

        if(mCallWaiter != null) {
            mCallWaiter.cancel();
        }
    }

    private void requestPermissions() {
        // STATUS_REQ is set first so that listeners added meanwhile wait instead of sending a
        // second request.
        mStatus = STATUS_REQ;
        if(!TextUtils.isEmpty(mAccountId)) {
            requestAcountInfo(mAccountId);
        } else {
            //先获取店铺ID 再获取用户权限
            if(mCallShop != null) {
                // Only one shop call is kept in flight. The replaced call's onFailure sees
                // isCanceled and returns.
                mCallShop.cancel();
            }

            mCallShop = callService.getShopInfo(SellerConstant.DOMAIN_CALL,
                    AppConfig.getInst().getUid(),
                    AppConfig.getInst().getAid(),
                    TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE],
                    "android",
                    "customerInfo");

            mCallShop.enqueue(mShopInfoCallBack);
        }
    }

    /**
     * 请求 shop info回调
     */
    private Callback<RespCallShopInfo> mShopInfoCallBack = new Callback<RespCallShopInfo>() {
        @Override
        public void onResponse(Call<RespCallShopInfo> call, Response<RespCallShopInfo> response) {
            RespCallShopInfo resp = response.body();
            // A null body or an unsuccessful reply ends the chain as a normal result with the
            // default flags (shop granted, agent not), not as an error.
            if (resp != null && resp.isSuccess()) {
                String accountId = resp.getAccountId();
                requestAcountInfo(accountId);
            } else {
                mStatus = STATUS_RETRY;
                isPermissionShopGranted = DEFAULT_PERMISSION_SHOP;
                isPermissionWaiterGranted = DEFAULT_PERMISSION_WAITER;
                dispatchCallPermissionChangedSync();
            }
        }

        @Override
        public void onFailure(Call<RespCallShopInfo> call, Throwable t) {
            // A canceled call was replaced or released, so returning here keeps it from
            // overwriting the newer state.
            if(call.isCanceled()) {
                return;
            }
            mStatus = STATUS_RETRY;

            dispatchCallPermissionErrorSync(t);
        }
    };

    private void requestAcountInfo(String accountID) {
        // A null ID is reported as an error. An empty string is not null, so it is stored as the
        // account ID.
        if(accountID == null) {
            mStatus = STATUS_RETRY;
            dispatchCallPermissionErrorSync(null);
        } else {
            mAccountId = accountID;

            // Trace with the defaults: the shop flag is true and the agent flag false, so the
            // agent check is requested directly. Account info is asked for only while the shop
            // flag is false.
            if(isPermissionShopGranted) {
                requestWaiterPermission();
            } else {
                if (mCallAccountInfo != null) {
                    mCallAccountInfo.cancel();
                }

                mCallAccountInfo = callService.getAccountInfo(SellerConstant.DOMAIN_CALL,
                        AppConfig.getInst().getUid(),
                        AppConfig.getInst().getAid(),
                        TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE],
                        "android",
                        accountID,
                        "accountInfo");

                mCallAccountInfo.enqueue(mAccountInfoCallBack);
            }
        }
    }

    /**
     * 请求 accountInfo回调
     */
    private Callback<RespCallAccountInfo> mAccountInfoCallBack = new Callback<RespCallAccountInfo>() {
        @Override
        public void onResponse(Call<RespCallAccountInfo> call, Response<RespCallAccountInfo> response) {
            RespCallAccountInfo resp = response.body();
            if (resp != null && resp.isSuccess()) {
                resp.parsePermission();
                boolean isPermissionTelAvailable = resp.isPermissionTelAvailable;

                //shop info 信息
                isPermissionShopGranted = isPermissionTelAvailable;
                // The shop flag now follows the account reply. A false value ends the chain with
                // STATUS_RETRY and the shop shown as denied.
                if(isPermissionTelAvailable) {
                    requestWaiterPermission(); //获取客服权限
                } else { //流程结束
                    mStatus = STATUS_RETRY;
                    dispatchCallPermissionChangedSync();
                }
            } else {
                // An unsuccessful account reply is dispatched as an error, unlike an unsuccessful
                // shop-info reply.
                mStatus = STATUS_RETRY;
                dispatchCallPermissionErrorSync(null);
            }
        }

        @Override
        public void onFailure(Call<RespCallAccountInfo> call, Throwable t) {
            if(call.isCanceled()) {
                return;
            }
            mStatus = STATUS_RETRY;
            dispatchCallPermissionErrorSync(t);
        }
    };

    private void requestWaiterPermission() {
        // The agent check runs only while the shop is granted and the agent not yet granted.
        // Otherwise the current flags are broadcast unchanged with STATUS_RETRY.
        if(isPermissionShopGranted && !isPermissionWaiterGranted) {
            if(mCallWaiter != null) {
                mCallWaiter.cancel();
            }

            mCallWaiter = callService.getWaiterInfo(SellerConstant.DOMAIN_CALL,
                    AppConfig.getInst().getUid(),
                    AppConfig.getInst().getAid(),
                    TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE],
                    "android",
                    "checkAgentAuth");

            mCallWaiter.enqueue(mWaiterInfoCallBack);
        } else {
            mStatus = STATUS_RETRY;
            dispatchCallPermissionChangedSync();
        }
    }

    private Callback<RespCallWaiterPermission> mWaiterInfoCallBack = new Callback<RespCallWaiterPermission>() {
        @Override
        public void onResponse(Call<RespCallWaiterPermission> call, Response<RespCallWaiterPermission> response) {
            RespCallWaiterPermission resp = response.body();
            if(resp != null && resp.isSuccess()) {
                resp.parsePermission();
                boolean isPermissionTelAvailable = resp.isPermissionTelAvailable;
                //waiter permission
                if(!isPermissionTelAvailable) {
                    // A denial leaves isPermissionWaiterGranted unchanged and the status at
                    // STATUS_RETRY. Only a grant reaches STATUS_DONE, after which later listeners
                    // get the cached result without a new request.
                    mStatus = STATUS_RETRY;
                    dispatchCallPermissionChangedSync();
                } else {
                    isPermissionWaiterGranted = isPermissionTelAvailable;
                    mStatus = STATUS_DONE;
                    dispatchCallPermissionChangedSync();
                }
            } else {
                mStatus = STATUS_RETRY;
                dispatchCallPermissionChangedSync();
            }
        }

        @Override
        public void onFailure(Call<RespCallWaiterPermission> call, Throwable t) {
            if(call.isCanceled()) {
                return;
            }
            mStatus = STATUS_RETRY;
            dispatchCallPermissionErrorSync(t);
        }
    };
}
