package jd.dd.waiter.ui.task.impl;

import android.util.SparseArray;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.task.BaseNoArgsAsyncTask;

/**
 * Counts, from the local database, what the ongoing shop-data notification shows: the unread chat
 * messages, the unread order notices, the unread service notices and the other unread notices.
 * The counts are keyed by the id of the notification text that shows them.
 */
public class DDPOPDataNotifyCountTask extends BaseNoArgsAsyncTask<SparseArray<String>> {

    @Override
    protected SparseArray<String> doInBackground(Void... voids) {
        String mypin = DbHelper.owner();
        long chat = DbHelper.countForLastMsgUnread(mypin);
        long order = DbHelper.countForUnreadMsgNotice(mypin, TbNotice.TYPE_ORDER);
        long service = DbHelper.countForUnreadMsgNotice(mypin, TbNotice.TYPE_SERVICE);
        long other = DbHelper.countForUnreadMsgNotice(mypin, -1) - order - service;
        SparseArray<String> ret = new SparseArray<>();
        ret.put(R.id.popdate_nc_text_1, String.valueOf(chat));
        ret.put(R.id.popdate_nc_text_2, String.valueOf(order));
        ret.put(R.id.popdate_nc_text_3, String.valueOf(service));
        ret.put(R.id.popdate_nc_text_4, String.valueOf(other));
        return ret;
    }
}
