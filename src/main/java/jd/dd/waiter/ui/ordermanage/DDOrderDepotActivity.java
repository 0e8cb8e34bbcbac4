/*
 * Shows orders in two tabs that both use DDOrderDepotFragment, with position 0 fed paid orders and
 * position 1 unpaid ones. DDDeportOrderManager sends list pairs to onDepartOrders. They are
 * delivered to the tabs through weak listener references after a 48 ms debounce. The top bar opens
 * a right-side drawer with DDLogisticsFragment for picking a carrier. The pick comes back through
 * onFragmentDataProvided, which sets the title and, for carriers whose isJDLogistics is true,
 * shows a lazily inflated sender panel and opens the settings screen when the stored profile fails
 * checkInvalidate. Changing page clears the pick, and activity results either refresh the panel or
 * go to the current tab.
 */
package jd.dd.waiter.ui.ordermanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IeqLogistics;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.fragment.BaseRecyclerFragment;
import jd.dd.waiter.ui.ordermanage.worker.DDDeportOrderManager;
import jd.dd.waiter.ui.ordermanage.worker.IDDDepartOrderListener;
import jd.dd.waiter.util.FragmentUtils;
import jd.dd.waiter.util.ViewUtils;

public class DDOrderDepotActivity extends DDTabActivity implements IDDDepartOrderListener,
    View.OnClickListener, IFragmentDataListener, ILogisticsProvider {

  /**
   * Request code for the settings screen; a RESULT_OK with it makes onActivityResult inflate or
   * refresh the sender panel.
   */
  private static final int TRANSITION_CODE_LOGISTICS = 100;

  /**
   * onActivityResult forwards results with this code to the current tab's DDOrderDepotFragment.
   */
  public static final int TRANSITION_CODE_ZXING = 200;

  public static final int TRANSITION_CODE_DEPOT_SINGLE = 300;

  /**
   * Stub for the sender panel. It is inflated on first need by inflateDepotFromDiv, and mDivCenter
   * stays null until then.
   */
  private ViewStub mStub;

  private Handler mDelivery;

  /**
   * 已付款
   */
  private WeakReference<IDataChangedListener> mPaidRef;

  /**
   * 未付款
   */
  private WeakReference<IDataChangedListener> mUnPaidRef;

  private DrawerLayout mDrawer;

  private TextView mLogistics;

  private DDLogisticsFragment mLogisticsFragment;

  /**
   * Latest lists from the manager: first goes to the tab at position 0 (paid), second to position
   * 1 (unpaid).
   */
  private Pair<List<DDVHOOrder>, List<DDVHOOrder>> mPair;

  /**
   * Reads mPair when it runs rather than when it is posted, so the newest lists are delivered.
   * Null or cleared references are skipped.
   */
  private Runnable mDelayRunnable = new Runnable() {

    @Override
    public void run() {

      if (mPair != null) {

        notifyDataChanged(mPaidRef, mPair.first);
        notifyDataChanged(mUnPaidRef, mPair.second);
      }
    }
  };

  private View mDivCenter;

  private DDUIOrderLogisticsFromController mLogisticsFrom;

  /**
   * Carrier chosen in the drawer, returned by getLogistics; set back to null on every page change.
   */
  private IeqLogistics mCrtLogistics;

  /**
   * Maps tab position to its fragment through weak references; used to find the current tab's
   * fragment for the empty check and forwarded results.
   */
  private SparseArray<WeakReference<Fragment>> mFragment;

  /**
   * Each call drops the pending delivery and schedules a new one 48 ms later. For example, two tab
   * creations and a manager update close together lead to one delivery of the latest pair.
   */
  private void notifyDataChanged() {
    mDelivery.removeCallbacks(mDelayRunnable);
    mDelivery.postDelayed(mDelayRunnable, 48);
  }

  @Override
  protected int layoutID() {
    return R.layout.activity_order_depot;
  }

  @Override
  public List<String> getInitialTabs() {
    List<String> tabs = new ArrayList<String>();
    tabs.add(DDOrderDepotFragment.class.getName());
    tabs.add(DDOrderDepotFragment.class.getName());
    return tabs;
  }

  @Override
  public void initViews() {

    mFragment = new SparseArray<WeakReference<Fragment>>();
    mDelivery = new Handler();
    // Matched by release() in onDestroy.
    DDDeportOrderManager.instance().addListenerAsync(this);
    mLogistics = (TextView) ViewUtils.findViewById(this, R.id.div_top);
    ViewUtils.setViewsClickListener(this, mLogistics);
    mDrawer = (DrawerLayout) findViewById(R.id.div_drawer);
    mStub = (ViewStub) ViewUtils.findViewById(this, R.id.div_center);
  }

  private void inflateDepotFromDiv() {

    // ViewStub.inflate may run only once, so the null check keeps it and the controller setup to
    // the first call. Later calls only call refreshLogistics.
    if (mDivCenter == null && mStub != null) {
      mDivCenter = mStub.inflate();
      mDivCenter.setOnClickListener(this);
      mLogisticsFrom = DDUIOrderLogisticsFromController.initFrom(mDivCenter);
    }

    if (mDivCenter != null && mLogisticsFrom != null) {
      mLogisticsFrom.refreshLogistics();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    DDDeportOrderManager.instance().release();
  }

  @Override
  public void initFragment(Context ctx, Fragment f, int position) {
    // Every tab gets mode 2. The position picks the listener slot, and a delivery is scheduled so
    // a fragment created after data arrived still receives mPair.
    Bundle args = new Bundle();
    args.putInt("mode", 2);
    f.setArguments(args);
    mFragment.put(position, new WeakReference<Fragment>(f));
    if (f instanceof IDataChangedListener) {

      IDataChangedListener l = (IDataChangedListener) f;

      switch (position) {
      case 0:
        mPaidRef = new WeakReference<IDataChangedListener>(l);
        break;

      case 1:
        mUnPaidRef = new WeakReference<IDataChangedListener>(l);
        break;

      default:
        break;
      }

      notifyDataChanged();
    }
  }

  private void notifyDataChanged(WeakReference<IDataChangedListener> l, List<DDVHOOrder> target) {
    if (l != null) {
      IDataChangedListener ll = l.get();
      if (ll != null) {
        ll.onDataChanged(target);
      }
    }
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
    case R.id.div_top:
      showLogisticsFragment();
      break;

    case R.id.div_center:
      UIHelper.startLogisticsSettingActivity(this, TRANSITION_CODE_LOGISTICS);
      break;

    default:
      break;
    }
  }

  /**
   * 当前Fragment为 {@link BaseRecyclerFragment} 且没有数据时只提示用户，不打开物流菜单
   */
  private void showLogisticsFragment() {

    int mCrtPage = getPageIndex();
    boolean show = true;

    if (mFragment != null) {
      WeakReference<Fragment> refF = mFragment.get(mCrtPage);
      if (refF != null) {
        Fragment f = refF.get();
        if (f instanceof BaseRecyclerFragment) {

          int crtStat = ((BaseRecyclerFragment) f).getStatsViewNowStats();
          if (crtStat == 2) {
            show = false;
            showMsg(App.string(R.string.toast_order_empty));
          }
        }
      }
    }

    if (show) {
      // The top bar toggles: a tap while the drawer is open only closes it.
      if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
        mDrawer.closeDrawer(Gravity.RIGHT);
      } else {

        IepCustomerOrder target = new IepCustomerOrder();
        // The payment type follows the tab: page 0 uses the online-payment label and any other
        // page uses the cash-on-delivery label.
        target.payType = getPageIndex() == 0 ? "在线支付" : "货到付款";
        String logisticsCls = DDLogisticsFragment.class.getName();
        String logisticsTag = DDLogisticsFragment.class.getSimpleName();
        // Looked up by tag so the drawer fragment is created once with mode 4 and afterwards
        // reused, with toggleViewType switching its target.
        Fragment f = FragmentUtils.getFragment(this, logisticsTag);
        if (f == null) {
          // 初始化物流信息控制器
          Bundle args = new Bundle();
          args.putInt("mode", 4);
          args.putSerializable("target", target);
          mLogisticsFragment = (DDLogisticsFragment) FragmentUtils.startFragment(this,
              R.id.div_fragment, logisticsCls, logisticsTag, args, false);
          mLogisticsFragment.setFragmentDataListener(this);
        } else {
          mLogisticsFragment = (DDLogisticsFragment) f;
          mLogisticsFragment.setFragmentDataListener(this);
          mLogisticsFragment.toggleViewType(target);
        }

        mDrawer.openDrawer(Gravity.RIGHT);
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
      mDrawer.closeDrawer(Gravity.RIGHT);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onDepartOrders(Pair<List<DDVHOOrder>, List<DDVHOOrder>> p) {
    mPair = p;
    notifyDataChanged();

  }

  @Override
  public void onFragmentDataProvided(Fragment f, DDBaseData d, Object extras) {
    // A null d, as sent by onPageSelected, takes the else branch, which clears the carrier, resets
    // the title and hides the panel.
    if (d != null) {
      String title = d.title;
      Object target = d.target;

      // mCrtLogistics changes only when target is an IeqLogistics; otherwise the previous carrier
      // still decides whether the panel is shown, while the title is updated anyway.
      if (target instanceof IeqLogistics) {
        mCrtLogistics = (IeqLogistics) target;
      }
      mLogistics.setText(title);
      mDrawer.closeDrawer(Gravity.RIGHT);

      boolean isJDLogstics = false;
      if (mCrtLogistics != null) {
        isJDLogstics = mCrtLogistics.isJDLogistics();
      }

      if (isJDLogstics) {

        do {

          inflateDepotFromDiv();
          DDWaiterLogistics cfg = AppConfig.getInst().getLogistics();
          // If the stored profile fails this check, the settings screen opens; its RESULT_OK
          // returns here as TRANSITION_CODE_LOGISTICS.
          if (cfg.checkInvalidate()) {
            UIHelper.startLogisticsSettingActivity(this, TRANSITION_CODE_LOGISTICS);
          }
        } while (false);
      }

      ViewUtils.setViewVisible(mDivCenter, isJDLogstics);
    } else {
      mCrtLogistics = null;
      mLogistics.setText(R.string.label_logistics);
      ViewUtils.setViewVisible(mDivCenter, false);
    }
  }

  @Override
  public void onPageSelected(int i) {
    super.onPageSelected(i);
    // Switching tabs runs the null branch of onFragmentDataProvided, so each page starts with no
    // carrier chosen.
    onFragmentDataProvided(null, null, null);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results other than RESULT_OK are ignored for every request code.
    if (resultCode == Activity.RESULT_OK) {

      switch (requestCode) {

      case TRANSITION_CODE_LOGISTICS:
        inflateDepotFromDiv();
        break;

      case TRANSITION_CODE_ZXING:
        // Only the current tab's fragment gets the result, and only when it is a
        // DDOrderDepotFragment.
        if (data != null) {
          int index = getPageIndex();
          WeakReference<Fragment> ref = mFragment.get(index);
          if (ref != null && ref.get() != null) {
            Fragment f = ref.get();
            if (f instanceof DDOrderDepotFragment) {
              ((DDOrderDepotFragment) f).onActivityResult(requestCode, resultCode, data);
            }
          }
        }
        break;

      default:
        break;
      }
    }
  }

  @Override
  public IeqLogistics getLogistics() {
    // Null until a carrier is chosen and again after any page change.
    return mCrtLogistics;
  }
}
