/*
 * Loads one order by id over HTTP and fills a header, a product list and a tracking timeline, and
 * lets the seller edit the order remark. Two request objects are created with the activity, given
 * the user's aid and pin and the order id in onContentChanged, and report back through listeners
 * that close the progress dialog. mDetail stays null until the detail request succeeds, and the
 * click and tab handlers do nothing until then. A successful remark edit updates mDetail and sets
 * it as the activity result under EXTRA_ORDER_DETAIL so the caller can refresh.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Collections;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepOrderDetail;
import jd.dd.seller.http.protocol.TEditOrderRemark;
import jd.dd.seller.http.protocol.TOrderDetail;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.temp.InputDialog;
import jd.dd.seller.util.ImageLoader;

public class ActivityOrderDetail extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Public key under which the edited detail is returned to the caller after a remark change.
     */
    public static final String EXTRA_ORDER_DETAIL = "orderDetail";

    private IepOrderDetail mDetail;

    private TextView mName;
    private ViewGroup mProductContainer;
    private TextView mPhone;
    private TextView mAddress;
    private TextView mRemark;
    private TextView mCustomer;
    private TextView mOrderAmount;
    private TextView mOrderNumber;
    private TextView mOrderStatus;
    private TextView mOrderTime;
    private ImageButton mDongDong;
    private View mEmptyTrace;
    private ViewGroup mTraceContainer;

    private static final String EXTRA_ORDER_ID = "orderId";

    /**
     * Only the order id is passed in; the full detail is always fetched from the server.
     */
    public static Intent getIntent(Context context, String orderId) {
        Intent intent = new Intent(context, ActivityOrderDetail.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void onContentChanged() {
        mCustomer = (TextView) findViewById(R.id.customer);
        mDongDong = (ImageButton) findViewById(R.id.dongdong);
        mOrderNumber = (TextView) findViewById(R.id.orderNumber);
        mOrderStatus = (TextView) findViewById(R.id.orderStatus);
        mOrderAmount = (TextView) findViewById(R.id.orderAmount);
        mOrderTime = (TextView) findViewById(R.id.orderTime);
        mRemark = (TextView) findViewById(R.id.remark);
        mEmptyTrace = findViewById(R.id.emptyTrace);
        mName = (TextView) findViewById(R.id.name);
        mPhone = (TextView) findViewById(R.id.phone);
        mAddress = (TextView) findViewById(R.id.address);
        mProductContainer = (ViewGroup) findViewById(R.id.productsContainer);
        mTraceContainer = (ViewGroup) findViewById(R.id.traceContainer);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tabs);
        radioGroup.setOnCheckedChangeListener(this);

        // Chained assignments give both requests the same aid, pin and order, so a remark edit
        // targets the order shown.
        mOrderDetail.aid = mEditOrderRemark.aid = AppConfig.getInst().mMy.aid;
        mOrderDetail.uid = mEditOrderRemark.uid = AppConfig.getInst().mMy.pin;
        mOrderDetail.setOnEventListener(mOrderDetailListener);
        mOrderDetail.orderId = mEditOrderRemark.orderNumber = getIntent().getStringExtra(EXTRA_ORDER_ID);
        mEditOrderRemark.setOnEventListener(mEditOrderRemarkListener);


        // The progress dialog is dismissed in mOrderDetailListener on both success and failure.
        showRequestDialog();
        mOrderDetail.execute();

        addAutoFinishTasker(mOrderDetail);
        addAutoFinishTasker(mEditOrderRemark);
    }

    @Override
    public void onClick(View v) {
        if (mDetail != null) {
            switch (v.getId()) {
                case R.id.dongdong:
                    UIHelper.showChatActivity(this, mDetail.pin, false);
                    break;
                case R.id.sendCustomer:
                    // Other activities are closed before the chat opens; the customer line is the
                    // three fields joined by single spaces, for example name, phone and address
                    // becoming "name phone address".
                    AppConfig.getInst().finishActivitysExceptCacheUI();
                    UIHelper.showChatActivity(this, mDetail.pin, false,
                            String.format("%s %s %s", mDetail.customer, mDetail.phone, mDetail.address));
                    break;
                case R.id.remarkItem:

                    // The dialog starts with the current remark; empty input is rejected with a
                    // message and no request is sent.
                    new InputDialog(this).setOnInputListener(new InputDialog.OnInputListener() {
                        @Override
                        public void onInput(CharSequence content) {
                            if (TextUtils.isEmpty(content)) {
                                showMsg(getString(R.string.notification_invalid_order_remark));
                            } else {
                                showRequestDialog();
                                mEditOrderRemark.remark = content.toString();
                                mEditOrderRemark.execute();
                            }
                        }
                    }).setInputHint(R.string.hint_order_remark).setInputContent(mDetail.remark).show();
                    break;
            }
        }
    }

    /**
     * Field initializers run when the activity is constructed, so both requests exist before
     * onContentChanged uses them.
     */
    private TOrderDetail mOrderDetail = new TOrderDetail();
    private TEditOrderRemark mEditOrderRemark = new TEditOrderRemark();
    private HttpTaskRunner.IEventListener mEditOrderRemarkListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message message) {
            dismissRequestDialog();
            // Success needs both a good response and a resultCode of 1; any other case shows the
            // same failure message and leaves the remark unchanged.
            if (mEditOrderRemark.responseSuccess()) {
                if (1 == mEditOrderRemark.mEditOrderRemark.resultCode) {
                    // mDetail is updated before being put in the result, so the caller receives
                    // the new remark.
                    mDetail.remark = mEditOrderRemark.remark;
                    Intent data = new Intent();
                    data.putExtra(EXTRA_ORDER_DETAIL, mDetail);
                    setResult(RESULT_OK, data);
                    mRemark.setText(mEditOrderRemark.remark);
                } else {
                    showMyMsg(false, getString(R.string.notification_edit_order_remark_failed));
                }
            } else {
                showMyMsg(false, getString(R.string.notification_edit_order_remark_failed));
            }
        }
    };

    private HttpTaskRunner.IEventListener mOrderDetailListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            dismissRequestDialog();
            // A failed request or a missing payload ends the screen, since nothing on it works
            // without mDetail.
            if (!mOrderDetail.responseSuccess() || mOrderDetail.mOrderDetail == null) {
                showMsg(getString(R.string.notification_get_order_detail_failed));
                finish();
            } else {
                IepOrderDetail detail = mDetail = mOrderDetail.mOrderDetail;

                mOrderNumber.setText(getString(R.string.label_order_number_full, detail.id));
                mOrderAmount.setText(getString(R.string.label_price_with_postfix, detail.price));
                mOrderStatus.setText(detail.statusDescription);
                mOrderTime.setText(getString(R.string.label_order_complete_time, detail.time));
                mRemark.setText(detail.remark);
                mName.setText(getString(R.string.label_order_name_info, detail.customer));
                mPhone.setText(detail.phone);
                mAddress.setText(getString(R.string.label_order_address_info, detail.address));
                mCustomer.setText(detail.pin);

                String status = detail.status;

                // Cancelled, locked or missing status turns off remark editing: the row's icon is
                // cleared and the row no longer accepts taps.
                if ("TRADE_CANCELED".equals(status) || "LOCKED".equals(status) || status==null) {
                    mRemark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    findViewById(R.id.remarkItem).setEnabled(false);
                }

                LayoutInflater inflater = getLayoutInflater();
                if (detail.products != null) {
                    for (IepOrderDetail.Product product : detail.products) {
                        View view = inflater.inflate(R.layout.layout_product_list_item, mProductContainer, false);
                        ImageLoader.getInstance().displayImage((ImageView) view.findViewById(R.id.thumbnail), product.image);
                        ((TextView) view.findViewById(R.id.name)).setText(product.name);
                        ((TextView) view.findViewById(R.id.price)).setText(getString(R.string.label_price_with_prefix, product.price));
                        mProductContainer.addView(view);
                    }

                    if (detail.tracks != null) {
                        int count = detail.tracks.size();
                        // Reverses the list in place, and mDetail shares it. For tracks A, B, C
                        // the order shown is C, B, A: C gets the current marker and the highlight
                        // colour with its top line hidden, and A's bottom line is hidden. A single
                        // track hides both lines.
                        Collections.reverse(detail.tracks);
                        for (int i = 0; i < count; i++) {
                            IepOrderDetail.Track track = detail.tracks.get(i);

                            View view = inflater.inflate(R.layout.layout_order_track_list_item, mTraceContainer, false);
                            TextView contentView = (TextView) view.findViewById(R.id.content);
                            // Only the first track after reversal is drawn in the highlight
                            // colour; the rest use the plain text colour.
                            contentView.setTextColor(i == 0 ? Color.parseColor("#f0683a") : Color.parseColor("#555555"));
                            ((ImageView) view.findViewById(R.id.timelineMarker))
                                    .setImageResource(i == 0 ? R.drawable.ic_timeline_marker_current : R.drawable.ic_timeline_marker);

                            view.findViewById(R.id.timelineStart).setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
                            view.findViewById(R.id.timelineEnd).setVisibility(i == count - 1 ? View.INVISIBLE : View.VISIBLE);

                            contentView.setText(track.content);
                            ((TextView) view.findViewById(R.id.date)).setText(track.time);
                            mTraceContainer.addView(view);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab changes before the detail loads are ignored, so the containers keep their layout
        // state until then.
        if (mDetail != null) {
            switch (checkedId) {
                case R.id.productInfo:
                    mProductContainer.setVisibility(View.VISIBLE);
                    mTraceContainer.setVisibility(View.GONE);
                    // The empty-trace hint is only shown on the trace tab, when tracks are null or
                    // empty.
                    mEmptyTrace.setVisibility(View.INVISIBLE);
                    break;
                case R.id.orderTrace:
                    mProductContainer.setVisibility(View.GONE);
                    mTraceContainer.setVisibility(View.VISIBLE);
                    mEmptyTrace.setVisibility(mDetail.tracks == null || mDetail.tracks.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                    break;
            }
        }
    }
}
