/*
 * Shows logistics data in a recycler list. initData reads the order from the arguments and sends a
 * TGetPOPLogistics request. When the request finishes, reloadData picks the paid, unpaid or full
 * group based on the current order and passes it to onDataChanged. Taps on data items go to an
 * IFragmentDataListener, and the reload state sends the request again.
 */
package jd.dd.waiter.ui.ordermanage;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.Collections;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TGetPOPLogistics;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.fragment.BaseRecyclerFragment;

/**
 * <p>
 * 物流查询的fragment
 * </p>
 */
public class DDLogisticsFragment extends BaseRecyclerFragment implements HttpTaskRunner.IEventListener {

  private TGetPOPLogistics mHttp;
  private IFragmentDataListener mDataListener;
  private IepCustomerOrder mOrder;
  /**
   * Set once a request has finished; toggleViewType refreshes the list only after that.
   */
  private boolean isReq = false ;

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The listener is released with the view, so later clicks are not forwarded.
    mDataListener = null;
  }

  public void setFragmentDataListener(IFragmentDataListener l) {
    mDataListener = l;
  }

  @Override
  protected void initData() {
    super.initData();
    if(getArguments()!=null){
      mOrder = (IepCustomerOrder) getArguments().getSerializable("target");
    }
    sendReq();
  }
  
  public void toggleViewType(IepCustomerOrder orderDetail) {
    mOrder = orderDetail;
    if(isReq){
      reloadData();
    }
  }

  /**
   * The request object is built once, with aid and uid taken at that time. Later calls cancel the
   * running request and execute the same instance again.
   */
  private void sendReq() {
    showLoading();
    if (mHttp == null) {
      mHttp = new TGetPOPLogistics();
      mHttp.aid = AppConfig.getInst().getAid();
      mHttp.uid = AppConfig.getInst().getUid();
      if(mOrder != null){
      }
      mHttp.setOnEventListener(this);
    } else {
      mHttp.cancel();
    }
    mHttp.execute();
  }

  @Override
  protected boolean handleHolderClicked(int id, Object tag, View v) {
    // 如下是处理默认点击事件的方式 
    if (tag instanceof DDBaseData) {
      DDBaseData data = (DDBaseData) tag;
      if (mDataListener != null) {
        mDataListener.onFragmentDataProvided(this, data, v);
      }
    } else {
      switch (id) {
      case R.id.state_reload:
        sendReq();
        break;
      default:
        break;
      }
    }
    // Reports every click as handled, whether or not anything was done.
    return true;
  }

  private void reloadData() {
    if (mHttp != null) {
      // mGroups is overwritten in each branch. A paid order shows getPaidGroup, an unpaid one
      // getUnPayGroup, and a null order getGroups. If no request exists, the list is left
      // unchanged.
      List<DDBaseData> mGroups = Collections.emptyList();
      if (mOrder != null) {
        if (mOrder.isOrderPaid()) {
          mGroups = mHttp.getPaidGroup();
        } else {
          mGroups = mHttp.getUnPayGroup();
        }
      } else {
        mGroups = mHttp.getGroups();
      }
      onDataChanged(mGroups);
    }
  }

  @Override
  public void onFinished(Message msg) {
    isReq = true ;
    reloadData();
  }
}
