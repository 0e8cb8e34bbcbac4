/*
 * Declares the cache operations for contacts, last messages, the black list, customers, notice
 * types and org sync. GlobalUtils.cacheMgr creates one implementation per process:
 * CoreSyncCacheMgr when only the core flag is set, otherwise a class loaded by name.
 */
package jd.cdyjy.jimcore.tools;

import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;

/**
 * <p>
 *     同一接口，两种实现方式：core里一份，ui里不同的一份。
 */
public interface ISyncCacheMgr {

    public void syncNoticeType();

    /**
     *
     * @return 0:正常 0位1 该用户已被删除 0位2该用户已经在黑名单
     */
    public long cacheExistErpInfo(String pin);

    public TbContactUser getContactInfo(String pin);
    public void syncOrg(long orgVersion);

    public TbLastMessage getLastMsg(String sessionId);
    public void clearLastMessages();
    public void putLastMsg(TbLastMessage lastMsg);

    public void setState(int state);

    public void clearLastMessageContent();

    public boolean cacheExistRecentContact(String sessionId);


    public void putBlackList(TbBlackList builder);
    public TbCustomer getMyCustomer(String pin);
    public void putMyCustomer(TbCustomer data);


    // 标记下session的状态，比如删除
    public void syncCustomerFlag(String sessionId, int state);

    public void syncTbContactUser(String pin);

    public void upDateTbContactUser(String pin,String appFrom,String read ,String cid);
}
