/*
 * Binds one order row. Six text views go to the base binding, and a nested RecyclerView shows the
 * order's group. Clickable views are tagged with the IepCustomerOrder so the context's listener
 * can act on it. The editable logistics id is written back into the DDVHOOrder as the user types.
 * handleOrderOperate decides whether the depot-operate button shows, and subclasses override it.
 */
package jd.dd.waiter.ui.ordermanage;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.ui.ddbase.recycler.DDHolderTextViewArray;
import jd.dd.waiter.ui.ddbase.recycler.RecyclerViewDecoratorUtils;
import jd.dd.waiter.util.StatusUtils;
import jd.dd.waiter.util.ViewUtils;

/**
 * <p>
 * 订单holder
 * </p>
 */
public class DDHolderOrder extends DDHolderTextViewArray implements View.OnClickListener,
    TextWatcher {

  private TextView mTvOrderID, mTvOrderStatus, mTvOrderTime;
  /**
   * These are protected so subclasses can reach them; DDHolderOrderDeport hides mTvDepotOperate.
   */
  protected TextView mTvOrderAmount, mTvDepotOperate,mTvUserName, mTvGoodsCount;
  private View mHolderPin;
  private TextView mTvOrderRemarkCustomer, mTvOrderRemarkVender;
  /**
   * Holds id, status, time, amount, user name and goods count in that order. The operate and
   * remark views are not in it.
   */
  private List<TextView> mTvList;
  private RecyclerView mRecycler;
  private EditText mInput;
  private DDBaseRecyclerViewAdapter mAdapter;
  private LinearLayoutManager mLayoutManager;

  @Override
  public List<TextView> getTextView() {
    return mTvList;
  }

  @Override
  public void initListener(IContext context) {
    super.initListener(context);
    onClickListener(mTvOrderRemarkVender, context);
    onClickListener(mTvOrderRemarkCustomer, context);
    onClickListener(mTvUserName, context);
    onClickListener(mHolderPin, context);
    onClickListener(mTvDepotOperate, context);
    // mInput is absent from some layouts, hence the null check.
    if (mInput != null) {
      mInput.addTextChangedListener(this);
    }
  }

  public DDHolderOrder(View itemView) {
    super(itemView);
    mTvOrderID = (TextView) itemView.findViewById(R.id.tv_t1);
    mTvOrderStatus = (TextView) itemView.findViewById(R.id.tv_t2);
    mTvOrderTime = (TextView) itemView.findViewById(R.id.tv_t3);
    mInput = (EditText) itemView.findViewById(R.id.holder_input);
    mTvOrderAmount = (TextView) itemView.findViewById(R.id.tv_c1);
    mTvDepotOperate = (TextView) itemView.findViewById(R.id.tv_c2);
    mTvUserName = (TextView) itemView.findViewById(R.id.tv_c3);
    mTvGoodsCount = (TextView) itemView.findViewById(R.id.tv_c4);
    mHolderPin = itemView.findViewById(R.id.holder_pin);
    mTvOrderRemarkCustomer = (TextView) itemView.findViewById(R.id.tv_b1);
    mTvOrderRemarkVender = (TextView) itemView.findViewById(R.id.tv_b2);
    // The list order is the order in which getTextView hands the views to the base binding.
    mTvList = new ArrayList<>();
    mTvList.add(mTvOrderID);
    mTvList.add(mTvOrderStatus);
    mTvList.add(mTvOrderTime);
    mTvList.add(mTvOrderAmount);
    mTvList.add(mTvUserName);
    mTvList.add(mTvGoodsCount);
    mRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
    // The nested adapter is created once here and refilled on every bindData.
    mAdapter = RecyclerViewDecoratorUtils.initAdapterFromMode(3, getContext(), mRecycler);
    // Sets this holder as listener on three views, but onClick below ignores clicks. initListener
    // also passes the same views to the base onClickListener with the context.
    initInnerClickListener();
  }
  
  private void initInnerClickListener(){
    ViewUtils.setViewsClickListener(this, mTvUserName, mTvOrderRemarkCustomer, mTvOrderRemarkVender);
  }
  
  public void handleOrderOperate(IepCustomerOrder orderDetail){
     // The operate button is visible only when StatusUtils reports a depot order.
     ViewUtils.setViewVisible(mTvDepotOperate, StatusUtils.isDepotOrder(orderDetail));
  }

  @Override
  public void bindData(DDBaseData app) {
    super.bindData(app);
    if (app instanceof DDVHOOrder) {
      DDVHOOrder order = (DDVHOOrder) app;
      // The group is reset on every bind, so a reused holder shows the current order's items.
      mAdapter.setData(order.getGroup());
      Object obj = order.target;
      // Each clickable view carries the order detail under R.id.tag for the context's click
      // handler.
      if (obj instanceof IepCustomerOrder) {
        IepCustomerOrder orderDetail = (IepCustomerOrder) obj;
        mTvOrderRemarkCustomer.setTag(R.id.tag, orderDetail);
        mTvOrderRemarkVender.setTag(R.id.tag, orderDetail);
        mHolderPin.setTag(R.id.tag, orderDetail);
        mTvUserName.setTag(R.id.tag, orderDetail);
        mTvDepotOperate.setTag(R.id.tag, orderDetail);
        StatusUtils.setOrderStatusColor(mTvOrderStatus, orderDetail, false);
        handleOrderOperate(orderDetail);
      }
      if (mInput != null) {
        // The tag must be set before setText. setText triggers afterTextChanged, which writes into
        // whichever DDVHOOrder is tagged; doing it in the other order would copy this text into
        // the previously bound order.
        mInput.setTag(R.id.tag, order);
        String logisticsID = order.mCacheLogisticsId;
        mInput.setText(logisticsID);
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Stores the trimmed text, so typing " 123 " caches "123" on the tagged order.
   */
  @Override
  public void afterTextChanged(Editable s) {
    if (mInput != null) {
      Object obj = mInput.getTag(R.id.tag);
      if (obj instanceof DDVHOOrder) {
        DDVHOOrder order = (DDVHOOrder) obj;
        order.mCacheLogisticsId = s.toString().trim();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // do nothing
  }

}
