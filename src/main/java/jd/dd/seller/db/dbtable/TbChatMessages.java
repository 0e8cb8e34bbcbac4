/*
 * Maps one chat message to a row of the chat_message table and converts it to and from network
 * forms. The fill methods build a row from an HTTP last-message entry, HTTP history, an outgoing
 * TCP chat, an incoming TCP chat or a colleague message. The convert methods build outgoing TCP
 * messages back from a row and copy the row id into dbId, which fillUpMsgChat reads back into id.
 * Every fill method ends by storing in reserve1 whichever party is not the logged-in user, and
 * each reads the current user and synchronized time from AppConfig.
 */
package jd.dd.seller.db.dbtable;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Serializable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;
import jd.dd.seller.db.annotation.Transient;
import jd.dd.seller.http.entities.IepHistoryMsgData;
import jd.dd.seller.http.entities.IepLastMsgtList;
import jd.dd.seller.http.entities.IepOrder;
import jd.dd.seller.http.entities.IepProduct;
import jd.dd.seller.json.lowjson.JSONField;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.tcp.protocol.up.send_sts_msg;
import jd.dd.seller.util.jss.JSSDownloadFileUtils;
import jd.dd.seller.util.jss.StringUtils;

@Table(name = "chat_message")
public class TbChatMessages extends TbBase implements Serializable  {
	public static final String AUDIO_KIND = "spx";
	public static final int NO_GOODS = 0;
	public static final int NO_GOODS_1 = 100;
	public static final int NO_GOODS_2 = 1000000000;
    public static final String TRANSFER_OLD_MSG_TIP_BEGIN = "transfer_begin";
    public static final String TRANSFER_OLD_MSG_TIP_MIDDLE = "transfer_middle";
    public static final String TRANSFER_OLD_MSG_TIP_END = "transfer_end";
	public static final String UNKNOW_FILE_TYPE_TIPS = "未知文件类型";
	/**
	 * Holds DIRECTION_UP or DIRECTION_DOWN; the list and history fill methods always set UP,
	 * whoever sent the message.
	 */
	@Column(column = "direction")
	public int direction;
	@Column(column = "msgid")
	public String msgid; 
	/**
	 * Holds one of the MS_* values, MS_READ through MS_DRAFT.
	 */
	@Column(column = "state")
	public int state;  //状态
	@Column(column = "from2")
	public String from2; //谁发的
	@Column(column = "to2")
	public String to2;   //发给谁的
	@Column(column = "msgtext")
	public String msgtext;   //内容
	@Column(column = "chatinfo")
	public String chatinfo;   //chatinfo json格式
	@Column(column = "datetime")
	public String datetime;  //服务器时间	
	@Column(column = "kind")
	public int kind;  //类型
	@Column(column = "tip")
	public boolean tip;  //tips
	@Column(column = "gid")
	public String gid;
	@Column(column = "mid")
	public long mid;
	@Column(column = "original")
	public boolean original = false;

	@Column(column = "elapse")
	public long elapse;
	@Transient
	public int msg_type;
	@Transient
	public IepOrder order;  //订单
	@Transient
	public IepProduct product;  //商品
	@Column(column = "keyWordPrompt")
	public String keyWordPrompt;
	@Column(column = "urlPrompMap")
	public String urlPrompMap;
	@Transient
	public boolean  isOutListView;

	@Column(column = "mypin")
	public String mypin;
	/**
	 * Holds MS_AUDIO_UNREAD or MS_AUDIO_READ; fillWorkmateChat always resets it to 0, which is
	 * MS_AUDIO_UNREAD.
	 */
	@Column(column = "audioStatu")
	public int audioStatu; //音频是否已读

	@Column(column = "pid")
	public String pid;
	@Column(column = "ThumbnailPath")
	public String ThumbnailPath;  //缩略图路径
	@Column(column = "desc")
	public String desc;  //描述 

	@Column(column = "type")
	public String type;
	@Column(column = "url")
	public String url;     	// 链接地址
	@Column(column = "t")
	public int t;
	@Column(column = "duration")
	public int duration;
	@Column(column = "transfer_mid")
	public int transfer_mid;
	
	@JSONField(fieldName = "fileStatus")
	public String fileStatus;
	@JSONField(fieldName = "localFilePath")
	public String localFilePath;
	@Transient
	public String thumbnail_url;
	
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = 2;
	public static final int VOICE_KIND = 2;
	public static final int MS_READ = 0;
	public static final int MS_UNREAD = 1;
	public static final int MS_SENDING = 2;
	public static final int MS_SENDED = 3;
	public static final int MS_FAILED = 4;
	public static final int MS_RECEIVED = 5;
	public static final int MS_DOWNLOADING = 6;
	public static final int MS_RECEIVING = 7;//发一半消息
	public static final int MS_DRAFT = 8;//草稿消息
	public static final int MS_AUDIO_UNREAD = 0;
	public static final int MS_AUDIO_READ = 1;
	public static final String MS_DOWNLOAD_START = "开始下载";
	public static final String MS_DOWNLOAD_FAIL = "下载失败";
	public static final String MS_DOWNLOAD_SUCCESS = "下载完成";
	public static final String MS_DOWNLOAD_TRANSFER = "正在下载";
	public static final String MS_DOWNLOAD_CANCEL = "下载取消";
	public static final String MS_DOWNLOAD_TIPS = "点击下载";
	//动画
	@Transient
	public ImageView audioAnimation;
	@Column(column = "isAudioTrackPlaying")
	public boolean isAudioTrackPlaying;
	@Transient
	public ProgressBar progressBar;
	@Transient
	public JSSDownloadFileUtils jssDownloadFileTask;
	@Transient
	public int autoIncrementIdForRecentTable; //用于最新消息表在被插入后获得消息的自增长id
	@Transient
	public TcpDownMessageChat.Chatinfo chatinfo_for_list;
	
	public TbChatMessages(){
	}
	
	/**
	 * Copies only the persisted message content, state and reserve1 from src; id, gid, tip, pid,
	 * t, transfer_mid, the prompt fields and every transient view or download field keep their
	 * current values.
	 */
	public void copySelf(TbChatMessages src) {
		this.mypin = src.mypin;
		this.direction = src.direction;
		this.msgid = src.msgid;
		this.state = src.state;
		this.from2 = src.from2;
		this.to2 = src.to2;
		this.msgtext = src.msgtext;
		this.chatinfo = src.chatinfo;
		this.kind = src.kind;
		this.mid = src.mid;
		this.datetime = src.datetime;
		this.type = src.type;
		this.url = src.url;
		this.duration = src.duration;
		this.ThumbnailPath = src.ThumbnailPath;
		this.localFilePath = src.localFilePath;
		this.desc = src.desc;
		this.elapse = src.elapse;
		this.fileStatus = src.fileStatus;
		this.audioStatu =src.audioStatu;
		reserve1= src.reserve1;
	}
	public void fillListMsgChat(IepLastMsgtList.LastMsg msg) {
		// Lowercases the pins on the caller's msg object itself, so the caller sees the change
		// too.
		if(!TextUtils.isEmpty(msg.customer)){
			msg.customer = msg.customer.toLowerCase();
		}
		if(!TextUtils.isEmpty(msg.waiter)){
			msg.waiter = msg.waiter.toLowerCase();
		}
		direction = TbChatMessages.DIRECTION_UP;
		msgid = MessageFactory.createMsgId();
		state = TbChatMessages.MS_READ;
		// A waiterSend of 1 makes the waiter the sender; any other value makes the customer the
		// sender.
		if(1 == msg.waiterSend)
		{
			from2 = msg.waiter;
			to2 = msg.customer;
		}else{
			from2 = msg.customer;
			to2 = msg.waiter;
		}
		mid = msg.mid;
		kind = 1;
		// A missing consult time falls back to the synchronized clock, so datetime is never left
		// empty here.
		if(TextUtils.isEmpty(msg.lastConsultTime)){
			datetime = AppConfig.getInst().getSynchronizedTime();
		}else{
			datetime = msg.lastConsultTime;
		}
		msgtext = msg.lastMsg;
		// to2 must be non-null here, because equals is called on it; for example, from2 "x" and
		// to2 equal to the own pin give reserve1 "x".
		if(to2.equals(AppConfig.getInst().mMy.pin)){
			reserve1 = from2;
		}else{
			reserve1 = to2;
		}
		// Both paths are reset so a reused object keeps no file paths from an earlier message.
		localFilePath = null;
		ThumbnailPath = null;
	}

	public void fillHistoryMsgChat(IepHistoryMsgData.HistoryMsg msg) {
		if(!TextUtils.isEmpty(msg.customer)){
			msg.customer = msg.customer.toLowerCase();
		}
		if(!TextUtils.isEmpty(msg.waiter)){
			msg.waiter = msg.waiter.toLowerCase();
		}
		direction = TbChatMessages.DIRECTION_UP;
		// A new msgid is created on every call, so filling the same history entry twice gives two
		// different ids.
		msgid = MessageFactory.createMsgId();
		state = TbChatMessages.MS_RECEIVED;
		if(1 == msg.waiterSend)
		{
			from2 = msg.waiter;
			to2 = msg.customer;
		}else{
			from2 = msg.customer;
			to2 = msg.waiter;
		}
		mid = msg.mid;
		// 16：语音消息
		if(16 == msg.channel){
			kind = TbChatMessages.VOICE_KIND;
			duration = msg.duration;
		}else{ 
			kind = 1;
		}
		datetime = msg.created;
		msgtext = msg.content;
		if(to2.equals(AppConfig.getInst().mMy.pin)){
			reserve1 = from2;
		}else{
			reserve1 = to2;
		}
		localFilePath = null;
		ThumbnailPath = null;
	}
	
	
	/**
	 * The datetime argument wins when non-empty; otherwise the synchronized clock is used.
	 */
	public void fillUpMsgChat(TcpUpMessageChat iepMess,String datetime) {
		// Restores the row id that convertTbMSGToTcpUpChatMessage put into dbId, tying the sent
		// message back to its database row.
		this.id = iepMess.dbId;
		direction = TbChatMessages.DIRECTION_UP;
		msgid = iepMess.id;
		state = iepMess.status;
		from2 = iepMess.from.pin;
		to2 = iepMess.to.pin;
		kind = 1;//1文本，2音频
		mid = iepMess.mid;
		if(TextUtils.isEmpty(datetime)){
			this.datetime = AppConfig.getInst().getSynchronizedTime();
		}else{
			this.datetime = datetime;			
		}
		String msgText = CommonUtil.getContentFromJSONString(iepMess.body.msgtext);
		// Text containing the vibration marker is stored as a fixed notice instead of the raw
		// content.
		if(msgText != null && msgText.contains("#A_振动")){
			this.msgtext = "您发送了一个震屏";
		}else{
			this.msgtext = msgText;
		}
		if(this.to2.equals(AppConfig.getInst().mMy.pin)){
			reserve1 = from2;
		}else{
			reserve1 = to2;
		}
		this.localFilePath = iepMess.body.localFilePath;
		this.ThumbnailPath = iepMess.body.thumbnailPath;
		this.keyWordPrompt =  iepMess.body.keyWordPrompt;
		this.urlPrompMap =  iepMess.body.urlPrompMap;
		
	}
	/**
	 * mBody must be a TcpDownMessageChat.Body, since it is cast without a check; the same body is
	 * returned so the caller can read fields not copied here.
	 */
	public TcpDownMessageChat.Body fillDownMsgChat(TcpDownMessageChat iepMess, long maxMid) {
		TcpDownMessageChat.Body body = (TcpDownMessageChat.Body) iepMess.mBody;
		direction = TbChatMessages.DIRECTION_DOWN;
		// An incoming message without an id gets a freshly created one.
		msgid = TextUtils.isEmpty(iepMess.id)?MessageFactory.createMsgId():iepMess.id;
		
		state = TbChatMessages.MS_UNREAD;
		from2 = iepMess.from.pin;
		to2 = iepMess.to.pin;
		kind = body.kind;//1文本，2音频
		duration = body.duration;
		tip = body.tip;
		// With no datetime on the message, an existing datetime on this object is kept, and only a
		// null one is filled from the synchronized clock.
		if(TextUtils.isEmpty(iepMess.datetime)){
			if(null == this.datetime){
				this.datetime = AppConfig.getInst().getSynchronizedTime();
			}
		}else{
			this.datetime = iepMess.datetime;
		}
		
		// mid comes from the maxMid argument, not from the message.
		this.mid = maxMid;
		// A null msgtext leaves the previous text in place; otherwise the JSON content is
		// extracted and HTML characters are replaced.
		if(body.msgtext != null){			
			msgtext = StringUtils.replaceHtmlChars(CommonUtil.getContentFromJSONString(body.msgtext));
		}
		
		// chatinfo is reformatted to a JSON string, or cleared when the message has none.
		if(body.chatinfo != null)
			this.chatinfo  = CommonUtil.fromatChatinfoToJSONString(body.chatinfo);
		else
			this.chatinfo  = null;
		
		this.keyWordPrompt =  body.keyWordPrompt;
		this.urlPrompMap =  body.urlPrompMap;
		this.localFilePath = body.localFilePath;

        this.audioStatu = body.audioStatu;
		
		if(this.to2.equals(AppConfig.getInst().mMy.pin)){
			reserve1 = from2;
		}else{
			reserve1 = to2;
		}
		return body;
	}
	
	/**
	 * Fills a row from a colleague message; isSent picks the direction and whether state comes
	 * from the message or is MS_UNREAD.
	 */
	public send_sts_msg.Body fillWorkmateChat(send_sts_msg iepMess, long maxMid, boolean isSent) {
		send_sts_msg.Body body   = null;
		// Uses body when mBody is null, else mBody cast to send_sts_msg.Body; whichever is picked
		// must be non-null for the msg check below.
		if(null == iepMess.mBody) {
			body = iepMess.body;
		}
		else
			body = (send_sts_msg.Body) iepMess.mBody;
		
		if(isSent) {
			direction = TbChatMessages.DIRECTION_UP;
			this.localFilePath = iepMess.body.localFilePath;
			this.ThumbnailPath = iepMess.body.thumbnailPath;
		} else
			direction = TbChatMessages.DIRECTION_DOWN;
		
		// Same fallback as for incoming chats: an empty id gets a new one.
		msgid = TextUtils.isEmpty(iepMess.id)?MessageFactory.createMsgId():iepMess.id;
		
		if(isSent) {
			state = iepMess.status;
		}
		else
			state = TbChatMessages.MS_UNREAD;
		from2 = iepMess.from.pin;
		to2 = iepMess.to.pin;
		kind = 1;//1文本，2音频
		tip = false;
		if(TextUtils.isEmpty(iepMess.datetime)){
			if(null == this.datetime){
				this.datetime = AppConfig.getInst().getSynchronizedTime();
			}
		}else{
			this.datetime = iepMess.datetime;
		}
		
		this.mid = maxMid;
		if(body.msg != null) {
			this.msgtext = StringUtils.replaceHtmlChars(body.msg.d);
		}
		
		// Runs for both directions after the isSent branch, so localFilePath ends up as the
		// message's own localFilePath, or its thumbnailPath when that is empty.
		if(TextUtils.isEmpty(iepMess.localFilePath)){
			this.localFilePath  = iepMess.thumbnailPath;
		}else{
			this.localFilePath = iepMess.localFilePath;			
		}

		this.audioStatu = 0; // 默认为未读状态.
		
		if(to2.equals(AppConfig.getInst().mMy.pin)){
			this.reserve1 = from2;
		}else{
			this.reserve1 = to2;
		}
		
		return body;
	}
	
	/**
	 * Builds an outgoing TCP chat from this row; msgtext is wrapped into the chat JSON form and
	 * kind is sent as the body's t.
	 */
	public BaseMessage convertTbMSGToTcpUpChatMessage(){
		TcpUpMessageChat.Body body = new TcpUpMessageChat.Body();
		body.msgtext = CommonUtil.formtChatMsgContentToJSONString(msgtext);
		body.t = kind;

		TcpUpMessageChat tcp = new TcpUpMessageChat(msgid,
				AppConfig.getInst().mMy.aid,
				mid,
				gid,
				from2,
				to2,
				state,
				body,
				datetime
				);
		
		// Carries the row id so a later fillUpMsgChat with this message updates the same row.
		tcp.dbId = this.id;
		return tcp;
	}
	
	/**
	 * Builds a colleague message from this row; msgtext is placed in body.msg.d as is, without the
	 * JSON wrapping used for TCP chats.
	 */
	public BaseMessage convertTbMSGToSendStsMsg(){
		send_sts_msg.Body body = new send_sts_msg.Body();
		body.msg = new send_sts_msg.Msg();
		body.msg.d = this.msgtext;

		send_sts_msg tcp = new send_sts_msg(msgid,
				AppConfig.getInst().mMy.aid,
				mid,
				gid,
				from2,
				to2,
				state,
				body,
				true,
				datetime);
		tcp.dbId = this.id;
		return tcp;
	}
	

}
