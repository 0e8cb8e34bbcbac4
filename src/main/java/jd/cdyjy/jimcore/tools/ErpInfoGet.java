/*
 * Turns a list of pins into get_card bodies and sends them through ServiceManager in batches of at
 * most MAX_PER_PACKET.
 */
package jd.cdyjy.jimcore.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;

/**
 * Asks the chat server for the cards (name, avatar, ...) of users: those not cached yet, or all
 * of them when update is set. A pin may carry its app as app_pin ("pin_app").
 */
public class ErpInfoGet {
    private static final String TAG = ErpInfoGet.class.getSimpleName();
    private static final int MAX_PER_PACKET = 10;

    public static void iep_erp_get(String pin, boolean isGroup, String source, boolean update, boolean max) {
        ArrayList<String> pins = new ArrayList<String>();
        pins.add(pin);
        iep_erp_get(pins, isGroup, source, update, max);
    }

    public static void iep_erp_get(List<String> pins, boolean isGroup, String source, boolean update, boolean max) {
        if (pins == null || ServiceManager.getInstance() == null) {
            return;
        }
        ArrayList<get_card.Body> bodys = new ArrayList<get_card.Body>();
        for (String p : pins) {
            if (TextUtils.isEmpty(p)) {
                continue;
            }
            // Without update, a pin whose cacheExistErpInfo is not -1 is already cached and is
            // skipped.
            if (!update && -1 != GlobalUtils.cacheMgr().cacheExistErpInfo(p)) {
                continue;
            }
            get_card.Body bd = new get_card.Body();
            int sep = p.lastIndexOf('_');
            // Splits at the last underscore, so "ab_cd_x" gives pin "ab_cd" and app "x"; an
            // underscore first or last, as in "_x" or "ab_", keeps the whole string as pin with
            // the core mode's default app.
            if (sep > 0 && sep < p.length() - 1) {
                bd.app = p.substring(sep + 1);
                bd.pin = p.substring(0, sep);
            } else {
                bd.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                bd.pin = p;
            }
            bodys.add(bd);
            // Sends each full batch at once and starts a new list, so 23 pins go out as 10, 10 and
            // 3.
            if (bodys.size() == MAX_PER_PACKET) {
                ServiceManager.getInstance().sendGetCard(bodys);
                bodys = new ArrayList<get_card.Body>();
            }
        }
        // Only the final partial batch is logged; a list where every pin was skipped sends
        // nothing.
        if (!bodys.isEmpty()) {
            LogUtils.d(TAG, "iep_erp_get " + bodys.size() + " from " + source);
            ServiceManager.getInstance().sendGetCard(bodys);
        }
    }
}
