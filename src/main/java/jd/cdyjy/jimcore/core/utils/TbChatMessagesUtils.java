/*
 * Sets the ts field that orders chat messages. Locally made messages go through the synchronized
 * form, which remembers the last ts it gave. Server lists use the position form, which does not
 * touch that memory.
 */
package jd.cdyjy.jimcore.core.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/**
 * Gives chat messages their ts, the sort key of a conversation: the message's datetime in
 * milliseconds.
 */
public final class TbChatMessagesUtils {

    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Shared by all calls to the single-argument form and guarded by its lock. It lives only as
     * long as the process.
     */
    private static long lastTs = 0;

    private TbChatMessagesUtils() {
    }

    /**
     * Sets msg.ts from its datetime (now when it has none). Messages of the same second keep
     * the order they were made in: each ts is above the one given before it within that second.
     */
    public static synchronized void generateTsForChatMessage(TbChatMessages msg) {
        long ts = datetimeMillis(msg.datetime);
        // With lastTs 5000, a ts of 5000 or 4500 becomes 5001. A ts of 3000 is more than a second
        // behind and is kept, so lastTs drops to 3000.
        if (ts <= lastTs && lastTs - ts < 1000) {
            ts = lastTs + 1;
        }
        lastTs = ts;
        msg.ts = ts;
    }

    /**
     * Sets msg.ts for the message at position in a list from the server: its datetime plus the
     * position in milliseconds, so messages of the same second keep the list's order.
     */
    public static void generateTsForChatMessage(TbChatMessages msg, int position) {
        // Not synchronized and leaves lastTs alone. A position of 1000 or more spills into the
        // next second.
        msg.ts = datetimeMillis(msg.datetime) + position;
    }

    private static long datetimeMillis(String datetime) {
        if (!TextUtils.isEmpty(datetime)) {
            try {
                // Locale.US makes the digits parse the same on any device, while the time zone
                // stays the device default.
                return new SimpleDateFormat(DATETIME_FORMAT, Locale.US).parse(datetime).getTime();
            } catch (ParseException e) {
                // falls through to now
            }
        }
        // Null, empty or unparseable text gives the current time. Only ParseException is caught.
        return System.currentTimeMillis();
    }
}
