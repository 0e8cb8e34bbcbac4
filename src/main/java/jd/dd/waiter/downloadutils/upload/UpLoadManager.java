/*
 * Registry of running uploads keyed by message id, holding the call or task for each. UpLoadUtils
 * adds entries and the listeners' terminal callbacks remove them. A second put with the same id
 * replaces the earlier entry.
 */
package jd.dd.waiter.downloadutils.upload;

import java.util.HashMap;

public class UpLoadManager {

  private static UpLoadManager     mInstance;

  private HashMap<String, EntityUpLoad> mUploadMgr = new HashMap<>();

  private UpLoadManager() {
  }

  public static UpLoadManager getInstance() {
    if (mInstance == null) {
      synchronized (UpLoadManager.class) {
        mInstance = new UpLoadManager();
      }
    }
    return mInstance;
  }

  public void put(String msgId, EntityUpLoad entityUpLoad) {
    mUploadMgr.put(msgId, entityUpLoad);
  }

  public EntityUpLoad get(String msgId) {
    return mUploadMgr.get(msgId);
  }

  public void remove(String msgId) {
    mUploadMgr.remove(msgId);
  }
}
