/*
 * Lets the user edit a stored sender logistics profile held in AppConfig, made of a from value,
 * phone, mail code, address and a jdcode field. On creation the five inputs are filled from that
 * profile, unless its checkInvalidate reports true, in which case a TLogisticsSetting request
 * fetches a server default. The response arrives in onFinished, which fills the inputs and stores
 * the profile. The bottom button validates and saves; a successful save sets RESULT_OK and closes.
 * The refresh item in the navigation bar reruns the request.
 */
package jd.dd.waiter.ui.ordermanage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IeqVenderSingleLogistics;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TLogisticsSetting;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class DDLogisticsSettingActivity extends BaseActivity implements View.OnClickListener,
    HttpTaskRunner.IEventListener {

  /**
   * Created on the first sendReq and reused afterwards, with this activity registered as its
   * listener so each result reaches onFinished.
   */
  private TLogisticsSetting mReq;

  /**
   * Cancels any earlier run of the same request object before executing it again, so only one run
   * is active; the dialog shown here is dismissed in onFinished.
   */
  private void sendReq() {
    showRequestDialog();
    if (mReq != null) {
      mReq.cancel();
    }

    if (mReq == null) {
      mReq = new TLogisticsSetting();
      mReq.setOnEventListener(this);
    }

    mReq.execute();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_logistics_setting);
    NavigationBar bar = getNavigationBar();
    if (bar != null) {
      // Clicks on this item reach onNavigationItemClick, which calls sendReq again.
      NavigationBarItem mRefreshItem = bar.newNavigationBarItem(R.id.refresh, R.string.refresh, 0, 5);
      bar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(mRefreshItem);
    }

    View div = ViewUtils.findViewById(this, R.id.div_center);
    // mInputs is positional: index 0 from, 1 phone, 2 mail code, 3 address, 4 jdcode. Every read
    // and write in this class relies on that order.
    mInputs = ViewUtils.getViewGoupAtId(div, R.id.input);
    ViewUtils.setViewClickListener(div, R.id.bt_bottom, this);
    // Has to run after mInputs is assigned, because it writes into those fields.
    initData();
  }

  private List<EditText> mInputs;

  private void initData() {
    DDWaiterLogistics l = AppConfig.getInst().getLogistics();

    // When this is true the fields are left as they are and the server default is requested
    // instead.
    boolean b = l.checkInvalidate();
    if (b) {
      // 没有信息，请求服务端获取
      sendReq();
    } else {
      // 显示本地保存的信息
      EditText from = CollectionUtils.objectAtIndex(mInputs, 0);
      TextViewUtils.setText(from, l.getFrom());

      EditText phone = CollectionUtils.objectAtIndex(mInputs, 1);
      TextViewUtils.setText(phone, l.getPhone());

      EditText mail = CollectionUtils.objectAtIndex(mInputs, 2);
      TextViewUtils.setText(mail, l.getMailcode());

      EditText addr = CollectionUtils.objectAtIndex(mInputs, 3);
      TextViewUtils.setText(addr, l.getAddr());

      EditText jdcode = CollectionUtils.objectAtIndex(mInputs, 4);
      TextViewUtils.setText(jdcode, l.getJdcdoe());
    }
  }

  /**
   * 保存物流信息
   */
  private boolean saveLogistics() {

    // Checks from, phone and address in that order and stops at the first failure with its own
    // toast; mail code and jdcode may be empty. The phone must have exactly 11 characters, so 10
    // or 12 characters fail.
    DDWaiterLogistics l = null;
    boolean save = false;
    String from = TextViewUtils.getText(CollectionUtils.objectAtIndex(mInputs, 0), null);
    if (TextUtils.isEmpty(from)) {
      showMsg(App.string(R.string.toast_logistics_from_null));
    } else {
      String phone = TextViewUtils.getText(CollectionUtils.objectAtIndex(mInputs, 1), null);
      if (TextUtils.isEmpty(phone) || phone.length() != 11) {
        showMsg(App.string(R.string.toast_logistics_phone_null));
      } else {
        String addr = TextViewUtils.getText(CollectionUtils.objectAtIndex(mInputs, 3), null);
        if (TextUtils.isEmpty(addr)) {
          showMsg(App.string(R.string.toast_logistics_addr_null));
        } else {
          l = new DDWaiterLogistics();
          l.setFrom(from);
          l.setPhone(phone);
          l.setMailcode(TextViewUtils.getText(CollectionUtils.objectAtIndex(mInputs, 2), null));
          l.setAddr(addr);
          l.setJdcdoe(TextViewUtils.getText(CollectionUtils.objectAtIndex(mInputs, 4), null));
          // Even when every field check passes, the assembled profile can still fail
          // checkInvalidate; in that case nothing is stored and false is returned.
          boolean b = l.checkInvalidate();
          if (b) {
            showMsg(App.string(R.string.toast_save_fail));
          } else {
            AppConfig.getInst().setLogistics(l);
            save = true;
          }
        }
      }
    }

    return save;
  }

  @Override
  public void onNavigationItemClick(NavigationBarItem item) {
    super.onNavigationItemClick(item);
    switch (item.getId()) {
    case R.id.back:
      finish();
      break;

    case R.id.refresh:
      sendReq();
      break;

    default:
      break;
    }
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
    // On a failed save the screen stays open with RESULT_CANCELED set, so the caller gets
    // RESULT_OK only after a stored save.
    case R.id.bt_bottom:
      if (saveLogistics()) {
        setResult(Activity.RESULT_OK);
        finish();
      } else {
        setResult(Activity.RESULT_CANCELED);
      }
      break;

    default:
      break;
    }
  }

  @Override
  public void onFinished(Message message) {

    // UI work happens only when checkInvalidate(this) returns false.
    if (!AsyncUtils.checkInValid(this)) {
      dismissRequestDialog();
      IeqVenderSingleLogistics vl = mReq.getDefault();
      if (vl == null) {
        showMsg(App.string(R.string.toast_vender_logistics_null));
      } else {
        DDWaiterLogistics l = new DDWaiterLogistics();
        l.setFrom(vl.concact);
        l.setPhone(vl.mobile);
        l.setMailcode(vl.zipCode);
        l.setAddr(vl.fullAdress);
        // The four server values are passed in mInputs index order: from, phone, mail code,
        // address.
        TextViewUtils.setTextForList(mInputs, vl.concact, vl.mobile, vl.zipCode, vl.fullAdress);
        if (l.checkInvalidate()) {
          showMsg(App.string(R.string.toast_save_fail));
        } else {
          setResult(Activity.RESULT_OK);
        }
        // The server profile is written to AppConfig whatever checkInvalidate returned; only the
        // toast and the result code depend on it.
        AppConfig.getInst().setLogistics(l);
      }
    }

  }
}
