/*
 * Chat image upload listener that updates stored chat messages and broadcasts the outcome. On
 * failure or cancel, the message row is marked MS_FAILED and an upload-error broadcast is sent. On
 * completion, the image url is wrapped in an HTML link and image tag and saved as the message
 * content. The state is set to MS_SENDING, and the message is converted and sent through the TCP
 * service. When a list of ids was given, failure and completion apply to every id in it instead of
 * msgId, while cancel handles only msgId.
 */
package jd.dd.waiter.downloadutils.upload;

import android.content.Context;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.ImageUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.broadcast.BCLocaLightweight;

public class ChatImageUploadListener extends UIProgressRequestListener {

  /**
   * Optional ids that share one uploaded image; null means only the callback's msgId is handled.
   */
  public ArrayList<String> messages;
  public Context           mContext;

  public ChatImageUploadListener(Context context) {
    mContext = context;
  }

  public ChatImageUploadListener(Context context, ArrayList<String> msgs) {
    mContext = context;
    messages = msgs;
  }

  @Override
  public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {

    int progress = (int) (1.0f * bytesRead / contentLength * 100);
  }

  @Override
  public void onCancled(String msgId) {
    // super drops the UpLoadManager entry before the row is updated.
    super.onCancled(msgId);
    TbChatMessages msgObj = DbHelper.getChatMessageByMsgId(MyInfo.mMy.pin, msgId);
    if (msgObj != null) {
      msgObj.state = TbChatMessages.MS_FAILED;
      DbHelper.updateChatMessage(MyInfo.mMy.pin, msgObj);
    }
    BCLocaLightweight.notifyImageUpLoadErr(mContext, msgId, "");
  }

  /**
   * 图片上传失败，通知标志位
   */
  @Override
  public void onFailure(String msgId) {
    super.onFailure(msgId);
    if (messages == null) {
      imageUploadErr(msgId);
    } else {
      for (String msgid : messages) {
        imageUploadErr(msgid);
      }
    }
  }

  @Override
  public void onCompleted(String msgId, String filepaht, String url) {
    super.onCompleted(msgId, filepaht, url);
    if (messages == null) {
      imageUploadSuccess(msgId, url, filepaht);
    } else {
      for (String msgid : messages) {
        imageUploadSuccess(msgid, url, filepaht);
      }
    }
  }

  /**
   * 图片上传失败
   */
  private void imageUploadErr(String msgId) {
    TbChatMessages obj = DbHelper.getChatMessageByMsgId(MyInfo.mMy.pin, msgId);
    if (obj != null) {
      obj.state = TbChatMessages.MS_FAILED;
      DbHelper.updateChatMessage(MyInfo.mMy.pin, obj);
    }
    BCLocaLightweight.notifyImageUpLoadErr(mContext, msgId, "网络请求发生异常，请确认网络正常");
  }

  private void imageUploadSuccess(String msgId, String url, String filepath) {
    // href and src both use the url that ImageUtils.makeUrl builds from the server path, while
    // msg.url keeps the raw path.
    String imageUrl = ImageUtils.makeUrl(url);
    String content = String.format(
        "<a rel=\"gallery\" title=\"\" href=\"%s\"><img class=\"message-img\" src=\"%s\"/></a>", imageUrl, imageUrl);
    TbChatMessages msg = DbHelper.getChatMessageByMsgId(MyInfo.mMy.pin, msgId);
    if (msg != null) {
      msg.content = content;
      msg.url = url;
      msg.state = TbChatMessages.MS_SENDING;
      DbHelper.updateChatMessage(MyInfo.mMy.pin, msg);
      BaseMessage bm = msg.convertTbMSGToTcpUpChatMessage();
      ServiceManager.getInstance().sendPacket(bm);
    }
    // Broadcast even when no stored message was found, carrying the local file path and the server
    // path.
    BCLocaLightweight.notifyImageUpLoadComplete(mContext, msgId, filepath, url);
  }
}
