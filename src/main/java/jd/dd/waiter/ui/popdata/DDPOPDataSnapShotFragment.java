/*
 * Shows the POP data snapshot screen: three header rank views and a pull-to-refresh list of the
 * visible groups from DDPOPDataCacheManager. A TGetPOPDataGroup request runs on creation and on
 * each pull. When it finishes the spinner stops, manual refreshes that did not parse show a
 * failure message, and an empty list is filled from the cache; later cache changes arrive through
 * onDataChanged. Tapping header 2 or 3 starts the shop token flow: DDShopTokenManager calls
 * onWillFetchToken, the fragment runs TGetJMToken and dispatches the redirect URL back, and
 * onTokenFetched opens it in a web page.
 */
package jd.dd.waiter.ui.popdata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TGetJMToken;
import jd.dd.waiter.http.protocol.TGetPOPDataGroup;
import jd.dd.waiter.ui.ActivityWeb;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.DDBaseGroupData;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.ui.widget.DDPOPDataRankView;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.UI;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

public class DDPOPDataSnapShotFragment extends BaseFragment implements View.OnClickListener, HttpTaskRunner
                                                                                                 .IEventListener, IDDPOPDataGroupChangeListener,
  SwipeRefreshLayout.OnRefreshListener, IShopTokenListener {

  private RecyclerView         mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private DDBaseRecyclerViewAdapter  mAdapter;
  private SwipeRefreshLayout   mPull;
  private DDPOPDataRankView    mPopdataHeader1;
  private DDPOPDataRankView    mPopdataHeader2;
  private DDPOPDataRankView    mPopdataHeader3;

  /**
   * Set when the cache changes while the fragment is not visible, meaning the list was not updated
   * at that time.
   */
  private boolean isDataChanged = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_popdata_snapshot, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    NavigationBar navigationBar = getNavigationBar();
    navigationBar.hide();

    mPull = (SwipeRefreshLayout) view.findViewById(R.id.pull);
    mPull.setColorSchemeColors(getResources().getColor(R.color.tab_focus));
    mPull.setOnRefreshListener(this);

    mRecyclerView = (RecyclerView) mPull.findViewById(R.id.recycler_view);
    mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    // Every group row uses view type 0, mapped here to the snapshot group holder layout.
    SparseArray<Integer> holderAarray = new SparseArray<>();
    holderAarray.put(0, R.layout.holder_popdata_snapshot_group);
    mAdapter = new DDBaseRecyclerViewAdapter(holderAarray);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setAdapter(mAdapter);

    ViewUtils.setViewClickListener(view, R.id.icon_setting, this);

    mPopdataHeader1 = UI.findViewById(view, R.id.popdata_header_1);
    mPopdataHeader2 = UI.findViewById(view, R.id.popdata_header_2);
    mPopdataHeader3 = UI.findViewById(view, R.id.popdata_header_3);
    // Each header gets its own service index from 0 to 2; their view ids are also the cases
    // matched in onClick.
    mPopdataHeader1.setService(0);
    mPopdataHeader2.setService(1);
    mPopdataHeader3.setService(2);
    TextViewUtils.setChildrenWithText(mPopdataHeader1, R.id.holder_title, App.string(R.string.popdata_snapshot_header_1), null);
    TextViewUtils.setChildrenWithText(mPopdataHeader2, R.id.holder_title, App.string(R.string.popdata_snapshot_header_2), null);
    TextViewUtils.setChildrenWithText(mPopdataHeader3, R.id.holder_title, App.string(R.string.popdata_snapshot_header_3), null);

    ViewUtils.setViewsClickListener(this, mPopdataHeader1, mPopdataHeader2, mPopdataHeader3);

    // The group request is built once with the account's aid and uid and reused by every
    // sendReq(boolean) call; the cache and token listeners added next are removed again in
    // onDestroyView.
    mGetPOPDataGroup = new TGetPOPDataGroup();
    mGetPOPDataGroup.setOnEventListener(this);
    mGetPOPDataGroup.aid = AppConfig.getInst().getAid();
    mGetPOPDataGroup.uid = AppConfig.getInst().getUid();
    DDPOPDataCacheManager.instance().addListener(this);
    DDShopTokenManager.instance().addListener(this);
    sendReq(false);
  }

  private TGetPOPDataGroup mGetPOPDataGroup;

  /**
   * Cancels any run still in flight, then clears isParsed so onFinished can tell whether this run
   * parsed a result; isRefreshManual marks pull-to-refresh runs, the only ones that report a
   * network failure.
   */
  private void sendReq(boolean isRefreshManual) {
    if (mGetPOPDataGroup != null) {
      mGetPOPDataGroup.cancel();
    }
    mGetPOPDataGroup.isParsed = false;
    mGetPOPDataGroup.isRefreshManual = isRefreshManual;
    mGetPOPDataGroup.execute();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (isDataChanged) {
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregisters from both singletons and cancels both requests, nulling their fields.
    DDPOPDataCacheManager.instance().removeListener(this);
    DDShopTokenManager.instance().removeListener(this);
    if (mGetPOPDataGroup != null) {
      mGetPOPDataGroup.cancel();
      mGetPOPDataGroup = null;
    }
    if (mGetJMToken != null) {
      mGetJMToken.cancel();
      mGetJMToken = null;
    }
  }

  @Override
  public void onLocalLightweightNotify(Intent intent) {
    String event = intent.getStringExtra("key");
    // An account_info_loaded broadcast makes all three headers reload their data.
    if ("account_info_loaded".equals(event)) {
      mPopdataHeader1.refreshData();
      mPopdataHeader2.refreshData();
      mPopdataHeader3.refreshData();
    } else if ("login_success".equals(event)) {

    }
  }

  private List<DDBaseData> getGroupChildren(DDBaseGroupData groupData, int size) {
    List<DDBaseData> ret = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      DDBaseData child = new DDBaseData();
      child.viewType = 1;
      child.title = groupData.title + "-" + i;
      ret.add(child);
    }
    groupData.children = ret;
    return ret;
  }

  private TGetJMToken mGetJMToken;

  /**
   * An earlier token run is cancelled, but the TGetJMToken object and its listener are created
   * only once and then reused. On finish, an empty redirect URL shows the server message, yet that
   * URL is still dispatched, so DDShopTokenManager answers its pending request and onTokenFetched
   * can close the dialog.
   */
  private void sendReq() {
    if (mGetJMToken != null) {
      mGetJMToken.cancel();
    }
    if (mGetJMToken == null) {
      mGetJMToken = new TGetJMToken();
      mGetJMToken.setOnEventListener(new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
          if (!AsyncUtils.checkInValid(DDPOPDataSnapShotFragment.this)) {
            String url = mGetJMToken.getRedirectURL();
            if (TextUtils.isEmpty(url)) {
              showMsg(mGetJMToken.getMessage());
            }
            DDShopTokenManager.instance().dispatchToken(url);
          }
        }
      });
    }
    mGetJMToken.execute();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.icon_setting: {
        UIHelper.showPopdataGroupManager(getContext());
      }
      break;
      case R.id.popdata_header_1: {
        UIHelper.showOrderManager(getContext(), 2, 3);
      }
      break;
      case R.id.popdata_header_2: {
      }
      case R.id.popdata_header_3: {
        // Header 2 and header 3 share this branch: both ask DDShopTokenManager for a type 1 token
        // with a fixed encoded URL, and the result comes back through onWillFetchToken and
        // onTokenFetched.
        DDShopTokenManager.instance().dispatchTokenURL(1, "https%3a%2f%2fshop.example");
      }
      break;
      default: {
      }
      break;
    }
  }

  @Override
  public void onDataChanged() {
    // The list is replaced only while the fragment is visible; otherwise only isDataChanged is
    // set. The spinner is stopped in both cases.
    if (!AsyncUtils.checkInValid(this)) {
      if (mPull != null) {
        mPull.setRefreshing(false);
      }
      if (isVisible()) {
        List<DDBaseGroupData> ret = DDPOPDataCacheManager.instance().cacheVisibleGroupDataHolder();
        if (mAdapter != null) {
          mAdapter.setData(ret);
        }
      } else {
        isDataChanged = true;
      }
    }
  }

  @Override
  public void onFinished(Message msg) {
    if (!AsyncUtils.checkInValid(this)) {
      if (mPull != null) {
        mPull.setRefreshing(false);
      }
      // The failure message appears only for a pull-to-refresh whose response was not parsed; the
      // first automatic load fails without a message.
      if (mGetPOPDataGroup != null && mGetPOPDataGroup.isRefreshManual && !mGetPOPDataGroup.isParsed) {
        showMyMsg(false, App.string(R.string.net_failed));
      }
      if (mAdapter != null) {
        // An empty list is filled from the cached visible groups, so the screen has content even
        // when the request fails; a list that already has rows is left for onDataChanged to
        // update.
        int size = mAdapter.getItemCount();
        if (size == 0) {
          List<DDBaseGroupData> ret = DDPOPDataCacheManager.instance().cacheVisibleGroupDataHolder();
          if (mAdapter != null) {
            mAdapter.setData(ret);
          }
        }
      }

    }
  }

  @Override
  public void onRefresh() {
    // A pull sends the group request as a manual refresh and also reloads each header.
    sendReq(true);
    if (mPopdataHeader1 != null) {
      mPopdataHeader1.refreshData();
    }
    if (mPopdataHeader2 != null) {
      mPopdataHeader2.refreshData();
    }
    if (mPopdataHeader3 != null) {
      mPopdataHeader3.refreshData();
    }
  }

  @Override
  public void onTokenFetched(int type, String token, String mRedriectURL) {
    if (!AsyncUtils.checkInValid(this)) {
      // Only type 1 is handled, the type sent from onClick; the dialog opened in onWillFetchToken
      // is closed even for an empty token, and a web page opens only when the token is not empty.
      if (type == 1) {
        dismissRequestDialog();
        if (!TextUtils.isEmpty(token)) {
          startActivity(ActivityWeb.createIntent(getActivity(), "商家后台", token));
        }
      }
    }
  }

  @Override
  public void onWillFetchToken(int type, String url) {
    // Runs for each type 1 dispatch: it shows the request dialog, then fetches the token, whose
    // result returns through DDShopTokenManager.dispatchToken.
    if (type == 1) {
      showRequestDialog();
      sendReq();
    }
  }
}
