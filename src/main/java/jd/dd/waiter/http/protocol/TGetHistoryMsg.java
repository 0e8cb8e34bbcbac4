/*
 * Fetches a page of chat history for a customer and stores every returned message in the local
 * database. putUrlSubjoins takes aid and uid from AppConfig and adds uuid and base only when they
 * are set. parseData wraps the returned JSON array as the body of an object so Gson can map it to
 * IepHistoryMsgData. It then post-processes each message and saves it, in list order.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TbChatMessagesUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.http.entities.IepHistoryMsgData;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.CommonCallBack;
import jd.dd.waiter.util.jss.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGetHistoryMsg extends TUidProtocol {
    public String customer;
    public String venderId;
    public String appId;
    public String uuid = null;// 会话的id
    public String data;
    public String aid;
    public String pin;
    public int type;
    public String clientType;
    /**
     * Sent as the base parameter only when positive, so the default 0 sends no base.
     */
    public long maxMid = 0;// 这段消息中最大的mid, 作为下次拉取历史消息的base基准

    public IepHistoryMsgData mHistoryMsgData;

    @Override
    protected void buildUrl(int idx) {
        mUrl = SellerConstant.HISTORY_CHAT_MESSAGE;
    }


    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("customer", customer);
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("waiter", AppConfig.getInst().getUid());
        putUrlSubjoin("clientType", "android");
        // The request always sends type 2; the public type field is not read here.
        putUrlSubjoin("type", 2);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("venderId", venderId);

        if (!TextUtils.isEmpty(uuid)) {
            putUrlSubjoin("uuid", uuid);
        }

        if (maxMid > 0) {
            putUrlSubjoin("base", maxMid);
        }


        putUrlSubjoin("data", data);
    }

    @Override
    public void parseData(String data) {
        try {
            // The response is a bare array, so it is wrapped under "body" to match the shape of
            // IepHistoryMsgData. Input that is not an array throws JSONException, which is only
            // printed and leaves mHistoryMsgData unchanged.
            JSONArray arrayMsg = new JSONArray(data);
            JSONObject obj = new JSONObject();
            obj.put("body", arrayMsg);
            obj.toString();
            mHistoryMsgData = BaseGson.instance().gson().fromJson(obj.toString(), IepHistoryMsgData.class);
            if (mHistoryMsgData != null) {
                ArrayList<TbChatMessages> chatMsgList = mHistoryMsgData.body;
                CollectionUtils.apply(chatMsgList, new CommonCallBack<TbChatMessages>() {
                    @Override
                    public void apply(TbChatMessages tbChatMessages, int position) {
                        // Only text messages have their content run through
                        // StringUtils.trimYaoping; other types keep their content as received.
                        if ("text".equals(tbChatMessages.type)) {
                            tbChatMessages.content = StringUtils.trimYaoping(tbChatMessages.content);
                        }
                        tbChatMessages.fillSessionLogColumn();
                        // Gets the message's index in the returned list and runs before the save,
                        // so the stored row includes whatever this step sets.
                        TbChatMessagesUtils.generateTsForChatMessage(tbChatMessages, position);
                        // Writes one database row per message, keyed to the current uid from
                        // AppConfig.
                        DbHelper.saveChatMessage(AppConfig.getInst().getUid(), tbChatMessages);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
