/*
 * Requests account details for a given user name with ptype "iep_get_passport", sending the
 * caller's uid and aid.
 */
package jd.dd.waiter.http.protocol;

import jd.dd.waiter.AppConfig;

/**
 * 获取账号详细情况
 */
public class TGetAccountDetail extends TUidProtocol {
    public String username;

    @Override
    protected void buildUrl(int retry) {
        // The host is read from AppConfig.mConnectHost at build time and combined with plain http
        // on port 8010.
        mUrl = "http://" + AppConfig.getInst().mConnectHost + ":8010/api";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("ptype", "iep_get_passport");
        putUrlSubjoin("uid", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("pname", username);
        // "asUid" is always sent as "false".
        putUrlSubjoin("asUid", "false");
    }
}
