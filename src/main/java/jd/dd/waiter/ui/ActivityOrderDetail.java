/*
 * Shows one order for a seller and lets them copy its number, read or edit remarks, switch between
 * goods and tracking tabs and send order data to the customer chat. onContentChanged binds the
 * views, gives three reused request objects the account ids and the order id from the launching
 * intent, and starts the detail and tracking requests. The detail listener stores the result in
 * mDetail, fills the views and hands the goods to the OrderPickController. The tracking listener
 * passes the reversed track list to that same controller. Click and tab handlers do nothing until
 * mDetail is set, and a successful remark edit sets RESULT_OK for the caller.
 */
package jd.dd.waiter.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IepOrderTrack;
import jd.cdyjy.jimcore.http.entities.IeqCustomerOrderInvoice;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.http.protocol.TEditOrderRemark;
import jd.dd.waiter.http.protocol.TOrderDetail;
import jd.dd.waiter.http.protocol.TPlugingDDOrderTrack;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.controller.IOrderPickListener;
import jd.dd.waiter.ui.controller.OrderPickController;
import jd.dd.waiter.ui.util.DialogClickListener;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.StatusUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

/**
 * 订单详情
 * 
 */
public class ActivityOrderDetail extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, IOrderPickListener, DialogClickListener {

	public static final String EXTRA_ORDER_DETAIL = "orderDetail";
	/**
	 * Intent extra keys written by getIntent and read back in onContentChanged.
	 */
	private static final String EXTRA_ORDER_ID = "orderId";
	private static final String EXTRA_USER_PIN = "userPin";
	private static final String EXTRA_USER_APP = "userApp";

	/**
	 * Each request is created once and reused: onContentChanged fills in the shared ids and the
	 * order id, and onCommitClick sets only the new remark before each run of the edit request.
	 */
	private TOrderDetail mOrderDetail = new TOrderDetail();
	private TPlugingDDOrderTrack mOrderTrack = new TPlugingDDOrderTrack();
	private TEditOrderRemark mEditOrderRemark = new TEditOrderRemark();

	/**
	 * Client app id passed to every chat screen this activity opens; it falls back to
	 * "im.customer" when the intent carries none or an empty one.
	 */
	private String mCustomerApp;
	/**
	 * Loaded order, null until the detail request succeeds with a payload, so onClick and
	 * onCheckedChanged ignore input before then.
	 */
	private IepCustomerOrder mDetail;

	private TextView mName;
	private TextView mAddress;
	private TextView mPin;
	private TextView mPhone;
	private TextView mPay;
	private TextView mOrderNumber;
	private TextView mOrderStatus;
	private TextView mOrderAmount;
	private TextView mOrderTime;
	private View mOrderNumberCopy;

	private TextView mRemark;
	private TextView mRemarkVender;

	private View mEmptyTrace;
	private View mInvoiceAvailable;
	private View mInvoiceUnavailable;
	/**
	 * Invoice text views in the order time, type, title, content, matching the argument order the
	 * detail listener passes to setTextForList.
	 */
	private List<TextView> mTvInvoiceList;

	private OrderPickController mOrderPicker;
	private ViewGroup mProductContainer;
	private ViewGroup mTraceContainer;

	/**
	 * ActivityOrderList launches this with startActivityForResult, so the RESULT_OK set after a
	 * remark edit reaches that list.
	 */
	public static Intent getIntent(Context context, String orderId, String userPin, String userApp) {
		Intent intent = new Intent(context, ActivityOrderDetail.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_USER_PIN, userPin);
		intent.putExtra(EXTRA_USER_APP, userApp);
		return intent;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the layout triggers onContentChanged, where views are bound and the requests
		// start.
		setContentView(R.layout.activity_order_detail);
	}

	@Override
	public void onContentChanged() {
		mPin = (TextView) findViewById(R.id.customer);
		findViewById(R.id.div_title).setOnClickListener(this);
		mOrderNumber = (TextView) findViewById(R.id.orderNumber);
		mOrderStatus = (TextView) findViewById(R.id.orderStatus);
		mOrderAmount = (TextView) findViewById(R.id.orderAmount);
		mOrderTime = (TextView) findViewById(R.id.orderTime);
		mOrderNumberCopy = findViewById(R.id.icon_order_copy);
		mOrderNumberCopy.setOnClickListener(this);
		mRemark = (TextView) findViewById(R.id.remark);
		mRemarkVender = (TextView) findViewById(R.id.remarkVender);

		mInvoiceAvailable = (View) ViewUtils.findViewById(this, R.id.div_center);
		mTvInvoiceList = ViewUtils.findViewsById(
				mInvoiceAvailable, R.id.order_invoice_time, R.id.order_invoice_type,
				R.id.order_invoice_title, R.id.order_invoice_content);
		mInvoiceUnavailable = ((View) ViewUtils.findViewById(this, R.id.order_invoice_unavailable));
		// Both invoice sections start hidden; the detail listener shows one of them only when the
		// order carries an invoice.
		ViewUtils.setViewsVisibility(View.GONE, mInvoiceAvailable, mInvoiceUnavailable);

		mEmptyTrace = findViewById(R.id.emptyTrace);
		mName = (TextView) findViewById(R.id.name);
		mPhone = (TextView) findViewById(R.id.phone);
		mPay = (TextView) findViewById(R.id.pay);
		mAddress = (TextView) findViewById(R.id.address);
		mProductContainer = (ViewGroup) findViewById(R.id.productsContainer);
		mTraceContainer = (ViewGroup) findViewById(R.id.traceContainer);

		mOrderPicker = OrderPickController.geteControllerAtView(this, this);

		((RadioGroup) findViewById(R.id.tabs)).setOnCheckedChangeListener(this);

		// Chained assignment gives all three requests the same account ids.
		mOrderDetail.aid = mOrderTrack.aid = mEditOrderRemark.aid = AppConfig.getInst().getAid();
		mOrderDetail.uid = mOrderTrack.uid = mEditOrderRemark.uid = AppConfig.getInst().getUid();
		mOrderTrack.customerPin = getIntent().getStringExtra(EXTRA_USER_PIN);
		mCustomerApp = getIntent().getStringExtra(EXTRA_USER_APP);
		if (TextUtils.isEmpty(mCustomerApp)) {
			mCustomerApp = "im.customer";
		}

		mOrderTrack.setOnEventListener(mOrderTrackListener);
		mOrderDetail.setOnEventListener(mOrderDetailListener);

		mRemarkVender.setOnClickListener(this);
		mRemark.setOnClickListener(this);
		// The order id from the intent becomes the detail keyword, the remark order number and the
		// tracking order id in a single chained assignment.
		mOrderDetail.keyowrd = mEditOrderRemark.orderNumber = mOrderTrack.orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		mEditOrderRemark.setOnEventListener(mEditOrderRemarkListener);

		// The dialog is dismissed by the detail listener; the tracking listener never dismisses
		// it.
		showRequestDialog();
		mOrderDetail.execute();
		mOrderTrack.execute();

		addAutoFinishTasker(mOrderDetail);
		addAutoFinishTasker(mEditOrderRemark);
		addAutoFinishTasker(mOrderTrack);
	}

	@Override
	public void onClick(View v) {
		// Every click is dropped until the order has loaded, so the branches below can read
		// mDetail fields directly.
		if (mDetail != null) {
			switch (v.getId()) {
			case R.id.dongdong:
			case R.id.div_title:
				// When FAKE_ENABLE is set no chat screen is opened.
				if (!SellerConstant.FAKE_ENABLE) {
					//返回聊天界面
					UIHelper.showChatActivity(this, mDetail.customer, mCustomerApp, false);

				}
				break;
			case R.id.icon_order_copy:
				if (mOrderDetail != null) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// Copies the loaded order's id as plain text with an empty clip label.
					ClipData clip = ClipData.newPlainText("", mDetail.id); //存放的信息
					clipboard.setPrimaryClip(clip); //复制到剪切板
					showMsg(App.string(R.string.copy_success));
				} else {
					showMsg(App.string(R.string.copy_fail));
				}
				break;
			case R.id.remark:
				DialogUtil.showCopyDialog(this, 
						App.string(R.string.title_customer_remark), 
						mDetail.remark, 
						null);
				break;
			case R.id.remarkVender: {
				final int orderStatus = mDetail.orderStatus2;
				// For statuses 4 and 5 the seller remark is shown read-only; any other status
				// opens an edit dialog whose commit lands in onCommitClick with this activity as
				// listener.
				if (orderStatus == 4 || orderStatus == 5) {	//这两种状态下卖家备注不能修改
					DialogUtil.showCopyDialog(this, 
							App.string(R.string.title_order_remark), 
							mDetail.venderRemark, 
							null);
				} else {
					DialogUtil.showEditDialog(this, 
							App.string(R.string.title_edit_order_remark), 
							mDetail.venderRemark, 
							this, 
							100);
				}
			}
			break;
			case R.id.sendCustomer:
				// Other activities are closed first so the chat opens without this stack behind
				// it.
				AppConfig.getInst().finishActivitysExceptCacheUI();

				String payType = mDetail.payType;
				if (TextUtils.isEmpty(payType)) {
				}

				// The chat gets a prefilled message of nickname, phone, address and pay type
				// joined by single spaces, e.g. "nick 555 road cash".
				if (!SellerConstant.FAKE_ENABLE) {
					//返回聊天界面
					UIHelper.showChatActivity(this, mDetail.customer, mCustomerApp, false, 
							String.format("%s %s %s %s", mDetail.nickname, mDetail.phone, mDetail.address, mDetail.payType));

				}
				break;
			}
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (mDetail != null) {
			// Tells the controller whether the goods tab is the checked one, so a single
			// controller serves both tabs.
			mOrderPicker.toggleAdapter(checkedId == R.id.productInfo);
			switch (checkedId) {
			case R.id.productInfo:
				mEmptyTrace.setVisibility(View.GONE);
				break;
			case R.id.orderTrace:
				// The empty hint appears on the tracking tab whenever the request has failed,
				// returned no tracks or not yet succeeded.
				if (mOrderTrack.responseSuccess() && CollectionUtils.isListNotEmpty(mOrderTrack.orderTracks)) {
					mEmptyTrace.setVisibility(View.GONE);
				} else {
					mEmptyTrace.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}


	/**
	 * 捡货
	 */
	@Override
	public void onFinishPick() {
		// Closes other activities, then sends the controller's picked-goods text to the chat, or
		// shows a hint and stays if that text is empty.
		AppConfig.getInst().finishActivitysExceptCacheUI();
		if (!SellerConstant.FAKE_ENABLE) {
			String content = null;
			if (mOrderPicker != null) {
				content = mOrderPicker.getPickGoodsContent();
			}
			if (TextUtils.isEmpty(content)) {
				showMsg(getString(R.string.hint_pick_goods));
			} else {
				
				AppConfig.getInst().finishActivitysExceptCacheUI();

				//返回聊天界面
				UIHelper.showChatActivity(this, mDetail.customer, mCustomerApp, false, content);
			}
		}
	}

	@Override
	public void onEnterPickMode(boolean isPickMode) {
	}


	/**
	 * Runs only while the activity is still valid. On success the submitted remark is copied into
	 * mDetail, so a later edit dialog starts from the new text.
	 */
	private HttpTaskRunner.IEventListener mEditOrderRemarkListener = new HttpTaskRunner.IEventListener() {
		@Override
		public void onFinished(Message msg) {
			if (!AsyncUtils.checkInValid(ActivityOrderDetail.this)) {
				dismissRequestDialog();
				if (mEditOrderRemark.responseSuccess()) {
					showMyMsg(true, App.string(R.string.operation_success));
					mDetail.venderRemark = mEditOrderRemark.remark;

					Intent intent = new Intent();
					// An empty result intent with RESULT_OK lets ActivityOrderList redraw its list
					// in onActivityResult.
					setResult(RESULT_OK, intent);

					TextViewUtils.setTextViewVisibleIfPossiable(mRemarkVender, View.VISIBLE, 0, mDetail.venderRemark);
				} else {
					showMyMsg(false, getString(R.string.notification_edit_order_remark_failed));
				}
			}
		}
	};

	@Override
	public void onCommitClick(String remark) {
		// An empty remark is rejected locally and no request is sent.
		if (TextUtils.isEmpty(remark)) {
			showMyMsg(false, getString(R.string.notification_invalid_order_remark));
		} else {
			showRequestDialog();
			mEditOrderRemark.remark = remark;
			mEditOrderRemark.execute();
		}
	}

	@Override
	public void onCancleClick() {
	}

	/**
	 * Handles the tracking response and, on failure, shows a message without touching the request
	 * dialog.
	 */
	private HttpTaskRunner.IEventListener mOrderTrackListener = new HttpTaskRunner.IEventListener() {
		@Override
		public void onFinished(Message msg) {
			if (!AsyncUtils.checkInValid(ActivityOrderDetail.this)) {
				if (mOrderTrack.responseSuccess()) {
					if (mOrderTrack.orderTracks != null) {

						final LayoutInflater inflater = getLayoutInflater();
                        List<IepOrderTrack> traces = mOrderTrack.orderTracks;
						// Reverses the request's own list in place, e.g. [a, b, c] becomes [c, b,
						// a], before the controller receives it.
						Collections.reverse(traces);
						mOrderPicker.onReceivedTracks(traces);
					}
				} else {
					if (!mOrderTrack.responseSuccess()) {
						showMyMsg(false, getString(R.string.notification_get_order_track_failed));
					}
				}
			}
		}
	};

	/**
	 * Fills the screen from the detail response; on failure mDetail stays null, so the screen
	 * keeps ignoring clicks.
	 */
	private HttpTaskRunner.IEventListener mOrderDetailListener = new HttpTaskRunner.IEventListener() {
		@Override
		public void onFinished(Message msg) {
			if (!AsyncUtils.checkInValid(ActivityOrderDetail.this)) {
				dismissRequestDialog();
				// Both a successful response and a non-null payload are required before any view
				// is touched.
				if (mOrderDetail.responseSuccess() && mOrderDetail.orderDetail != null) {

					final IepCustomerOrder orderDetail = mDetail =  mOrderDetail.orderDetail;
					mOrderNumber.setText(getString(R.string.label_order_number_full, orderDetail.id));
					ViewUtils.setViewVisible(mOrderNumberCopy, true);
					mOrderAmount.setText(getString(R.string.label_price_with_postfix, orderDetail.price));
					StatusUtils.setOrderStatusColor(mOrderStatus, orderDetail, true);
					mOrderTime.setText(getString(R.string.label_order_complete_time, orderDetail.time));

					mRemark.setText(orderDetail.remark);

					TextViewUtils.setTextViewVisibleIfPossiable(mRemarkVender, View.VISIBLE, 0, orderDetail.venderRemark);

					mName.setText(orderDetail.nickname);
					mPhone.setText(orderDetail.phone);
					mAddress.setText(orderDetail.address);
					mPay.setText(orderDetail.payType);
					TextViewUtils.setTextViewContentPriority(mPin, orderDetail.customer, orderDetail.nickname);

					IeqCustomerOrderInvoice invoice = orderDetail.invoice;
					if (invoice != null) {
						// Exactly one invoice section becomes visible, and the four text fields
						// are filled only when an invoice is available.
						boolean isAvailable = invoice.isInvoiceAvailable();
						ViewUtils.setViewVisible(mInvoiceUnavailable, !isAvailable);
						ViewUtils.setViewVisible(mInvoiceAvailable, isAvailable);
						if (isAvailable) {
							TextViewUtils.setTextForList(
									mTvInvoiceList,
									invoice.expectPickTime, invoice.invoiceTypeName,
									invoice.invoiceTitle, invoice.invoiceContentName);
						}
					}

					String orderStatus = orderDetail.statusDescription;
					int orderStatus2 = orderDetail.orderStatus2;

					// Removes the remark view's drawables for statuses 4 and 5, the same statuses
					// onClick treats as read-only.
					switch (orderStatus2) {
						case 4:
						case 5:
							mRemarkVender.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							break;
					}

                    final LayoutInflater inflater = getLayoutInflater();
                    // Goods go to the picker only when the list is non-null.
                    if (orderDetail.products != null) {
                        mOrderPicker.onReceivedGoods(orderDetail.products);
					}
				} else {
					showMyMsg(false, getString(R.string.notification_get_order_detail_failed));
				}
			}
		}
	};
}
