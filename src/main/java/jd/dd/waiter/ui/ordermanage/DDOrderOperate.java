/*
 * Shows an order's vendor or customer remark in a dialog and saves an edited vendor remark through
 * one reused TEditOrderRemark request. showOrderRemarkAtVender records the order and an optional
 * TextView, creates the request on first use with this object as its listener, and opens either a
 * copy dialog or an edit dialog. A commit from the edit dialog arrives in onCommitClick, which
 * fills and executes the request. onFinished then writes the saved remark back to the order and
 * the TextView. releaseResource cancels the request and drops the helper and view references.
 */
package jd.dd.waiter.ui.ordermanage;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TEditOrderRemark;
import jd.dd.waiter.ui.base.BaseHelper;
import jd.dd.waiter.ui.util.DialogClickListener;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.TextViewUtils;

public class DDOrderOperate implements DialogClickListener, HttpTaskRunner.IEventListener {
    private BaseHelper helper;

    private TEditOrderRemark mEditOrderRemark;

    private IepCustomerOrder order;

    private TextView mTvVenderRemark;

    public DDOrderOperate(BaseHelper helper) {
        this.helper = helper;
    }

    /**
     * The order and TextView kept here are the ones onCommitClick and onFinished later act on, so
     * each call replaces the target of any later save; mTvRemark may be null, and then only the
     * order object is updated.
     */
    public void showOrderRemarkAtVender(Context context, IepCustomerOrder order, TextView mTvRemark) {
        this.order = order;
        mTvVenderRemark = mTvRemark;
        if (mEditOrderRemark == null) {
            mEditOrderRemark = new TEditOrderRemark();
            mEditOrderRemark.setOnEventListener(this);
        }
        int statusCode = order.orderStatus2;
        String venderRemark = order.venderRemark;
        // status 4 and 5 only allow viewing the remark, others allow editing
        if (statusCode == 4
                || statusCode == 5) {
            DialogUtil.showCopyDialog(context, App.string(R.string.title_order_remark), venderRemark, null);
        } else {
            DialogUtil.showEditDialog(context, App.string(R.string.title_edit_order_remark), venderRemark, this, 100);
        }
    }

    public void showOrderRemarkAtCustomer(Context context, String remark) {
        DialogUtil.showCopyDialog(context, App.string(R.string.title_customer_remark), remark, null);
    }

    @Override
    public void onCommitClick(String msg) {
        // The order is set only by showOrderRemarkAtVender, so a commit before that call is
        // ignored; a helper that checkInvalide reports as invalid also stops the save.
        if (order != null && helper != null && !helper.checkInvalide()) {
            if (TextUtils.isEmpty(msg)) {
                helper.showMyMsg(false, App.string(R.string.notification_invalid_order_remark));
            } else {
                helper.showRequestDialog(null, true);
                // The single request object is reused, so any request still running is cancelled
                // before its fields are overwritten for the new save.
                if (mEditOrderRemark != null) {
                    mEditOrderRemark.cancel();
                }
                mEditOrderRemark.orderNumber = order.id;
                mEditOrderRemark.aid = AppConfig.getInst().getAid();
                mEditOrderRemark.uid = AppConfig.getInst().getUid();
                mEditOrderRemark.remark = msg;
                mEditOrderRemark.execute();
            }
        }
    }

    @Override
    public void onCancleClick() {

    }

    /**
     * Reads the remark back from the request rather than the dialog, so the order and the view get
     * exactly the text that was sent.
     */
    @Override
    public void onFinished(Message message) {
        if (helper != null && !helper.checkInvalide()){
            helper.dismissRequestDialog();
            if (mEditOrderRemark.responseSuccess()){
                helper.showMyMsg(true,App.string(R.string.operation_success));
                String remark = mEditOrderRemark.remark;
                if (order != null){
                    order.venderRemark = remark;
                }
                if (mTvVenderRemark != null){
                    TextViewUtils.setTextViewVisibleIfPossiable(mTvVenderRemark,View.VISIBLE,View.VISIBLE,remark);
                }
            }else{
                helper.showMyMsg(false,App.string(R.string.notification_edit_order_remark_failed));
            }
        }
    }

    public void releaseResource(){
        if (mEditOrderRemark != null){
            mEditOrderRemark.cancel();
            mEditOrderRemark = null;
        }
        if (helper != null){
            helper = null;
        }
        if (mTvVenderRemark != null){
            mTvVenderRemark = null;
        }
    }
}
