/*
 * Tracks chat messages currently being uploaded and downloaded in two separate maps keyed by
 * msgid, behind one lazily created shared instance. Each map is created on its first add, so until
 * then the find and size methods return null and 0. Adding a message whose msgid is already
 * present replaces the stored one. Only getInst is synchronized; the map methods are not.
 */
package jd.dd.waiter.util.jss;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/**
 * 存货上传和下载列表
 */
public class JSSFileCacheManager {

    /**
     * Created on the first getInst call and kept for the life of the process.
     */
    private static JSSFileCacheManager instance = null;

    private Map<String, TbChatMessages> uploadList;
    private Map<String, TbChatMessages> downloadList;

    public synchronized static JSSFileCacheManager getInst() {
        if (null == instance) {
            instance = new JSSFileCacheManager();
        }
        return instance;
    }

    /**
     * item must be non-null, since its msgid is read; a null msgid is allowed as a HashMap key.
     */
    public void addUploadItem(TbChatMessages item) {
        if (null == uploadList) {
            uploadList = new HashMap<>();
        }
        uploadList.put(item.msgid, item);
    }

    public void removeUploadItem(TbChatMessages item) {
        if (null != item && null != uploadList) {
            uploadList.remove(item.msgid);
        }
    }

    /**
     * A null or empty uuid, or no map yet, returns null rather than looking anything up.
     */
    public TbChatMessages findUploadItem(String uuid) {
        if (!TextUtils.isEmpty(uuid) && null != uploadList) {
            return uploadList.get(uuid);
        }
        return null;

    }

    public int uploadListSize() {
        return null != uploadList ? uploadList.size() : 0;
    }

    /**
     * Returns the live map, or null before the first add, so callers must check for null.
     */
    public Map<String, TbChatMessages> getUploadList() {
        return uploadList;
    }


    public void addDownloadItem(TbChatMessages item) {
        if (null == downloadList) {
            downloadList = new HashMap<>();
        }
        downloadList.put(item.msgid, item);
    }

    public void removeDownloadItem(TbChatMessages item) {
        if (null != item && null != downloadList) {
            downloadList.remove(item.msgid);
        }
    }

    public TbChatMessages findDownloadItem(String uuid) {
        if (!TextUtils.isEmpty(uuid) && null != downloadList) {
            return downloadList.get(uuid);
        }
        return null;

    }

    public int downloadListSize() {
        return null != downloadList ? downloadList.size() : 0;
    }

    public Map<String, TbChatMessages> getDownloadList() {
        return downloadList;
    }
}
