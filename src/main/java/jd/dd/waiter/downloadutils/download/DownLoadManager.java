/*
 * Process-wide map from message id to its EntityDownLoad, reached through getInstance; put and
 * remove lock the manager so any thread can record or clear a download.
 */
package jd.dd.waiter.downloadutils.download;

import java.util.HashMap;

/**
 * Running downloads by message id.
 */
public class DownLoadManager {

  private static DownLoadManager          mInstance;

  private HashMap<String, EntityDownLoad> mDownLoadMgr = new HashMap<>();

  private DownLoadManager() {
  }

  public static DownLoadManager getInstance() {
    if (mInstance == null) {
      synchronized (DownLoadManager.class) {
        mInstance = new DownLoadManager();
      }
    }
    return mInstance;
  }

  public synchronized void putDownLoad(String msgId, EntityDownLoad entityDownLoad) {
    // A second put with the same id replaces the earlier entry.
    mDownLoadMgr.put(msgId, entityDownLoad);
  }

  public synchronized void removeDownLoad(String msgId) {
    mDownLoadMgr.remove(msgId);
  }
}
