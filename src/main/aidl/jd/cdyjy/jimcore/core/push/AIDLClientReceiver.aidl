package jd.cdyjy.jimcore.core.push;

import jd.cdyjy.jimcore.core.push.IPCWrappedData;

// What the chat core service tells the app (UI).
interface AIDLClientReceiver {
    void setCoreState(int val);
    void setPresenceStatus(String pin, String status);
    void setTimeDiff(long val);
    void setCert(String val);
    void stopCoreServer();
    void reLoadUserInfo();
    boolean isSwitching();
    String switchMsgId();
    void syncLastMsg(String lastmsg_db_index);
    void syncContactUser(String app_pin);
    void syncCustomer(String app_pin);
    void syncBlackList(String app_pin);
    void syncState(int state);
    void syncCustomerFlag(String app_pin, int flag);
    void syncNoticeType();
    void updateContactUser(String pin, String avatar, String nickName, String sign);
    void syncOrg(long org_id);
    void syncPresence(in List<IPCWrappedData> statusPkt);
}
