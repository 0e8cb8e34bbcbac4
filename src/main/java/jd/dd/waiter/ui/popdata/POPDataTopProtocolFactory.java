/*
 * Fills a TBasePOPDataTop request with URL parameters. The account parameters shared by all
 * requests go in first, then an action chosen by type: 0 queries order counts, 1 the refunds
 * waiting, and 2 the items waiting for audit.
 */
package jd.dd.waiter.ui.popdata;

import java.util.Calendar;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.http.protocol.TBasePOPDataTop;
import jd.dd.waiter.util.DateUtils;

public class POPDataTopProtocolFactory {

  private static void protocolPublic(final TBasePOPDataTop protocol) {
    String aid = AppConfig.getInst().getAid();
    String pin = AppConfig.getInst().getUid();
    protocol.putUrlSubjoin("venderId", AppConfig.getInst().getVenderId());
    protocol.putUrlSubjoin("_pin_", pin);
    protocol.putUrlSubjoin("_token_", aid);
    // The pin is sent both as _pin_ and as pin, and the aid both as _token_ and as aid; appId is
    // picked from KEY_CLIENT_APP by TcpConstant.CORE_MODE.
    protocol.putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
    protocol.putUrlSubjoin("clientType", "android");
    protocol.putUrlSubjoin("pin", pin);
    protocol.putUrlSubjoin("aid", aid);
  }

  public static void protocolInflateBody(final TBasePOPDataTop protocol, int type) {
    protocolPublic(protocol);
    switch (type) {
      case 0: {
        protocolAsDepot(protocol);
      }
      break;
      case 1: {
        protocolAsRefund(protocol);
      }
      break;
      case 2: {
        protocolAsService(protocol);
      }
      break;
      // Any other type gets only the shared parameters, with no action.
      default: {
      }
      break;
    }
  }

  public static void protocolAsDepot(final TBasePOPDataTop protocol) {
    Calendar to = Calendar.getInstance();
    DateUtils.getThisMonthCalendarFrom(to);
    protocol.putUrlSubjoin("action", "queryPopOrderStatisticNum");
    protocol.putUrlSubjoin("dataType", "order");
    // Counts orders with status code 1 from the date 30 days before today, formatted with
    // DATE_FORMATTER_BEGIN, up to the value of DateUtils.getTomorrowInital().
    protocol.putUrlSubjoin("statusCode", "1");
    protocol.putUrlSubjoin("start", DateUtils.DATE_FORMATTER_BEGIN.format(DateUtils.getTodayBefore30Days().getTime()));
    protocol.putUrlSubjoin("end", DateUtils.getTomorrowInital());
  }

  public static void protocolAsRefund(final TBasePOPDataTop protocol) {
    protocol.putUrlSubjoin("action", "getWaitRefundNum");
    protocol.putUrlSubjoin("dataType", "vender");
  }

  public static void protocolAsService(final TBasePOPDataTop protocol) {
    protocol.putUrlSubjoin("action", "getWaitAuditNum");
    protocol.putUrlSubjoin("dataType", "vender");
  }
}
