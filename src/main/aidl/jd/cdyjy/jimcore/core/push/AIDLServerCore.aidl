package jd.cdyjy.jimcore.core.push;

import jd.cdyjy.jimcore.core.push.IPCWrappedData;

// What the app (UI) asks of the chat core service.
interface AIDLServerCore {
    void registerReceiverClient(IBinder binder);
    void unregisterReceiverClient(IBinder binder);
    void testObj(in IPCWrappedData obj);
    int getCoreState();
    long syncTimeDiff();
    String getCert();
    void updateMySetting(in IPCWrappedData ipcData);
    void showMainUI(boolean show);
    void getErpDetailInfo(String pin, boolean isGroup, String source, boolean update, boolean max);
    void getErpDetailInfo2(in List<String> pins, boolean isGroup, String source, boolean update, boolean max);
    void openSessionDlg(String pin, String type);
    void setAppBackground(boolean isbg);
    void cancelNotification(int nType);
    void copyDatabase();
    void syncDbCacheContactInfo(String pin);
    void syncDbCacheGroups(String gid);
    void syncDbCacheTempGroups(String pin);
    void syncDbCacheRecentContacts(String pin);
    void updateContactOpt(String pin, boolean isTop, int notNotify);
    void updateGroupKind(String gid, String kind);
    void updateGroupName(String gid, String newName);
    void copyTestData(int userCount, int msgCount);
    int getConnectErrorTime();
}
