/*
 * Decides whether an order or product message should be shown by keeping, for each id, the range
 * of timestamps already accepted. A message whose timestamp lies within ten minutes of that range
 * is suppressed. One outside it widens the range and is shown. Product ids and order ids have
 * separate caches, and clear empties both.
 */
package jd.dd.waiter.ui.controller.chatting;

import android.support.v4.util.LongSparseArray;

/**
 * 根据PID或OID进行有效时间内的去重复管理
 */
public class OrderProductMessageManager {

    /**
     * Ten minutes in milliseconds (600000), compared against offsets in the same unit as ttsIn.
     */
    private static final int CHATINFO_FILTER_TIME_MS = 10 * 60 * 1000;
    private LongSparseArray<TTSDuration> mPidCacheArray;
    private LongSparseArray<TTSDuration> mOidCacheArray;

    public OrderProductMessageManager() {
        mPidCacheArray = new LongSparseArray<>();
        mOidCacheArray = new LongSparseArray<>();
    }

    /**
     * 判断信息是否应被过滤，超出时间范围时扩展范围
     */
    private boolean filterChatInfo(LongSparseArray<TTSDuration> target, long id, long ttsIn) {
        boolean result = false;
        // Ids of zero or less are neither cached nor filtered, so they are always shown.
        if (target != null && id > 0) {
            TTSDuration ttsDuration = target.get(id);
            // The first sighting of an id is recorded as a zero-width range and is not filtered.
            if (ttsDuration == null) {
                TTSDuration initalTTS = new TTSDuration(ttsIn, ttsIn);
                target.put(id, initalTTS);
            } else {
                // 计算时间差
                long offset = ttsDuration.getOffsetAtTTS(ttsIn);
                //在范围内则过滤
                if (offset < CHATINFO_FILTER_TIME_MS) {
                    // For example, with the range [1000, 1000], a ttsIn of 500000 gives an offset
                    // of 499000, which is filtered. A ttsIn of 700000 gives 699000, which widens
                    // ttsMax to 700000 and is shown. Filtered messages never widen the range.
                    result = true;
                } else {//差值过大则扩展范围
                    ttsDuration.offsetTTS(ttsIn);
                }
            }
        }
        return result;
    }

    /**
     * 判断是否显示一个订单信息
     */
    public boolean showOrderMessage(long oid, long ttsIn) {
        return !filterChatInfo(mOidCacheArray, oid, ttsIn);
    }

    /**
     * 判断是否显示一个商品信息
     */
    public boolean showProductMessage(long pid, long ttsIn) {
        return !filterChatInfo(mPidCacheArray, pid, ttsIn);
    }

    public boolean clear() {
        if (mPidCacheArray != null) {
            mPidCacheArray.clear();
        }
        if (mOidCacheArray != null) {
            mOidCacheArray.clear();
        }

        return true;
    }
}
