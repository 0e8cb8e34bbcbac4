package jd.dd.statistics.base;

import jd.cdyjy.jimcore.db.dbtable.TbPlugin;

/**
 * Event ids of the statistics logs. Nothing in the tree gives their values: each is a plain
 * ordinal, sent as its decimal text.
 */
public class STTagID {
    public static final int REV_MSG_HANDLE_EXCEPTION = 1;
    public static final int SESSION_LONG_CLICK = 2;
    public static final int CHATTING_BOTTOM_MENU_CLICK = 3;
    public static final int KEEP_LIVE_TASK = 4;
    public static final int PLUGIN_CLICK = 5;
    public static final int PUSH_NOTIFICATION_CLICK = 6;

    /**
     * Tracker ids from 1000 up belong to chat analysis; such a tracker is reported under its own
     * number. Lower ids have no chat-analysis tag and give null.
     */
    public static String getTagIdForChatAnalyze(int trackerID) {
        return trackerID >= 1000 ? String.valueOf(trackerID) : null;
    }

    /**
     * Every plugin click shares one id; the page (STPage.getSTPageAtPlugin) tells the plugins
     * apart.
     */
    public static String getTagIdAtPlugin(TbPlugin plugin) {
        return String.valueOf(PLUGIN_CLICK);
    }

    public static String getTagIdRevMsgHandleException() {
        return String.valueOf(REV_MSG_HANDLE_EXCEPTION);
    }

    public static String getTagIdAtSessionLongClick() {
        return String.valueOf(SESSION_LONG_CLICK);
    }

    public static String getTagIdAtChattingBottomMenuClick() {
        return String.valueOf(CHATTING_BOTTOM_MENU_CLICK);
    }

    public static String getTagIdKeepLiveTask() {
        return String.valueOf(KEEP_LIVE_TASK);
    }

    public static String getTagIdAtPushNotificationClick() {
        return String.valueOf(PUSH_NOTIFICATION_CLICK);
    }
}
