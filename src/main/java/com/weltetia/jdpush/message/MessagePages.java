/*
 * Builds the pages the client sends to the server, each a command code and, for most, a JSON body.
 * Values come from preferences, the app-info and push-message databases, CommonUtil2 or an
 * incoming JSON body. Numeric fields are turned into integers and fixed fields such as DEVTYPE 2
 * are added. Except for the heartbeat and make-DT pages, each builder returns null when a required
 * value is empty or missing or when parsing throws, so callers must check for null before sending.
 */
package com.weltetia.jdpush.message;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.db.JDPushMsgDbUtil;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil2;
import com.weltetia.jdpush.util.PushPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送给 server的命令
 */
public class MessagePages {
    private static final String TAG = MessagePages.class.getSimpleName();

    /**
     * Command 0 with no body; it never returns null.
     */
    public static MessagePage getHeartBeatPage() {
        Log.d(TAG, ",getHeartBeatPage");
        MessagePage message = new MessagePage();
        message.setCommand((short) 0);
        return message;
    }

    /**
     * Gives a command-2002 page only when a stored device UUID, the app id and the device token
     * saved for that app are all non-empty; otherwise null. A missing AppInfo row throws
     * NullPointerException, which is caught and also yields null.
     */
    public static MessagePage getLoginPage(Context context, String update_devTokenStr) {
        MessagePage messageLogin = null;
        Log.d(TAG, ",getLoginJson");
        MessagePage message = new MessagePage();
        message.setCommand((short) 2002);
        String uuid = PushPreferences.getString(context, "DeiveUuid", "");

        try {
            if (!TextUtils.isEmpty(uuid)) {
                String appId = CommonUtil2.getAppId(context);
                AppInfo app = AppInfoDbUtil.getInstance(context).findAppByAppid(appId);
                String devtoken = app.getDeviceToken();
                if (!TextUtils.isEmpty(appId)
                        && !TextUtils.isEmpty(devtoken) && !TextUtils.isEmpty(uuid)) {
                    JSONObject json = new JSONObject();
                    json.put("APPID", Integer.valueOf(appId));
                    json.put("OS_VERSION", String.valueOf(Build.VERSION.SDK_INT));
                    json.put("APP_VERSION", CommonUtil2.getVersionName(context));
                    // update_devTokenStr is sent as an integer, so it must parse as a decimal
                    // number.
                    json.put("UPDATE_DEVTOKEN",
                            Integer.valueOf(update_devTokenStr));
                    json.put("DEVTOKEN", devtoken);
                    json.put("DEVTYPE", 2);
                    json.put("UUID", uuid);
                    json.put("DEV_CATEGORY", ClientState.getRomType());
                    // DEV_SRC is fixed at 0 here, while getRegistPage copies it from the body's
                    // DEVMODLE.
                    json.put("DEV_SRC", 0);
                    message.setMsgBody(json.toString());
                    messageLogin = message;
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, ",getLoginJson JSONException");
            messageLogin = null;
        } catch (NullPointerException e) {
            Log.d(TAG, ",getLoginJson NullPointerException");
            messageLogin = null;
        }
        return messageLogin;
    }

    /**
     * Builds the command-2019 receipt from a stored message, with STATUS always 0. A null pushMsg
     * or a non-numeric app id, message type, set id or serial number makes it return null.
     */
    public static MessagePage getReceiptPage(JDPushMsg pushMsg) {
        Log.d(TAG, "getReceiptJson pushMsg = " + pushMsg);
        MessagePage message = new MessagePage();
        message.setCommand((short) 2019);
        try {
            JSONObject json = new JSONObject();
            json.put("APPID", Integer.valueOf(pushMsg.getAppId()));
            json.put("DEVTYPE", 2);
            json.put("MSGSEQ", pushMsg.getMsgseq());
            json.put("STATUS", 0);
            json.put("MSGTYPE", Integer.valueOf(pushMsg.getMsgType()));
            json.put("SETID", Integer.valueOf(
                    pushMsg.getSetId()));
            json.put("SERIAL_NO", Integer.valueOf(pushMsg.getSerial_no()));
            json.put("ECHO", pushMsg.getEcho());
            message.setMsgBody(json.toString());
        } catch (Exception e) {
            Log.d(TAG, ",getReceiptJson Exception");
            message = null;
        }
        return message;
    }

    /**
     * Builds the same 2019 receipt as getReceiptPage, but from the raw JSON of an incoming
     * message, echoing its identifiers back. Android's getString also returns numbers as strings,
     * so a body with "APPID":101 and "SERIAL_NO":"7" gives a reply with APPID 101 and SERIAL_NO 7
     * as integers. A missing key or a non-numeric value yields null.
     */
    public static MessagePage getMessageArrivedPage(String body) {
        Log.d(TAG, ",getMessageArrived");
        MessagePage message = new MessagePage();
        message.setCommand((short) 2019);
        // 消息到达回复
        try {
            JSONObject json = new JSONObject(body);
            String appId_S = json.getString("APPID");
            String msgseq = json.getString("MSGSEQ");
            String msgType = json.getString("MSGTYPE");
            String echo = json.getString("ECHO");
            String setId = json.getString("SETID");
            String serial_no = json.getString("SERIAL_NO");
            JSONObject jsonResponce = new JSONObject();
            jsonResponce.put("APPID", Integer.valueOf(appId_S));
            jsonResponce.put("DEVTYPE",
                    2);
            jsonResponce.put("MSGSEQ", msgseq);
            jsonResponce.put("STATUS", 0);
            jsonResponce.put("MSGTYPE",
                    Integer.valueOf(msgType));
            jsonResponce
                    .put("SETID", Integer.valueOf(setId));
            jsonResponce.put("SERIAL_NO",
                    Integer.valueOf(serial_no));
            jsonResponce.put("ECHO", echo);

            message.setMsgBody(jsonResponce.toString());
        } catch (Exception e) {
            Log.d(TAG, ",getMessageArrivedException");
            message = null;
        }

        return message;
    }

    /**
     * Command 2000 with no body; like the heartbeat, it never returns null.
     */
    public static MessagePage getMakeDtPage() {
        Log.d(TAG, ",getMakeDtPage");
        MessagePage messagePage = new MessagePage();
        messagePage.setCommand((short) 2000);
        return messagePage;
    }

    /**
     * Builds a command-2020 page from a body holding DEVTOKEN and DEVMODLE, plus the stored UUID
     * and app id. It returns null if the app id, token or UUID is empty or if the body lacks a
     * key.
     */
    public static MessagePage getRegistPage(Context context, String body) {
        Log.d(TAG, ",getRegist");
        MessagePage messageRegist = new MessagePage();
        messageRegist.setCommand((short) 2020);
        JSONObject jsonRegist = null;
        String uuid = PushPreferences.getString(context,
                "DeiveUuid", "");
        try {
            String appId = CommonUtil2.getAppId(context);
            JSONObject bodyJson = new JSONObject(body);
            String devtoken = bodyJson
                    .getString("DEVTOKEN");
            // getInt throws when DEVMODLE is missing or not numeric, which ends in null.
            int devmodle = bodyJson.getInt("DEVMODLE");
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(devtoken) && !TextUtils.isEmpty(uuid)) {
                jsonRegist = new JSONObject();
                jsonRegist.put("APPID", Integer.valueOf(appId));
                jsonRegist.put("OS_VERSION", String.valueOf(Build.VERSION.SDK_INT));
                jsonRegist.put("APP_VERSION", CommonUtil2.getVersionName(context));
                jsonRegist.put("DEVTOKEN", devtoken);
                jsonRegist.put("DEVTYPE", 2);
                jsonRegist.put("UUID", uuid);
                jsonRegist.put("DEV_CATEGORY", ClientState.getRomType());
                jsonRegist.put("DEV_SRC", devmodle);
                messageRegist.setMsgBody(jsonRegist.toString());
            } else {
                messageRegist = null;
            }
        } catch (Exception e) {
            Log.d(TAG, ",getLoginJson JSONException");
            messageRegist = null;
        }
        return messageRegist;
    }

    /**
     * @param body JSON，含 CLIENTID、DEVMODLE；DEVMODLE 不为 0 时还需 DEVTOKEN
     */
    public static MessagePage getBindClientIdPage(Context context, String body) {
        Log.d(TAG, ",getBindClientIDPage");
        MessagePage messagePage = new MessagePage();
        messagePage.setCommand((short) 2012);
        try {
            String appid = CommonUtil2.getAppId(context);
            JSONObject bodyJson = new JSONObject(body);
            String clientID = bodyJson
                    .getString("CLIENTID");
            String devtoken = "";
            // With DEVMODLE 0 the token saved for this app in the database is used, and a missing
            // row throws and yields null.
            if (bodyJson.getInt("DEVMODLE") == 0) {
                devtoken = AppInfoDbUtil.getInstance(context)
                        .findAppByAppid(appid).getDeviceToken();
            } else {
                devtoken = bodyJson.getString("DEVTOKEN");
            }
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(devtoken)) {
                JSONObject json = new JSONObject();
                json.put("APPID", Integer.valueOf(appid));
                // The client ID is trimmed, so " abc " is sent as "abc".
                json.put("CLIENTID", clientID.trim());
                json.put("DEVTOKEN", devtoken);
                messagePage.setMsgBody(json.toString());
            } else {
                messagePage = null;
            }
        } catch (Exception e) {
            Log.d(TAG, " getBindClientIDPage 解析失敗");
            messagePage = null;
        }
        return messagePage;
    }

    /**
     * Uses the same body, token lookup and JSON as getBindClientIdPage but sends command 2014.
     * Here the body is parsed before the app id is read, so a bad body fails before CommonUtil2 is
     * called.
     */
    public static MessagePage getBindClientIdAltPage(Context context, String body) {
        Log.d(TAG, ",getBindClientIDPage");
        MessagePage messagePage = new MessagePage();
        messagePage.setCommand((short) 2014);
        try {
            JSONObject json = new JSONObject(body);
            String clinetID = json
                    .getString("CLIENTID");
            int devMode = json.getInt("DEVMODLE");
            String appid = CommonUtil2.getAppId(context);
            String devtoken = "";
            if (devMode == 0) { // 0：使用本地存的token
                devtoken = AppInfoDbUtil.getInstance(context)
                        .findAppByAppid(appid).getDeviceToken();
            } else {
                devtoken = json.getString("DEVTOKEN");
            }
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(devtoken)) {
                JSONObject json_alt = new JSONObject();
                json_alt.put("APPID", Integer.valueOf(appid));
                json_alt.put("CLIENTID", clinetID.trim());
                json_alt.put("DEVTOKEN", devtoken);
                messagePage.setMsgBody(json_alt.toString());
            } else {
                messagePage = null;
            }
        } catch (Exception e) {
            Log.d(TAG, " getBindClientIDPage 解析失敗");
            messagePage = null;
        }
        return messagePage;
    }

    /**
     * Builds a command-2016 page for an opened message. With DEVMODLE 0 the type, echo and token
     * come from the stored message found by MSGSEQ; otherwise they come from the body.
     */
    public static MessagePage getOpenMsgPage(Context context, String body) {

        Log.d(TAG, ",getOpenMsgPage");
        MessagePage message = new MessagePage();
        message.setCommand((short) 2016);
        JSONObject json = null;
        try {
            String appId = CommonUtil2.getAppId(context);
            JSONObject bodyJson = new JSONObject(body);
            int devmodle = bodyJson.getInt("DEVMODLE");
            String devtoken = "";
            String msgSeq = bodyJson.getString("MSGSEQ");
            String msgType = "";
            String echo = "";
            if (devmodle == 0) {
                // With no stored message for this MSGSEQ, the next line throws
                // NullPointerException, which is caught below and yields null.
                JDPushMsg pushMsg = JDPushMsgDbUtil.getInstance(context)
                        .findPushMsgByMsgSEQ(msgSeq);
                msgType = pushMsg.getMsgType();
                echo = pushMsg.getEcho();
                devtoken = pushMsg.getDevtoken();
            } else {
                msgType = bodyJson.getString("MSGTYPE");
                echo = bodyJson.getString("ECHO");
                devtoken = bodyJson.getString("DEVTOKEN");
            }

            // These are null checks only; an empty app id or message type still yields null,
            // because Integer.valueOf throws on an empty string.
            if (appId != null && msgSeq != null && devtoken != null && echo != null && msgType != null) {
                json = new JSONObject();
                json.put("APPID", Integer.valueOf(appId));
                json.put("MSGSEQ", msgSeq);
                json.put("MSGTYPE", Integer.valueOf(msgType));
                json.put("DEVTYPE", 2);
                json.put("DEVTOKEN", devtoken);
                json.put("ECHO", echo);

                message.setMsgBody(json.toString());
            } else {
                message = null;
            }
        } catch (Exception e) {
            Log.d(TAG, ",getOpenMsgPage Exception");
            message = null;
        }

        return message;
    }

}
