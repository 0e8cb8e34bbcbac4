/*
 * Base packet for the JSON TCP protocol. Fields annotated with @SerializedName carry the wire
 * keys, such as ver, from, to, mid, gid, datetime and lang. toJson and parseTypeFinder convert
 * through the shared JsonUtils instance. Fields marked transient hold local-only state and are
 * kept out of Java serialization. The constructor fills the inherited Packet fields id, aid and
 * type, and builds sender and receiver Uid objects only when a pin is given.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.utils.JsonUtils;

/**
 * 说明：数据包基类
 *
 *
 */
public class BaseMessage extends Packet implements Serializable
{
    /** 协议版本号 */
    @Expose
    @SerializedName("ver")
    public String ver = "4.1";
    /** 消息的发送方 */
    @Expose
    @SerializedName("from")
    public Uid from;
    /** 消息的接收方 */
    @Expose
    @SerializedName("to")
    public Uid to;
    /** 消息id */
    @Expose
    @SerializedName("mid")
    public long mid;
    /** 群组id */
    @Expose
    @SerializedName("gid")
    public String gid;
    /**
     * Transient local state, not part of the wire message; dbId starts at -1 until it is assigned.
     */
    public transient ArrayList<String> msgids;
    /** 自定义，是否是提示类 */
    public transient boolean isTip = false;
    /** 自定义字段(数据库id) */
    public transient long dbId = -1;
    /** 消息时间 */
    @Expose
    @SerializedName("datetime")
    public String datetime;

    /** 协议语言 */
    @Expose
    @SerializedName("lang")
    public String lang;

    @Expose
    @SerializedName("len")
    public long len;

    public BaseMessage()
    {
    }

    /**
     * Fields left unset here, such as lang and len, keep their defaults, and ver stays "4.1".
     */
    public BaseMessage(
            String id, String aid, long mid, String gid, String from, String to, String toApp, String type, String datetime)
    {
        super();
        // id, aid and type (set below) are fields inherited from Packet.
        this.id = id;
        this.aid = aid;
        // An empty or null sender pin leaves from as null instead of creating an empty Uid.
        if(!TextUtils.isEmpty(from))
        {
            this.from = new Uid();
            this.from.pin = from;
            // The sender app comes from the client-app table indexed by the current core mode, and
            // the client type is fixed to android.
            this.from.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
            this.from.clientType = "android";
        }
        if(!TextUtils.isEmpty(to))
        {
            this.to = new Uid();
            this.to.pin = to;
            // The receiver gets no clientType, only pin and the caller-supplied app.
            this.to.app = toApp;
        }
        this.mid = mid;
        this.gid = gid;
        this.type = type;
        this.datetime = datetime;
    }

    @Override
    public String toString()
    {
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(this.getClass().getName()).append("[");
        // getFields returns only public fields, including inherited and static ones, so the
        // JSON_DATA_* constants also appear in the output.
        Field[] fields = this.getClass().getFields();
        for(short i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            String fieldName = field.getName();
            Object o = null;
            try
            {
                o = field.get(this);
            } catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch(IllegalAccessException e)
            {
                e.printStackTrace();
            }
            // Concatenating with "" turns a null value into "null". Every entry ends with a comma,
            // giving output like "...BaseMessage[ver=4.1,mid=0,...,]".
            sbBuffer.append(fieldName).append("=").append("" + o).append(",");
        }
        sbBuffer.append("]");
        return sbBuffer.toString();
    }

    // ==================== Json解析通用字段定义 ====================
    /** 消息接收方字段 */
    public static final String JSON_DATA_TO_FIELD_TEXT = "to";
    /** 消息发送方字段 */
    public static final String JSON_DATA_FROM_FIELD_TEXT = "from";
    /** 消息编号字段 */
    public static final String JSON_DATA_MID_FIELD_TEXT = "mid";
    /** 消息GID字段 */
    public static final String JSON_DATA_GID_FIELD_TEXT = "gid";
    /** 消息Body字段 */
    public static final String JSON_DATA_BODY_FIELD_TEXT = "body";
    /** 消息time字段 */
    public static final String JSON_DATA_DATETIME_FIELD_TEXT = "datetime";

    /**
     * 说明：将Json转换为Bean
     */
    public BaseMessage parseTypeFinder(String json)
    {
        // Parses into a new BaseMessage regardless of the receiver's own state or runtime class,
        // so subclass fields are not filled.
        return JsonUtils.getInstance().fromJson(json, BaseMessage.class);
    }

    public String toJson()
    {
        // Serializes the runtime object, so fields of a subclass are included.
        return JsonUtils.getInstance().toJson(this);
    }


    /**
     * Addresses one endpoint of a message by application, client type and pin.
     */
    public static class Uid implements Serializable
    {
        /** 用户所属应用 */
        @Expose
        @SerializedName("app")
        public String app;
        /** 客户端类型 */
        @Expose
        @SerializedName("clientType")
        public String clientType;
        /** 用户pin */
        @Expose
        @SerializedName("pin")
        public String pin;

    }
}
