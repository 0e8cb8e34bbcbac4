/*
 * Keeps three concurrent maps: contacts by pin, customers by pin and last messages by app_pin.
 * Contact lookups fall back to DbHelper and cache what they find, while customers and last
 * messages come only from the put methods, with no database fallback. The maps hand out the cached
 * objects themselves, so changes made in place, as in clearLastMessageContent, reach every holder.
 */
package jd.cdyjy.jimcore.tools;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;

/**
 * The core's own ISyncCacheMgr, used when only the core runs: plain in-memory maps, filled from
 * the database on a miss.
 */
public class CoreSyncCacheMgr implements ISyncCacheMgr {

    private final ConcurrentHashMap<String, TbContactUser> mContacts = new ConcurrentHashMap<String, TbContactUser>();
    private final ConcurrentHashMap<String, TbCustomer> mCustomers = new ConcurrentHashMap<String, TbCustomer>();
    private final ConcurrentHashMap<String, TbLastMessage> mLastMessages = new ConcurrentHashMap<String, TbLastMessage>();
    private volatile int mState;

    @Override
    public void syncNoticeType() {
    }

    @Override
    public long cacheExistErpInfo(String pin) {
        TbContactUser contactUser = getContactInfo(pin);
        // Gives the contact row's id, or -1 when neither the cache nor the database has the pin;
        // ErpInfoGet treats -1 as not cached.
        return contactUser != null ? contactUser.id : -1;
    }

    @Override
    public TbContactUser getContactInfo(String pin) {
        if (TextUtils.isEmpty(pin)) {
            return null;
        }
        TbContactUser contactUser = mContacts.get(pin);
        // A miss is not stored, since ConcurrentHashMap rejects null values, so a pin missing from
        // the database is looked up again on every call.
        if (contactUser == null) {
            contactUser = DbHelper.getContactuser(pin);
            if (contactUser != null) {
                mContacts.put(pin, contactUser);
            }
        }
        return contactUser;
    }

    @Override
    public void syncOrg(long orgVersion) {
    }

    @Override
    public TbLastMessage getLastMsg(String sessionId) {
        // Looks up the key putLastMsg stores under, so sessionId must be an app_pin; an empty id
        // gives null.
        return TextUtils.isEmpty(sessionId) ? null : mLastMessages.get(sessionId);
    }

    @Override
    public void clearLastMessages() {
        mLastMessages.clear();
    }

    @Override
    public void putLastMsg(TbLastMessage lastMsg) {
        // An entry without an app_pin is dropped because the map keys on it; a later put with the
        // same app_pin replaces the earlier one.
        if (lastMsg != null && !TextUtils.isEmpty(lastMsg.app_pin)) {
            mLastMessages.put(lastMsg.app_pin, lastMsg);
        }
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

    @Override
    public void clearLastMessageContent() {
        // Blanks content, time and unread count in place on the cached objects but keeps the
        // entries, unlike clearLastMessages, which removes them.
        for (TbLastMessage lastMessage : mLastMessages.values()) {
            lastMessage.lastMsgContent = "";
            lastMessage.lastMsgTime = "";
            lastMessage.unreadMsgCount = 0;
        }
    }

    @Override
    public boolean cacheExistRecentContact(String sessionId) {
        return getContactInfo(sessionId) != null;
    }

    @Override
    public void putBlackList(TbBlackList builder) {
    }

    @Override
    public TbCustomer getMyCustomer(String pin) {
        return TextUtils.isEmpty(pin) ? null : mCustomers.get(pin);
    }

    @Override
    public void putMyCustomer(TbCustomer data) {
        if (data != null && !TextUtils.isEmpty(data.pin)) {
            mCustomers.put(data.pin, data);
        }
    }

    @Override
    public void syncCustomerFlag(String sessionId, int state) {
        TbLastMessage lastMessage = getLastMsg(sessionId);
        if (lastMessage != null) {
            lastMessage.filter = state;
        }
    }

    @Override
    public void syncTbContactUser(String pin) {
        // Reloads from the database even when the pin is cached; when the row is gone, the old
        // cached copy stays.
        TbContactUser contactUser = DbHelper.getContactuser(pin);
        if (contactUser != null) {
            mContacts.put(pin, contactUser);
        }
    }

    @Override
    public void upDateTbContactUser(String pin, String appFrom, String read, String cid) {
        // Updates only a contact already in the map, with no database fallback; each argument is
        // copied only when non-empty, appFrom into avatar, read into nickname and cid into
        // signature.
        TbContactUser contactUser = mContacts.get(pin);
        if (contactUser != null) {
            if (!TextUtils.isEmpty(appFrom)) {
                contactUser.avatar = appFrom;
            }
            if (!TextUtils.isEmpty(read)) {
                contactUser.nickname = read;
            }
            if (!TextUtils.isEmpty(cid)) {
                contactUser.signature = cid;
            }
        }
    }
}
