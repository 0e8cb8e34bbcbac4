/*
 * Base listener for cloud-storage uploads that only removes the upload's UpLoadManager entry on
 * cancel, failure or success; start and progress do nothing. UpLoadUtils.uploadJssFile sets
 * jssObjectEntity before the task runs.
 */
package jd.dd.waiter.downloadutils.upload;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.dd.waiter.util.jss.JSSObjectEntity;
import jd.dd.waiter.util.jss.JSSUploadFileUtils;

public class UIJssUpLoadProgressListener implements JSSUploadFileUtils.OnUploadListener{
  public JSSObjectEntity jssObjectEntity;

  @Override
  public void onStart(Object object) {
  }

  @Override
  public void onCancel(String msgId, Object object) {
    UpLoadManager.getInstance().remove(msgId); // 取消以后，从UpLoadManager删除
  }

  @Override
  public void onProgress(String msgId,int percent, Object o) {
  }

  @Override
  public void onSuccess(Object UIMessage) {
    // The id comes from the message object here, so success clears the entry only when that object
    // is a TbChatMessages.
    if (UIMessage != null && UIMessage instanceof TbChatMessages) {
      UpLoadManager.getInstance().remove(((TbChatMessages) UIMessage).msgid);
    }


  }

  @Override
  public void onFail(String msgId, Exception exception, Object UIMessage) {
    UpLoadManager.getInstance().remove(msgId); // 上传失败以后，从UpLoadManager删除
  }
}
