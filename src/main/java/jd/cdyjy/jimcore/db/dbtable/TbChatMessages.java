/*
 * Defines the chat_message table row and converts between rows and TCP protocol messages. Rows
 * come from convertToTbChatMsg, which picks or builds the row by packet type; from
 * fillSessionLogColumn, which normalizes a row whose from/to objects were filled elsewhere; from
 * fillMsgByTransferIn for transfer notices; and from fillBaseColumn for locally created rows. Each
 * path settles msgid, the from2/to2 pins, state and app_pin, choosing the peer by comparing
 * against MyInfo.mMy.pin. The two convert methods wrap a row back into an outgoing chat_message or
 * staff_message.
 */
package jd.cdyjy.jimcore.db.dbtable;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.annotation.Transient;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TbChatMessagesUtils;
import jd.cdyjy.jimcore.http.entities.IepOrder;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_message;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_transfer_in;
import jd.cdyjy.jimcore.tcp.protocol.down.down_leave_msg_old;
import jd.cdyjy.jimcore.tcp.protocol.down.send_sts_msg;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_message;
import jd.cdyjy.jimcore.tcp.protocol.up.staff_message;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.StringUtils;

/**
 * 聊天记录实体
 */
@Table(name = "chat_message")
public class TbChatMessages extends TbBase implements Serializable {

    /**
     * Values for direction; fillMsgByTransferIn sets DIRECTION_DOWN, while fillSessionLogColumn
     * sets DIRECTION_UP whichever side the message is on.
     */
    public static final int DIRECTION_UP = 1;//自己发出去的
    public static final int DIRECTION_DOWN = 2;//服务器或其他客服推下来的

    /**
     * Values for state; convertToTbChatMsg writes 0 and 1 as literals, so those must keep matching
     * MS_READ and MS_UNREAD.
     */
    public static final int MS_READ = 0;//已读
    public static final int MS_UNREAD = 1;//未读
    public static final int MS_SENDING = 2;//发送中
    public static final int MS_SENDED = 3;//已发送
    public static final int MS_FAILED = 4;//发送失败
    public static final int MS_RECEIVED = 5;//已接收
    public static final int MS_DOWNLOADING = 6;//正在下载
    public static final int MS_RECEIVING = 7;//正在接收
    public static final int MS_DRAFT = 8;//草稿

    public static final String UNKNOW_FILE_TYPE_TIPS = "未知文件类型";

    public static final String MS_DOWNLOAD_START = "开始下载";
    public static final String MS_DOWNLOAD_CANCEL = "下载取消";
    public static final String MS_DOWNLOAD_SUCCESS = "下载完成";
    public static final String MS_DOWNLOAD_FAIL = "下载失败";
    public static final String MS_DOWNLOAD_TRANSFER = "正在下载";
    public static final String MS_DOWNLOAD_TIPS = "点击下载";

    /**
     * Markers for mid; fillMsgByTransferIn sets mid to NO_GOODS_2.
     */
    public static final int NO_GOODS = 0; // 无商品
    public static final int NO_GOODS_1 = 100; // 无名称商品
    public static final int NO_GOODS_2 = 1000000000; // 真实商品样例


    /**
     * Values for audioStatu.
     */
    public static final int MS_AUDIO_UNREAD = 0; //语音未读
    public static final int MS_AUDIO_READ = 1; //语音已读

    /**
     * Values for waitForActionState; WFAS_END covers both success and failure.
     */
    public static final int WFAS_WAITING = 0; // 等待下载
    public static final int WFAS_DOING = 2; // 文件正在下载
    public static final int WFAS_END = 3; // 下载结束（不管是成功还是失败都表示下载结束）

    public static final int VOICE_KIND = 2;
    public static final String AUDIO_KIND = "spx";
    /**
     * 倒计时文字提示前缀符
     */
    public static final String TRANSFER_OLD_MSG_TIP_BEGIN = "transfer_begin";
    /**
     * 倒计时文字提示中间符
     */
    public static final String TRANSFER_OLD_MSG_TIP_MIDDLE = "transfer_middle";
    /**
     * 倒计时文字提示后缀
     */
    public static final String TRANSFER_OLD_MSG_TIP_END = "transfer_end";

    /**
     * 主息消息
     */
    public static final int ROLE_MESSAGE = 0;
    /**
     * 刷新未读数消息
     */
    public static final int ROLE_REFRESH_UNREAD = 1;

    @Expose
    @SerializedName("type")
    @Column(column = "type")
    public String type;// 消息的内容类型

    @Expose
    @SerializedName("code")
    @Column(column = "code")
    public String code;

    @Expose
    @SerializedName("content")
    @Column(column = "content")
    public String content;//文字消息体

    @Expose
    @SerializedName("label")
    @Column(column = "label")
    public String label;

    @Expose
    @SerializedName("thumbnail")
    @Column(column = "thumbnail")
    public String thumbnail;//缩略图url

    @Column(column = ("ThumbnailPath"))
    public String ThumbnailPath;//缩略图本地路径

    @Expose
    @SerializedName("width")
    @Column(column = "width")
    public String width;//文件宽

    @Expose
    @SerializedName("height")
    @Column(column = "height")
    public String height;//文件高

    @Expose
    @SerializedName("size")
    @Column(column = "size")
    public String size;//文件大小

    @Expose
    @SerializedName("md5")
    @Column(column = "md5")
    public String md5;//文件MD5

    @Expose
    @SerializedName("title")
    @Column(column = "title")
    public String title;//消息体中的标题

    @Expose
    @SerializedName("format")
    @Column(column = "format")
    public String format;//格式

    @Expose
    @SerializedName("datetime")
    @Column(column = "datetime")
    public String datetime;

    /**
     * Gson reads either "uuid" or "id" into this; fillBaseColumn defaults it to msgid, and
     * fillSessionLogColumn prefers it as the msgid.
     */
    @Expose
    @SerializedName(value = "uuid", alternate = {"id"})
    @Column(column = "uuid")
    public String uuid;//消息体中的ID

    @Expose
    @SerializedName("url")
    @Column(column = "url")
    public String url;//原图文件地址

    /**
     * When uuid is empty, fillSessionLogColumn uses a positive mid as the msgid, e.g. mid 12345
     * gives msgid "12345".
     */
    @Expose
    @SerializedName("mid")
    @Column(column = "mid")
    public long mid; //消息ID

    @Expose
    @SerializedName("mt")
    @Column(column = "mt")
    public int mt; //0 单聊 1群聊

    @Expose
    @SerializedName("name")
    @Column(column = "name")
    public String name;//文件的名称

    @Expose
    @SerializedName("desc")
    @Column(column = "desc")
    public String desc;//文件描述 - 主要是文件的扩展名

    @Expose
    @SerializedName("locationX")
    @Column(column = "locationX")
    public String locationX; // 地理坐标点

    @Expose
    @SerializedName("locationY")
    @Column(column = "locationY")
    public String locationY; // 地理坐标点

    @Expose
    @SerializedName("fileType")
    @Column(column = "fileType")
    public String fileType; // 原文件的扩展名 – png/jpeg

    @Expose
    @SerializedName("keyWordPrompt")
    @Column(column = "keyWordPrompt")
    public String keyWordPrompt; //关键字列表

    /**
     * Not a column; convertToTbChatMsg parses its pid and orderId strings into the pid and orderId
     * columns.
     */
    @Expose
    @SerializedName("chatinfo")
    public TbChatInfo chatinfo;// 新增聊天扩展字段

    @Expose
    @SerializedName("duration")
    @Column(column = "duration")
    public String duration; // 时长

    /**
     * Not a column; fillSessionLogColumn and convertToTbChatMsg copy its pin into from2, which is
     * what gets stored.
     */
    @Expose
    @SerializedName("from")
    public BaseMessage.Uid from;// 消息发送方

    @Expose
    @SerializedName("to")
    public BaseMessage.Uid to;// 消息接收方

    /**
     * fillSessionLogColumn copies this into ThumbnailPath when that is empty.
     */
    @Expose
    @SerializedName("localFilePath")
    public String localFilePath;

    @Column(column = "pid")
    public long pid; // 记录聊天扩展部分的商品ID

    @Column(column = "orderId")
    public long orderId; // 记录聊天扩展部分的订单ID

    @Column(column = "audioStatu")
    public int audioStatu;// 语音未读已读状态 0未读 1已读

    @Column(column = "elapse")
    public long elapse; // 用于计算通话的时长

    @Column(column = "isAudioTrackPlaying")
    public boolean isAudioTrackPlaying;

    @Column(column = "msgid")
    public String msgid;

    @Column(column = "from2")
    public String from2;  //消息发送者

    @Column(column = "to2")
    public String to2;  //消息接收者

    @Column(column = "app")
    public String app;//    消息发送方应用

    /**
     * Built by formatAppPin from the peer: the sender when to2 is the own pin, otherwise the
     * receiver.
     */
    @Column(column = "app_pin")
    public String app_pin;// 加密后的应用id - app+pin

    /**
     * Holds one of the MS_* values.
     */
    @Column(column = "state")
    public int state;

    @Column(column = "direction")
    public int direction; // 1 发出 2 接收

    @Column(column = "mypin")
    public String mypin;

    @Column(column = "reserve1")
    public String reserve1;// 会话对方的pin

    @Column(column = "thumbnail_url")
    public String thumbnail_url;// 文件的服务器地址

    /**
     * fillBaseColumn and fillSessionLogColumn generate it only while it is 0; convertToTbChatMsg
     * regenerates it on every call.
     */
    @Column(column = "ts")
    public long ts;


    @Transient
    public IepOrder order;

    @Transient
    public ImageView audioAnimation;

    @Transient
    public ProgressBar progressBar;//点击下载的提示语后面显示的进度条

    @Transient
    public TbUrlInfo mUrlInfo;

    @Transient
    public TbProduct product;

    @Transient
    public int thumbnail_img_width;// 缩略图的实际宽度

    @Transient
    public int thumbnail_img_height; // 缩略图的实际高度

    @Transient
    public Object jssDownloadFileTask;

    /**
     * The Java transient keyword keeps it out of Serializable output; both convert methods also
     * null smileyMsg on the outgoing body.
     */
    @Transient
    public transient CharSequence smileyMsg;   //存放表情文本信息

    public boolean isOutListView;

    @Transient
    public Info userInfo;

    @Transient
    public int autoIncrementIdForRecentTable;

    @Column(column = "msg_type")
    public int msg_type;

    @Column(column = "gid")
    public String gid;

    /**
     * 是否是原图
     */
    @Column(column = "original")
    public boolean original = false;

    /**
     * 下载文件的状态
     */
    @Column(column = "fileStatus")
    public String fileStatus;

    @Transient
    public boolean waitForAction = false; // 消息是否需要上传或者下载状态
    /**
     * Holds one of the WFAS_* values.
     */
    @Transient
    public int waitForActionState = 0; // 状态 0 等待下载中 2 下载中 3 下载结束（不管是成功还是失败都算）

    //表示消息的属于哪一种了
    //0 表示消息
    //1 表示刷新未读数
    @Transient
    public int role = 0;

    @Transient
    public ArrayList<Integer> role_message_mids;

    public TbChatMessages() {
    }

    /**
     * Fills the stored columns of a locally built message. uuid and ts are filled only when unset,
     * so values set earlier survive; to must be non-null because it is compared against the own
     * pin.
     */
    public void fillBaseColumn(String msgid, String from, String to, String app, String type, int state, String datetime) {
        this.msgid = msgid;
        if (TextUtils.isEmpty(this.uuid)) {
            this.uuid = msgid;
        }
        this.from2 = from;
        this.to2 = to;
        this.app = app;
        this.type = type;
        // An empty datetime falls back to the server clock rather than the device clock.
        if (TextUtils.isEmpty(datetime)) {
            this.datetime = ServerTime.getServerTime();
        } else {
            this.datetime = datetime;
        }
        if (0 == this.ts) {
            TbChatMessagesUtils.generateTsForChatMessage(this);
        }
        this.state = state;

        // If to is the own pin the message came in, so the peer is from; e.g. from "a" and to the
        // own pin gives formatAppPin("a", app).
        if (this.to2.equalsIgnoreCase(MyInfo.mMy.pin)) {
            this.app_pin = CoreCommonUtils.formatAppPin(this.from2, this.app);
        } else {
            this.app_pin = CoreCommonUtils.formatAppPin(this.to2, this.app);
        }
    }

    /**
     * 创建聊天记录
     */
    public TbChatMessages fillSessionLogColumn() {
        // msgid priority: uuid, then a positive mid, then a fresh id.
        if (!TextUtils.isEmpty(uuid)) {
            this.msgid = uuid;
        } else {
            if (mid > 0) {
                this.msgid = String.valueOf(mid);
            } else {
                this.msgid = MessageFactory.createMsgId();
            }
        }

        if (this.from != null) {
            this.from2 = this.from.pin;
        }
        if (this.to != null) {
            this.to2 = this.to.pin;
        }
        // Without a logged-in pin no side can be classified, so the record is dropped with null.
        String mMaster = MyInfo.mMy.pin;
        if (TextUtils.isEmpty(mMaster)) {
            return null;
        }
        String mClientApp = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
        // Neither pin is the own pin: the client app constant decides the side, and from and to
        // must be non-null here since their app fields are read; records where neither app matches
        // are dropped.
        if (StringUtils.isStringNotEqualsIgnoreCase(from2, mMaster) && StringUtils.isStringNotEqualsIgnoreCase(to2, mMaster)) {
            // 查询的不是自己的消息
            if (mClientApp.equals(from.app)) {
                // 自己是发送方
                state = MS_SENDED;
                app = to.app;
                app_pin = CoreCommonUtils.formatAppPin(to2, to.app);
            } else if (mClientApp.equals(to.app)) {
                // 自己是接收方
                state = MS_RECEIVED;
                app = from.app;
                app_pin = CoreCommonUtils.formatAppPin(from2, from.app);
            } else {
                // 只关心自己作为发送方和接收方的情况
                return null;
            }
        } else {
            // One side is the own pin: receiving if it is to, otherwise sending.
            if (to2.equalsIgnoreCase(MyInfo.mMy.pin)) {
                state = MS_RECEIVED;
                app = from.app;
                app_pin = CoreCommonUtils.formatAppPin(from2, from.app);
            } else {
                state = MS_SENDED;
                app = to.app;
                app_pin = CoreCommonUtils.formatAppPin(to2, to.app);
            }
        }
        // Captured before state is overwritten below, so msg_type still reflects whether the
        // message was sent or received.
        boolean isRightMsg = MS_SENDED == state ? true : false;
        direction = DIRECTION_UP;
        if (null == this.msgid || "".equals(this.msgid)) {
            this.msgid = MessageFactory.createMsgId();
        }
        // Whatever branch ran, the stored record ends as MS_RECEIVED.
        state = MS_RECEIVED;
        msg_type = CoreCommonUtils.getMsgType(this, isRightMsg);//这样每次存数据库都走一遍逻辑有些浪费 可否优化

        if (0 == this.ts) {
            TbChatMessagesUtils.generateTsForChatMessage(this);
        }

        // A local file path doubles as the thumbnail path when no thumbnail was saved.
        if (TextUtils.isEmpty(this.ThumbnailPath) && !TextUtils.isEmpty(this.localFilePath)) {
            this.ThumbnailPath = this.localFilePath;
        }

        // Runs last, once ids, state, msg_type and ts are set.
        CoreCommonUtils.formatMessageType(this);
        return this;
    }

    /**
     * Wraps this row as an outgoing chat_message, carries its database id in dbId and clears
     * smileyMsg on the body.
     */
    public BaseMessage convertTbMSGToTcpUpChatMessage() {
        chat_message msg = new chat_message(msgid, MyInfo.mMy.aid, mid, gid, from2, to2, app, state, this, datetime);
        msg.dbId = this.id;
        msg.body.smileyMsg = null;
        return msg;
    }

    /**
     * Same as convertTbMSGToTcpUpChatMessage but builds a staff_message.
     */
    public BaseMessage convertTbMSGToSendStsMsg() {
        staff_message msg = new staff_message(msgid, MyInfo.mMy.aid, mid, gid, from2, to2, app, state, this, datetime);
        msg.dbId = this.id;
        msg.body.smileyMsg = null;
        return msg;
    }

    /**
     * 根据客服转移消息 填充TbChatMessages全部信息
     */
    public void fillMsgByTransferIn(Context con, down_chat_transfer_in msg) {
        // Uses the transfer packet's id as msgid and uuid, or a fresh id when it is empty.
        if (TextUtils.isEmpty(msg.id)) {
            msgid = MessageFactory.createMsgId();
        } else {
            msgid = msg.id;
        }
        uuid = msgid;
        mid = NO_GOODS_2;
        datetime = msg.datetime;
        // app first gets appId and is then replaced by waiter below; app_pin is built from the
        // customer and appId.
        app = msg.body.appId;
        from2 = msg.body.customer;
        to2 = msg.to.pin;
        direction = DIRECTION_DOWN;
        app = msg.body.waiter;
        app_pin = CoreCommonUtils.formatAppPin(msg.body.customer, msg.body.appId);
        state = MS_READ;
        // Set directly instead of through CoreCommonUtils.getMsgType.
        msg_type = 6;
        // Picks the text template with or without a reason; both take the waiter then the
        // customer, the second adds the reason.
        if (TextUtils.isEmpty(msg.body.reason)) {
            content = String.format(con.getString(R.string.chat_transfer_in_no_reason), msg.body.waiter, msg.body.customer);
        } else {
            content = String.format(con.getString(R.string.chat_transfer_in_with_reason), msg.body.waiter, msg.body.customer, msg.body.reason);
        }
    }

    /**
     * Builds a row from a TCP message: chat_message and staff_message reuse their body object,
     * other supported types fill a new one, and unknown types give null.
     */
    public static TbChatMessages convertToTbChatMsg(String mMYPIN, BaseMessage tcp) {
        TbChatMessages tb = null;
        if (tcp instanceof chat_message) {
            tb = ((chat_message) tcp).body;
        } else if (tcp instanceof down_chat_message) {
            down_chat_message down = (down_chat_message) tcp;
            tb = down.fillTbChatMessage(tcp);
        } else if (tcp instanceof staff_message) {
            tb = ((staff_message) tcp).body;
        } else if (tcp instanceof send_sts_msg) {
            tb = ((send_sts_msg) tcp).fillTbChatMessages();
        } else if (tcp instanceof down_leave_msg_old) {
            tb = ((down_leave_msg_old) tcp).fillTbChatMessage();
        }

        if (null == tb) {
            return null;
        }
        tb.mypin = mMYPIN;
        if (tb.from != null) {
            tb.from2 = tb.from.pin;
        }
        if (tb.to != null) {
            tb.to2 = tb.to.pin;
        }

        // 0 (MS_READ) only for own non-draft messages; everything else, including own drafts,
        // becomes 1 (MS_UNREAD).
        if (tb.from2.equalsIgnoreCase(MyInfo.mMy.pin) && tb.state != MS_DRAFT) {
            tb.state = 0;
        } else {
            tb.state = 1;
        }
        // app_pin and app come from the packet's from/to headers, not from the row's from2/to2.
        if (tb.to2.equalsIgnoreCase(MyInfo.mMy.pin)) {
            tb.app_pin = CoreCommonUtils.formatAppPin(tcp.from.pin, tcp.from.app);
            tb.app = tcp.from.app;
        } else {
            tb.app_pin = CoreCommonUtils.formatAppPin(tcp.to.pin, tcp.to.app);
            tb.app = tcp.to.app;
        }

        if (TextUtils.isEmpty(tb.msgid)) {
            tb.msgid = MessageFactory.createMsgId();
        }

        // Missing or non-numeric pid or orderId strings become 0.
        if (tb.chatinfo != null) {
            try {
                tb.pid = Long.parseLong(tb.chatinfo.pid);
            } catch (Exception e) {
                tb.pid = 0;
            }
            try {
                tb.orderId = Long.parseLong(tb.chatinfo.orderId);
            } catch (Exception e) {
                tb.orderId = 0;
            }
        }

        // Regenerated even when ts is already set.
        TbChatMessagesUtils.generateTsForChatMessage(tb);
        CoreCommonUtils.formatMessageType(tb);

        return tb;
    }
}
