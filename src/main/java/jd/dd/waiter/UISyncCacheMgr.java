/*
 * Implements ISyncCacheMgr mostly by forwarding to caches held by the AppConfig singleton. Where a
 * sync is asked for, it refreshes them from DbHelper, and it broadcasts organization updates. The
 * inner CacheHeap, reached through cache(), is a separate set of in-memory stores: customers by
 * app_pin, presence by uid, contacts by userId and last messages by app_pin. None of the interface
 * methods here touch CacheHeap, so data written to one store is not seen through the other.
 */
package jd.dd.waiter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.cache.ConcurrentSparseArray;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.tools.ISyncCacheMgr;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.util.cache.LruObjectCache;

/**
 * Func: 缓存管理说明:<p>
 * 主要缓存的用户信息有最近联系人信息TbContactUser表,<br>
 * 陌生人信息TbCustomer Excactly
 * <p>
 */
public class UISyncCacheMgr implements ISyncCacheMgr {
    final public static String TAG = UISyncCacheMgr.class.getSimpleName();

    /**
     * One CacheHeap per manager instance, created along with it.
     */
    private CacheHeap mCacheHeap = new CacheHeap();

    public UISyncCacheMgr() {
        LogUtils.d(TAG, "init.constructor # hash Code=" + hashCode());
    }

    @Override
    public void putLastMsg(TbLastMessage msg) {

        AppConfig.getInst().putLastMessage(msg);
    }

    @Override
    public TbLastMessage getLastMsg(String appPin) {

        return AppConfig.getInst().getLastMessage(appPin);
    }

    @Override
    public TbContactUser getContactInfo(String uid) {
        return AppConfig.getInst().getContactInfo(uid);
    }

    @Override
    public TbCustomer getMyCustomer(String uid) {
        return AppConfig.getInst().getMyCustomer(uid);
    }

    @Override
    public void putMyCustomer(TbCustomer customer) {
        AppConfig.getInst().putMyCustomer(customer);
    }

    /**
     * Black-list entries are accepted and dropped; nothing is stored.
     */
    @Override
    public void putBlackList(TbBlackList entity) {
    }

    @Override
    public void setState(int state) {
        AppConfig.getInst().setStatus(state);
    }

    @Override
    public void syncCustomerFlag(String uid, int flag) {
        // Changes only the cached object in place and writes nothing to the database; a uid with
        // no cached last message is ignored.
        TbLastMessage lastMessage = AppConfig.getInst().getLastMessage(uid);
        if(lastMessage != null){
            lastMessage.filter = flag;
        }
    }

    @Override
    public void upDateTbContactUser(String uid, String imgUrl, String nickName, String sign) {

        TbContactUser contactUser = AppConfig.getInst().getContactInfo(uid);
        // Only non-empty arguments overwrite fields, so null or "" keeps the cached value; an
        // uncached uid is ignored.
        if (contactUser != null) {
            if (!TextUtils.isEmpty(imgUrl)) {
                contactUser.avatar = imgUrl;
            }
            if (!TextUtils.isEmpty(nickName)) {
                contactUser.nickname = nickName;
            }
            if (!TextUtils.isEmpty(sign)) {
                contactUser.signature = sign;
            }
        }
    }

    @Override
    public void syncTbContactUser(String uid) {
        TbContactUser contactUser = DbHelper.getContactuser(uid);
        // A uid missing from the database leaves the AppConfig entry as it was.
        if (contactUser != null) {
            AppConfig.getInst().putContactInfo(contactUser);
        }
    }

    @Override
    public void syncNoticeType() {
        List<TbNoticeType> notice_types = DbHelper.getNoticeTypes();
        if (notice_types != null && !notice_types.isEmpty()) {
            // Each row replaces the entry for its type, and the version ends up as the last row's
            // dataVersion: rows with versions 3 then 5 leave 5. A null or empty list changes
            // nothing.
            for (TbNoticeType tbNoticeType : notice_types) {
                AppConfig.getInst().mCurrentNoticeTypeVer = tbNoticeType.dataVersion;
                AppConfig.getInst().mNoticeTypes.put(tbNoticeType.type, tbNoticeType);
            }
        }
    }

    @Override
    public void syncOrg(long orgid) {
        BCLocaLightweight.notifyOrganizationUpdate(App.getAppContext(), orgid);
    }

    @Override
    public void clearLastMessageContent() {
        AppConfig.getInst().clearLastMessageContent();
    }

    @Override
    public void clearLastMessages() {
        AppConfig.getInst().clearLastMessages();
    }

    @Override
    public boolean cacheExistRecentContact(String uid) {
        TbContactUser contactUser = AppConfig.getInst().getContactInfo(uid);
        return contactUser != null;
    }

    @Override
    public long cacheExistErpInfo(String uid) {
        TbContactUser contactUser = AppConfig.getInst().getContactInfo(uid);
        // Returns the cached contact's id, or -1 when the uid is not cached.
        return contactUser != null ? contactUser.id : -1;
    }


    public CacheHeap cache() {
        return mCacheHeap;
    }

    /**
     * The two LruObjectCache pools are sized 2000 for customers and 500 for my contacts; the
     * presence map and the recent-contact map are given no size here.
     */
    public final class CacheHeap {
        // 联系人池缓存size
        private static final int LRU_CACHE_CONTACT_INFO_SIZE = 2000;
        // 我的客户缓存池size
        private static final int LRU_CACHE_MY_CONTACT_SIZE = 500;
        // 最近联系人池缓存size
        private static final int LRU_CACHE_RECENT_CONTACT_SIZE = 500;

        //大联系人缓存池
        private LruObjectCache<String, TbCustomer> mContactsInfo = new LruObjectCache<String, TbCustomer>(LRU_CACHE_CONTACT_INFO_SIZE);
        //当前在线状态列表
        private HashMap<String, String> mPresencesInfo = new HashMap<String, String>();
        //我的客户
        private LruObjectCache<String, TbContactUser> mMyContacts = new LruObjectCache<String, TbContactUser>(LRU_CACHE_MY_CONTACT_SIZE);
        //最近联系人
        private ConcurrentSparseArray<String, TbLastMessage> mRecentContacts = new ConcurrentSparseArray<String, TbLastMessage>();

        public void putContactInfo(TbCustomer contactInfo) {
            // Entries without an app_pin are skipped, since app_pin is the key.
            if (null != contactInfo && !TextUtils.isEmpty(contactInfo.app_pin)) {
                mContactsInfo.put(contactInfo.app_pin, contactInfo);
            }
        }

        public TbCustomer getContactInfo(final String uid) {
            return TextUtils.isEmpty(uid) ? null : mContactsInfo.get(uid);
        }

        public void removeContactInfo(final String uid) {
            mContactsInfo.remove(uid);
        }

        public void clearContactInfo() {
            mContactsInfo.evictAll();
        }

        public boolean hasContactInfo(final String uid) {
            boolean result = true;
            // A cache miss falls back to the database, where getAutoID returns -1 when no
            // TbCustomerN row matches; a row that is found is not put into the cache. Quotes are
            // doubled, so a'b becomes a''b, and a null uid turns into the text null.
            if (!mContactsInfo.containsKey(uid)) {
                // escape quotes so the id cannot break out of the SQL literal
                String safeUid = uid == null ? null : uid.replace("'", "''");
                int id = DbHelper.getAutoID(DbHelper.TbCustomerN, "apppin='" + safeUid + "'");
                if (-1 == id)
                    result = false;
            }
            return result;
        }

        //在线状态缓存
        public void putPresenceState(String uid, String status) {
            // Neither uid nor status is checked here, unlike the getter, which returns null for an
            // empty uid.
            mPresencesInfo.put(uid, status);
        }

        public String getPresenceStatus(String uid) {
            return TextUtils.isEmpty(uid) ? null : mPresencesInfo.get(uid);
        }

        /*******************************************************************************
         * 我的联系人缓存部分
         ******************************************************************************/
        public Map<String, TbContactUser> getMyContactSnapshot() {
            return mMyContacts.snapshot();
        }

        public void putMyContact(TbContactUser contact) {
            // Keyed by userId, not app_pin; contacts without one are skipped.
            if (null != contact && !TextUtils.isEmpty(contact.userId)) {
                mMyContacts.put(contact.userId, contact);
            }
        }

        public TbContactUser getMyContacts(String uid) {
            TbContactUser contact = mMyContacts.get(uid);
            return contact;
        }

        public void removeMyContact(final String uid) {
            mMyContacts.remove(uid);
        }

        public void clearMyContacts() {
            mMyContacts.evictAll();
        }

        /*******************************************************************************
         * 最近联系人缓存部分
         ******************************************************************************/
        // 必须防止空指针
        public void putRecentContacts(TbLastMessage contact) {
            if (null != contact && !TextUtils.isEmpty(contact.app_pin)) {
                // A zero uniqueCode is replaced by the String hash of app_pin: app_pin "ab" gives
                // 97 * 31 + 98 = 3105.
                if (contact.uniqueCode == 0) {
                    contact.uniqueCode = contact.app_pin.hashCode();
                }
                mRecentContacts.put(contact.app_pin, contact);
            }
        }

        // 如果没有从数据库里查,从数据库拿结果后需要自动存在缓存中,为防死循环，不在没有需要特意去查
        public TbLastMessage getRecentContact(String uid, boolean fromdb) {
            TbLastMessage contact = mRecentContacts.get(uid);
            // With fromdb false only the cache is read. On a miss with fromdb true the row is
            // loaded through DbHelper.getLastMsg and cached. A null result is not cached, so each
            // later miss queries the database again.
            if (null == contact && fromdb) {
                contact = DbHelper.getLastMsg(uid, 1);
                putRecentContacts(contact);
            }

            return contact;
        }

        //必须为可实现深拷贝的容器
        public Map<String, TbLastMessage> getRecentContactSnapshot() {
            return mRecentContacts.snapshot();
        }


        public void removeRecentContact(final String uid) {
            mRecentContacts.remove(uid);
        }

        public void clearRecentContacts() {
            mRecentContacts.clear();
        }

        /**
         * Empties the three contact pools and leaves the presence map as it is.
         */
        public void clear() {
            mContactsInfo.evictAll();
            mMyContacts.evictAll();
            mRecentContacts.clear();
        }
    }
}
