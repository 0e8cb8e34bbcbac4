/*
 * Backs a chat conversation list. Each TbChatMessages in mItems is drawn with one of nine row
 * layouts picked by its msg_type (0-8): own and received text, image and voice rows, goods or
 * order cards, and system transfer notices. A row's view comes from createItemView; the VHMore
 * holder then looks up its child views in setupViewItem, and fillViewItem binds the data through a
 * fill method for that kind of row. Messages enter through addChatMsg, addChatMsgOnly and
 * addSysChat, which all stamp msg_type via CommonUtil.getMsgType; the update methods later find a
 * row by msgid, change it and refresh the list. Voice playback shares state across rows: the
 * animated view, its msgid and currentPlayAudioMsgPosition let a finished clip stop the old
 * animation and auto-play the next unplayed received clip.
 */
package jd.dd.seller.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbChatGroups;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.db.dbtable.TbProduct;
import jd.dd.seller.http.HttpManager;
import jd.dd.seller.http.entities.IepAccountInfo;
import jd.dd.seller.http.entities.IepOrder;
import jd.dd.seller.http.entities.IepProduct;
import jd.dd.seller.http.entities.IepUserInfo;
import jd.dd.seller.http.uploadbitmap.TBitmapUploader;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.tcp.protocol.up.send_sts_msg;
import jd.dd.seller.ui.ActivityChatting;
import jd.dd.seller.ui.ActivityImagePreview;
import jd.dd.seller.ui.ActivityUserInfo;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.ui.audio.AudioTrackController;
import jd.dd.seller.ui.audio.AudioTrackPlay;
import jd.dd.seller.ui.temp.ListDialog;
import jd.dd.seller.ui.temp.ListDialog.ListItemClick;
import jd.dd.seller.ui.util.SmilyParser;
import jd.dd.seller.util.ChatMessageSendUtils;
import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.DensityUtil;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.FileUtils;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.MessageImageUtil;
import jd.dd.seller.util.cache.ListBitmapUtils;
import jd.dd.seller.util.imageloader.HttpUrlDownloader;
import jd.dd.seller.util.imageloader.UrlDownloader;
import jd.dd.seller.util.jss.JSSDownloadAudioFileUtils;
import jd.dd.seller.util.jss.JSSDownloadFileUtils;
import jd.dd.seller.util.jss.JSSObjectEntity;
import jd.dd.seller.util.jss.StringUtils;

/**
 * Relies on VHAdapter for mItems, mContext, add, remove and items(). mContext is used as an
 * Activity, since runOnUiThread and startActivity are called on it. Every element of mItems is
 * cast to TbChatMessages, so only chat messages may be stored.
 */
public class ChattingMessageAdapter2 extends VHAdapter {
	private ArrayList<String> mDeleteMsgids;
	/**
	 * View showing the running voice animation. startAudioPlayAnimation sets it, and the playback
	 * and download callbacks stop it before starting a new clip's animation.
	 */
	View currentAnimationAudioPlayingView = null;
	/**
	 * Message id paired with the animated view; updateItemAudioPlayStatus uses it to clear that
	 * message's isAudioTrackPlaying flag.
	 */
	String currentAnimationAudioPlayingMsgId = null;
	/**
	 * Index in mItems of the voice row being played, set when a voice row is tapped. onStop in
	 * playAudio moves it forward to probe the next row and moves it back when that row is not a
	 * received voice message. It stays -1 until the first tap.
	 */
	int currentPlayAudioMsgPosition = -1;
	/**
	 * Which menu showListDialog last opened (LONG_CLICK_TXT or LONG_CLICK_VOICE). It is kept on
	 * the adapter because the dialog callback reads it after showListDialog has returned.
	 */
	private int mlongClickType = 0;

	private String mUid;
	private String mGid;
	private boolean mIsWorkMate;
	/**
	 * Position of the tapped picture within the list built by getImagesByUid or getImagesByGid,
	 * which write it as a side effect. The preview call still reads the fresh value because Java
	 * evaluates the arguments left to right.
	 */
	private int mCurrentShowPicIndex = 0;
	/**
	 * Own account row loaded from DbHelper for the signed-in pin; it supplies the avatar shown on
	 * own messages.
	 */
	TbAccountInfo mMyAccountInfo;
	private boolean mPauseGif = false;
	/**
	 * True between a clip's onStart and its onStop or stopAudioPlay; exposed through
	 * isVoicePlaying.
	 */
	private boolean mVoicePlaying = false;
	String mWorkMateAvatar;
	/**
	 * When false, the handler ignores file progress updates; toggled through setUpdateUpDownPB.
	 */
	private boolean mUpdateUpDownPB = true;
	/**
	 * Together with a non-null mGid, decides whether received rows show the sender id above the
	 * bubble.
	 */
	private boolean mShowName = false;
	private IepUserInfo mUserInfo;
	private IepAccountInfo mWorkerMateInfo;
	AudioManager audioManager;
	/**
	 * Click handler for the peer's avatar, which SetAdapterID rebuilds; rightOnClickListener
	 * serves the own avatar.
	 */
	OnClickListener leftOnClickListener;
	OnClickListener rightOnClickListener;

	public ChattingMessageAdapter2(Activity c) {
		super(c);
	}
	
	/**
	 * Binds the adapter to one chat: uid for a one-to-one peer, gid for a group, and isworkmate
	 * for colleague chats. The avatar listeners installed here do nothing on click; SetAdapterID
	 * installs a left listener that opens a profile. super(c) must have set mContext first, since
	 * the audio service is looked up from it.
	 */
	public ChattingMessageAdapter2(Activity c,String uid,String gid,boolean isworkmate){
		super(c);
		mUid = uid;
		mIsWorkMate = isworkmate;
		mMyAccountInfo = DbHelper.queryAccountInfo(AppConfig.getInst().mMy.pin);
		
		audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		if(uid!=null){
			leftOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			};
		}
		
		mGid = gid;
		
		rightOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
	}
	/**
	 * Customer profile used for the peer's avatar URL, for the nickname in shake notices and for
	 * the profile opened from the avatar.
	 */
	public void setUserInfo(IepUserInfo info){
		mUserInfo = info;
	}
	/**
	 * Avatar URL shown for the peer in colleague chats; an empty value falls back to the default
	 * avatar.
	 */
	public void setWorkMateInfo(String info){
		mWorkMateAvatar = info;
	}
	/**
	 * Colleague account opened from the peer avatar when mIsWorkMate is true.
	 */
	public void setWorkeMateInfo(IepAccountInfo info) {
		mWorkerMateInfo = info;
	}
	/**
	 * Rebinds the adapter to a conversation and reloads the own account row. The left listener
	 * opens ActivityUserInfo with mUserInfo for customers or mWorkerMateInfo for colleagues, and
	 * does nothing until the matching setter has supplied that object. It reads the fields at
	 * click time, so setting them after this call still takes effect. When uid is null, the
	 * previous left listener is kept.
	 */
	public void SetAdapterID(String uid,String gid,boolean isworkmate){
		mUid = uid;
		mGid = gid;
		mIsWorkMate = isworkmate;
		mMyAccountInfo = DbHelper.queryAccountInfo(AppConfig.getInst().mMy.pin);
		
		
		audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
		if(uid!=null){
			leftOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mIsWorkMate && mUserInfo != null) {
						mContext.startActivity(ActivityUserInfo.getIntent(mContext, mUserInfo, false));
					} else if (mIsWorkMate && mWorkerMateInfo != null) {
						mContext.startActivity(ActivityUserInfo.getIntent(mContext, mWorkerMateInfo, false));
					}
				}
			};
		}
		
		rightOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}
	
	/**
	 * Stored as a view tag so click and long-click handlers can recover the row's position and
	 * message. index is the position at bind time, so handlers that read mItems by index rely on
	 * the list not changing between bind and click.
	 */
	public static class ItemTag{
		int index;
		TbChatMessages msg;
		public MyUrlDownloaderCallback callback;
		HttpUrlDownloader loader;
	}
	
	/**
	 * Chooses the avatar image and click target by sender. The bound peer gets the colleague or
	 * customer avatar, and the signed-in pin gets the own account avatar. Any other sender, such
	 * as another group member, gets the default image and a listener that opens mUserInfo. A null
	 * view or uid leaves the view untouched.
	 */
	private void refreshUserAvatar(ImageView iv, String uid) {
		if (iv == null || uid == null) {
			return;
		}
		
		if (uid.equals(mUid) == true) {
			if (mIsWorkMate) {
				if(TextUtils.isEmpty(mWorkMateAvatar)){
					iv.setImageResource(R.drawable.ic_default_avatar);
				}else{
					ImageLoader.getInstance().displayImage(iv, mWorkMateAvatar, R.drawable.ic_default_avatar);
				}
				
			} else {
				if(mUserInfo == null || TextUtils.isEmpty(mUserInfo.avatar)){
					iv.setImageResource(R.drawable.ic_default_avatar);
				}else{
					ImageLoader.getInstance().displayImage(iv, mUserInfo.avatar, R.drawable.ic_default_avatar);
				}
			}
			iv.setOnClickListener(leftOnClickListener);
		} else if(uid.equals(AppConfig.getInst().mMy.pin)) {
			if (mMyAccountInfo != null && !TextUtils.isEmpty(mMyAccountInfo.avatar)) {
				ImageLoader.getInstance().displayImage(iv, mMyAccountInfo.avatar, R.drawable.ic_default_avatar);
			} else {
				iv.setImageResource(R.drawable.ic_default_avatar);
			}
			iv.setOnClickListener(rightOnClickListener);
		} else {
			iv.setImageResource(R.drawable.ic_default_avatar);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mUserInfo != null) {
						mContext.startActivity(ActivityUserInfo.getIntent(mContext, mUserInfo, false));
					}
				}
			});
		}
	}

	/**
	 * 判断是否是提示消息
	 * 
	 * @param msg_type
	 * @return
	 */
	private boolean isTipsMsg(int msg_type) {
		// True for every type other than 0, 1 and 1000; for example, the system type 8 returns
		// true.
		return (msg_type != 0
				&& msg_type != 1
				&& msg_type != 1000);
	}

	/**
	 * Inflates the layout for the row's view type: 8 is the system layout, and 0-7 are the goods,
	 * text, image and voice rows on the left or right. A type outside 0-8 gets null back.
	 */
	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		View view = null;
		
		int msg_type = getItemViewType(position);
		if (8 == msg_type) {
			view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_system, null);
		} else if (msg_type == 0) {//左边商品视图
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_left_goods, null);
		}else if (1 == msg_type) {//右边商品视图
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_right_goods, null);
		} else if (3 == msg_type) {//右边图片
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_right_image_msg, null);
		} else if (2 == msg_type) {//右边文本
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_right_text_msg, null);
		} else if (4 == msg_type) {//右边语音
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_right_voice_msg, null);
		} else if (6 == msg_type) {// 左边图片
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_left_image_msg, null);
		} else if (5 == msg_type) {// 左边文本
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_left_text_msg, null);
		} else if (7 == msg_type) {// 左边语音
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chatting_msg_item_left_voice_msg, null);
		}
		return view;
	}

	@Override
	protected VH createViewHolder(int position) {
		// One holder class serves all nine layouts. It implements click and long-click so it can
		// be passed directly as the listener for text rows.
		return new VHMore();
	}

	/**
	 * Holds the child views of one row. Only the fields for the layout's type are looked up, so
	 * the others stay null, and each fill method touches just the fields of its own type. Left and
	 * right layouts reuse names such as contact_avatar and message_time for different ids.
	 */
	private class VHMore extends VH implements OnClickListener,
			OnLongClickListener {
		private final int LONG_CLICK_TXT = 0;
		private final int LONG_CLICK_VOICE = 1;
		private final int LONG_CLICK_FILE = 2;
		private final int LONG_CLICK_ERR_FILE = 3;

		TextView message_time;
		TextView message_user_nameR;

		View sysMsgLeftView;
		TextView sysMsgNameLeft;
		TextView sysMsgTextLeft;
		ImageView sysMsgImageLeft;
		ImageView sysMsgImageRight;
		View sysMsgRightView;
		TextView sysMsgNameRight;
		TextView sysMsgTextRight;
		View sysMsgMiddleBegin;
		View sysMsgMiddleEnd;

		ImageView contact_avatar;
		TextView chat_message;
		ProgressBar chat_message_image_send_pb;
		
		TextView orderId;
		TextView orderTime;
		TextView orderPrice;

		View chat_message_content_text_ll;
		TextView chat_message_prompt;
		View chat_message_prompt_line;

		ImageView chat_message_picture;
		View chat_message_picture_rl;
		
		View audio_massage_bg;
		TextView audioPlayTime;
		ImageView audio_massage_unread_tip;
		ImageView audio_massage;
		ImageView goodsImage;
		TextView goodsName;
		TextView goodsPrice;
		Button goodsSend;
		View goods_bg;
		View goodsOrder_line;
		View goods_info_line;
		TextView goodLink;
		
		ImageView msgSendFailStatus;
		ProgressBar msgSendStatePb;

		@Override
		public void setupViewItem(View v, int position) {
			
			// Resolves views by the message's msg_type. Received rows (5-7) get the sender name
			// view and no send-state views, while own rows (2-4) get the fail icon and progress
			// bar that updateViewItem drives.
			TbChatMessages msg = (TbChatMessages) mItems.get(position);

			if (8 == msg.msg_type) {
				sysMsgLeftView = v.findViewById(R.id.chatting_msg_item_sys_left);
				sysMsgRightView = v.findViewById(R.id.chatting_msg_item_sys_right);

				sysMsgMiddleBegin = v.findViewById(R.id.chatting_msg_item_sys_begin);
				sysMsgMiddleEnd = v.findViewById(R.id.chatting_msg_item_sys_end);
				sysMsgNameLeft = (TextView) v.findViewById(R.id.chatting_msg_item_sys_name_left);
				sysMsgNameRight = (TextView) v.findViewById(R.id.chatting_msg_item_sys_name_right);
				sysMsgTextLeft = (TextView) v.findViewById(R.id.chatting_msg_item_sys_tip_left);
				sysMsgTextRight = (TextView) v.findViewById(R.id.chatting_msg_item_sys_tip_right);
				sysMsgImageRight = (ImageView) v.findViewById(R.id.chatting_msg_item_sys_img_right);
				sysMsgImageLeft = (ImageView) v.findViewById(R.id.chatting_msg_item_sys_img_left);
			} else if (1 == msg.msg_type) {
				goodsImage = (ImageView) v.findViewById(R.id.chatting_item_goods_img);
				goodsOrder_line = v.findViewById(R.id.chatting_item_goods_orderline);
				goods_info_line = v.findViewById(R.id.chatting_item_goods_goodsline);
				orderId = (TextView) v.findViewById(R.id.chatting_item_goods_orderid);
				orderTime = (TextView) v.findViewById(R.id.chatting_item_goods_datetime);
				orderPrice = (TextView) v.findViewById(R.id.chatting_item_goods_price);
				goodsName = (TextView) v.findViewById(R.id.chatting_item_goods_name);
				goodsPrice = (TextView) v.findViewById(R.id.chatting_item_goods_goodsprice);
				goodsSend = (Button) v.findViewById(R.id.chatting_item_goods_send);
				msgSendStatePb = (ProgressBar) v.findViewById(R.id.chatting_item_goods_pb);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_goods_iv);
				goods_bg = v.findViewById(R.id.chatting_item_goods_bg);
				goodLink = (TextView)v.findViewById(R.id.chatting_item_goods_link);
			} else if (msg.msg_type == 0) {//左边商品视图
				goodsImage = (ImageView) v.findViewById(R.id.chatting_item_goods_img);
				goodsOrder_line = v.findViewById(R.id.chatting_item_goods_orderline);
				goods_info_line = v.findViewById(R.id.chatting_item_goods_goodsline);
				orderId = (TextView) v.findViewById(R.id.chatting_item_goods_orderid);
				orderTime = (TextView) v.findViewById(R.id.chatting_item_goods_datetime);
				orderPrice = (TextView) v.findViewById(R.id.chatting_item_goods_price);
				goodsName = (TextView) v.findViewById(R.id.chatting_item_goods_name);
				goodsPrice = (TextView) v.findViewById(R.id.chatting_item_goods_goodsprice);
				goodsSend = (Button) v.findViewById(R.id.chatting_item_goods_send);
				msgSendStatePb = (ProgressBar) v.findViewById(R.id.chatting_item_goods_pb);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_goods_iv);
				goods_bg = v.findViewById(R.id.chatting_item_goods_bg);
				goodLink = (TextView)v.findViewById(R.id.chatting_item_goods_link);
			} else if (3 == msg.msg_type) {
				message_time = (TextView) v.findViewById(R.id.chat_message_item_image_sendtime_right_tv);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
				chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_content_right_image);
				chat_message_picture_rl = v.findViewById(R.id.chat_message_content_right_image_rl);
				chat_message_image_send_pb = (ProgressBar) v.findViewById(R.id.chat_message_right_image_send_pb);
				msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
				msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
			} else if (2 == msg.msg_type) {
				message_time = (TextView) v.findViewById(R.id.chat_message_item_text_sendtime_right_tv);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
				chat_message = (TextView) v.findViewById(R.id.chat_message_content_right_tv);
				msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
				msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
				chat_message_content_text_ll = v.findViewById(R.id.chat_message_content_text_right_ll);
				chat_message_prompt_line = v.findViewById(R.id.chat_message_item_text_prompt_line);
				chat_message_prompt = (TextView) v.findViewById(R.id.chat_message_content_left_prompt);
			} else if (4 == msg.msg_type) {
				message_time = (TextView) v.findViewById(R.id.chat_message_item_voice_sendtime_right_tv);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
				audio_massage_bg = v.findViewById(R.id.chat_message_audio_right_ll);
				audio_massage = (ImageView) v.findViewById(R.id.chat_message_audio_right_iv);
				audioPlayTime = (TextView) v.findViewById(R.id.chat_message_audio_playtime_right_tv);
				msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
				msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
			} else if (6 == msg.msg_type) {
				message_time = (TextView) v.findViewById(R.id.chat_message_item_image_sendtime_left_tv);
				message_user_nameR = (TextView) v.findViewById(R.id.chat_message_user_name);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
				chat_message_picture_rl = v.findViewById(R.id.chat_message_content_left_picture_msg_rl);
				chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_content_left_picture_msg_iv);
				chat_message_image_send_pb = (ProgressBar) v.findViewById(R.id.chat_message_content_left_picture_msg_loading_pb);
			} else if (5 == msg.msg_type) {
				message_time = (TextView) v.findViewById(R.id.chat_message_item_text_sendtime_left_tv);
				message_user_nameR = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
				chat_message = (TextView) v.findViewById(R.id.chat_message_content_left_tv);
				chat_message_prompt_line = v.findViewById(R.id.chat_message_item_text_prompt_line);
				chat_message_prompt = (TextView) v.findViewById(R.id.chat_message_content_left_prompt);
				chat_message_content_text_ll = v.findViewById(R.id.chat_message_content_text_left_ll);
			} else if (7 == msg.msg_type) {
				message_time = (TextView) v.findViewById(R.id.chat_message_item_voice_sendtime_left_tv);
				message_user_nameR = (TextView) v.findViewById(R.id.chat_message_user_name);
				contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
				audio_massage_bg = v.findViewById(R.id.chat_message_audio_left_ll);
				audio_massage = (ImageView) v.findViewById(R.id.chat_message_audio_left_iv);
				audio_massage_unread_tip = (ImageView) v.findViewById(R.id.chat_message_audio_unread_tip_left_iv);
				audioPlayTime = (TextView) v.findViewById(R.id.chat_message_audio_playtime_left_tv);
			}
		}
		
		private void updateViewItem(TbChatMessages msg, boolean isRightMsg, int position) {
			
			/*
			 * 如果消息是音频，则需要重新设置音频消息展示的View宽度
			 */
			if (4 == msg.msg_type) {
				// Bubble width is a base of 40% of the screen width plus the duration-dependent
				// extra from getVoiceLayoutWith, both converted from px to dip before they are
				// added. On a 1080 px wide screen, for example, the base starts from 432 px before
				// conversion, and the extra is added on top.
				float length = CommonUtil.getVoiceLayoutWith(
						App.getInst().getScreenWidth(), msg.duration, 60);
				float miniWidth = DensityUtil.px2dip(mContext, App.getInst()
						.getScreenWidth() * 0.4f);
				float currentWidth = miniWidth
						+ DensityUtil.px2dip(mContext, length);
				audio_massage_bg.setLayoutParams(new LinearLayout.LayoutParams(
						(int) currentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

			} else if (7 == msg.msg_type) {
				
				// audioStatu 1 marks a clip as played, as set in the playback and download start
				// callbacks; any other value shows the unread dot.
				if (msg.audioStatu != 1) {
					audio_massage_unread_tip.setVisibility(View.VISIBLE);
				} else {
					audio_massage_unread_tip.setVisibility(View.GONE);
				}
				
				float length = CommonUtil.getVoiceLayoutWith(
						App.getInst().getScreenWidth(), msg.duration, 60);
				float miniWidth = DensityUtil.px2dip(mContext, App.getInst()
						.getScreenWidth() * 0.4f);
				float currentWidth = miniWidth
						+ DensityUtil.px2dip(mContext, length);
				audio_massage_bg.setLayoutParams(new LinearLayout.LayoutParams(
						(int) currentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

				// Remembers this row's icon on the message so auto-play in playAudio's onStop can
				// animate the next clip's row without its holder. Only received voice rows set it.
				msg.audioAnimation = audio_massage;
			}

			
			// 刷新用户头像
			refreshUserAvatar(contact_avatar, msg.from2);
			
			// 处理本人发出消息的发送状态
			if (3 == msg.msg_type || 2 == msg.msg_type || 4 == msg.msg_type) {
				// Send state applies to own text, image and voice rows. State 2 shows a spinner:
				// the image spinner when the text carries a picture link, otherwise the general
				// one. States 3 and 5 hide the general spinner and the fail icon, and 4 shows the
				// fail icon that triggers a resend. Any other state hides the general spinner and
				// the fail icon.
				switch (msg.state) {
				case 2:
					if (StringUtils.isIncludePictureLinkLable(msg.msgtext)) {
						if (msgSendStatePb != null) {
							msgSendStatePb.setVisibility(View.GONE);
						}

						if (chat_message_image_send_pb != null) {
							chat_message_image_send_pb.setVisibility(View.VISIBLE);
						}

					} else {
						if (msgSendStatePb != null) {
							msgSendStatePb.setVisibility(View.VISIBLE);
						}

						if (chat_message_image_send_pb != null) {
							chat_message_image_send_pb.setVisibility(View.GONE);
						}
					}
					msgSendFailStatus.setVisibility(View.GONE);
					break;
				case 3:
				case 5:
					if (msgSendStatePb != null) {
						msgSendStatePb.setVisibility(View.GONE);
					}
					msgSendFailStatus.setVisibility(View.GONE);
					break;
				case 4:
					if (msgSendStatePb != null) {
						msgSendStatePb.setVisibility(View.GONE);
					}
					msgSendFailStatus.setVisibility(View.VISIBLE);
					break;
				default:
					if (msgSendStatePb != null) {
						msgSendStatePb.setVisibility(View.GONE);
					}
					if(msgSendFailStatus != null){
						msgSendFailStatus.setVisibility(View.GONE);
					}
					break;
				}
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void fillViewItem(Object obj, final int position) {
			
			// Binds one row. System messages go to fillSysMsg, and goods and order cards (types 0
			// and 1) go to fillGoodsMsg. Every other row goes through updateViewItem, then its
			// type-specific fill method, then the resend hook, the sender name and the time
			// header.
			final TbChatMessages msg = (TbChatMessages) mItems.get(position);

			if (8 == msg.msg_type) {
				fillSysMsg(msg,position);
			} else if (msg.msg_type != 0	&& msg.msg_type != 1) {
				final boolean isRightMsg = CommonUtil.isRightMsg(msg);

				
				// 更新消息视图
				updateViewItem(msg, isRightMsg, position);
				
				if (3 == msg.msg_type) {
					fillImageMsg(false, msg, position);
				} else if (2 == msg.msg_type) {
					fillTextMsg(false, msg, position);
				} else if (4 == msg.msg_type) {
					fillVoiceMsg(false, msg, position);
				} else if (6 == msg.msg_type) {
					fillImageMsg(true, msg, position);

				} else if (5 == msg.msg_type) {
					fillTextMsg(true, msg, position);
				} else if (7 == msg.msg_type) {
					fillVoiceMsg(true, msg, position);
				}
				
				if (3 == msg.msg_type
						|| 2 == msg.msg_type
						|| 4 == msg.msg_type) {
					// Tapping the fail icon of an own message resends it after a network check.
					// With no network, a toast appears and nothing is sent.
					msgSendFailStatus.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if (CommonUtil.isNetworkAvailable() == false) {
								Toast.makeText(v.getContext(), "当前网络不可用,请检查网络!", Toast.LENGTH_SHORT).show();
								return;
							}
							
							reSentMessage(msg);
						}
					});
				}
				
				if (6 == msg.msg_type
						|| 5 == msg.msg_type
						|| 7 == msg.msg_type) {
					// The sender name appears only in group chats (mGid set) after
					// setShowName(true). It shows the raw from2 id, not a nickname.
					if (mGid != null && mShowName) {
						message_user_nameR.setVisibility(View.VISIBLE);
						message_user_nameR.setText(msg.from2);
					} else {
						message_user_nameR.setVisibility(View.GONE);
					}
				}

				/*
				 * set message datetime
				 */
				if (!TextUtils.isEmpty(msg.datetime)) {
					// The header is hidden when DateUtils.compareDatetimeBetween3Minutes is true
					// for the previous timed message and this one. At position 0, preDate is the
					// very same String object as nextDate, so the reference test passes and the
					// first row always shows its time. getPrevMsgTime returns msg.datetime itself
					// when no earlier row has a time, with the same effect.
					String nextDate = msg.datetime;
					String preDate;

					if (position != 0) {
						preDate = getPrevMsgTime(position,msg);
					} else {
						preDate = msg.datetime;
					}
					
					if (preDate != null && preDate == nextDate) {
						message_time.setVisibility(View.VISIBLE);
					} else if (preDate != null	&& DateUtils.compareDatetimeBetween3Minutes(preDate, nextDate)) {
						message_time.setVisibility(View.GONE);
					} else {
						message_time.setVisibility(View.VISIBLE);
					}

					/*
					 * 刷新消息时间
					 */
					message_time.setText(DateUtils.formatRecentChatDateTime(msg.datetime));
				} else {
					message_time.setText(null);
				}
			} else {// 处理商品消息
				fillGoodsMsg(msg, position);
			}
		}

		/**
		 * Fills system transfer rows. "transfer_middle" shows the forwarded content on the left
		 * when it was addressed to the bound peer (nickname from the customer list, else mUid).
		 * Otherwise it goes on the right (nickname from contacts, else to2). "transfer_begin" and
		 * "transfer_end" only show their banner and hide both sides. to2 must be non-null for the
		 * middle case.
		 */
		private void fillSysMsg(TbChatMessages msg,int position) {
			/*
			 * 填充系统消息
			 */
			if ("transfer_middle".equals(msg.type)) {
				sysMsgMiddleEnd.setVisibility(View.GONE);
				sysMsgMiddleBegin.setVisibility(View.GONE);

				if (msg.to2.equals(mUid)) {
					sysMsgLeftView.setVisibility(View.VISIBLE);
					sysMsgRightView.setVisibility(View.GONE);

					TbCustomer customer = AppConfig.getInst().getMyCustomer(mUid);
					if (customer != null && !TextUtils.isEmpty(customer.nickname)) {
						sysMsgNameLeft.setText(customer.nickname);
					} else {
						sysMsgNameLeft.setText(mUid);
					}

					/*图片消息显示图片，否则显示文本*/
					if (CommonUtil.isImageMsg(msg)) {
						sysMsgImageLeft.setVisibility(View.VISIBLE);
						sysMsgTextLeft.setVisibility(View.GONE);

						// A missing thumbnail URL is derived from the full URL via
						// TBitmapUploader.splitUrl and cached on the message, so later binds reuse
						// it.
						String url = StringUtils.getUrlFromHtml(mContext,msg.msgtext);
						String url2 = msg.thumbnail_url;
						if (TextUtils.isEmpty(url2)) {
							url2 = TBitmapUploader.splitUrl(url,TBitmapUploader.SIZE_SEND_IMAGE, TBitmapUploader.SIZE_SEND_IMAGE);
							msg.thumbnail_url = url2;
						}
						MessageImageUtil.showMsgImage(mContext,ChattingMessageAdapter2.this, sysMsgImageLeft, null, msg.thumbnail_url, msg.localFilePath, msg.ThumbnailPath);
					} else {
						sysMsgImageLeft.setVisibility(View.GONE);
						sysMsgTextLeft.setVisibility(View.VISIBLE);
						sysMsgTextLeft.setText(StringUtils.parseSmily(msg.msgtext));
					}
				} else {
					sysMsgLeftView.setVisibility(View.GONE);
					sysMsgRightView.setVisibility(View.VISIBLE);
					TbContact contact = AppConfig.getInst().getMyContact(msg.to2);

					if (contact != null && !TextUtils.isEmpty(contact.nickname)) {
						sysMsgNameRight.setText(contact.nickname);
					} else {
						sysMsgNameRight.setText(msg.to2);
					}

					/*图片消息显示图片，否则显示文本*/
					if (CommonUtil.isImageMsg(msg)) {
						sysMsgImageRight.setVisibility(View.VISIBLE);
						sysMsgTextRight.setVisibility(View.GONE);

						String url = StringUtils.getUrlFromHtml(mContext,msg.msgtext);
						String url2 = msg.thumbnail_url;
						if (TextUtils.isEmpty(url2)) {
							url2 = TBitmapUploader.splitUrl(url,TBitmapUploader.SIZE_SEND_IMAGE, TBitmapUploader.SIZE_SEND_IMAGE);
							msg.thumbnail_url = url2;
						}
						MessageImageUtil.showMsgImage(mContext,ChattingMessageAdapter2.this, sysMsgImageRight, null, msg.thumbnail_url, msg.localFilePath, msg.ThumbnailPath);

					} else {
						sysMsgImageRight.setVisibility(View.GONE);
						sysMsgTextRight.setVisibility(View.VISIBLE);
						sysMsgTextRight.setText(StringUtils.parseSmily(msg.msgtext));
					}
				}
			} else if ("transfer_begin".equals(msg.type)) {
				sysMsgMiddleBegin.setVisibility(View.VISIBLE);
				sysMsgMiddleEnd.setVisibility(View.GONE);
				sysMsgLeftView.setVisibility(View.GONE);
				sysMsgRightView.setVisibility(View.GONE);

			} else if ("transfer_end".equals(msg.type)) {
				sysMsgMiddleEnd.setVisibility(View.VISIBLE);
				sysMsgMiddleBegin.setVisibility(View.GONE);
				sysMsgLeftView.setVisibility(View.GONE);
				sysMsgRightView.setVisibility(View.GONE);
				
			}
		}

		/**
		 * An orderId of 0 means a product card; any other value means an order card. For products,
		 * kind 1001 is a pending card with a send button and no avatar. Other kinds show the link
		 * text, the sender's avatar and a left or right bubble background chosen by msg_type.
		 * Details are drawn only once state is 5 and product or order is set, which the
		 * updateItemProduct and updateItemOrder methods do.
		 */
		private void fillGoodsMsg(final TbChatMessages msg, int position) {
			if (0 == msg.chatinfo_for_list.orderId) {
				if (1001 == msg.kind) {
					goodsSend.setVisibility(View.VISIBLE);
					contact_avatar.setVisibility(View.GONE);

					goods_bg.setBackgroundResource(R.drawable.bg_corners_goods);
					goodLink.setVisibility(View.GONE);
				} else {
					goodsSend.setVisibility(View.GONE);
					contact_avatar.setVisibility(View.VISIBLE);
					
					goodLink.setVisibility(View.VISIBLE);
					goodLink.setText(msg.msgtext);
					refreshUserAvatar(contact_avatar, msg.from2);
					if (msg.msg_type == 0) {
						goods_bg.setBackgroundResource(R.drawable.chat_message_bg_from_selector);
					} else {
						goods_bg.setBackgroundResource(R.drawable.chat_message_bg_to_selector);
					}
					
				}

				goodsOrder_line.setVisibility(View.GONE);
				goods_info_line.setVisibility(View.VISIBLE);

				if (5 == msg.state && msg.product != null) {
					msgSendStatePb.setVisibility(View.GONE);

					ImageLoader.getInstance().displayImage(goodsImage, msg.product.imgurl, true);
					goodsName.setText(msg.product.name);
					goodsPrice.setText(StringUtils.replaceHtmlChars(msg.product.price));
				}

				// Sending a product card first gets a BaseMessage for the product URL from
				// ChatMessageSendUtils.sendTextMessage and stores it locally. AddShopItem then
				// appends a goods row for the link, and ActivityChatting is asked for that row's
				// product details by msgid and pid. This requires mContext to be an
				// ActivityChatting. A product without a URL only shows a message.
				goodsSend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (msg.product != null) {
							if (TextUtils.isEmpty(msg.product.url)) {
								((ActivityChatting) mContext).showMsg("商品信息获取失败，无法发送链接");
								return;
							}

							//生成商品链接消息
							BaseMessage message = ChatMessageSendUtils.sendTextMessage(msg.product.url, mUid, mGid);
							TbChatMessages msgTmp = DbHelper.localChatMessage(AppConfig.getInst().mMy.pin, message);
							TbChatMessages messageGoods = AddShopItem(msgTmp);
							if (messageGoods != null) {
								((ActivityChatting) mContext).getProductInfo(messageGoods.msgid, messageGoods.chatinfo_for_list.pid);
								ChattingMessageAdapter2.this.notifyDataSetChanged();
								((ActivityChatting) mContext).scrollToBottomByMessager();
							}
						}
					}
				});

				// Tapping a pending card opens the product URL; tapping any other card opens the
				// links openBrowser finds in the message text.
				if (1001 == msg.kind) {
					goods_bg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (msg.product != null) {
								openBrowser(mContext, msg.product.url);
							}
						}
					});
				} else {
					goods_bg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openBrowser(mContext, msg.msgtext);
						}
					});
				}

			} else {
				// Order card: the order line replaces the goods line, and the send button loses
				// its listener.
				goodsOrder_line.setVisibility(View.VISIBLE);
				goods_info_line.setVisibility(View.GONE);

				if (5 == msg.state&& msg.order != null) {
					msgSendStatePb.setVisibility(View.GONE);

					ImageLoader.getInstance().displayImage(goodsImage,msg.order.img, true);
					orderId.setText(String.valueOf(msg.order.orderId));
					orderPrice.setText(StringUtils.replaceHtmlChars(msg.order.orderPrice));
					orderTime.setText(msg.order.time);
				}

				goodsSend.setOnClickListener(null);
			}
		}

		/**
		 * While an own image uploads (state 2 with a local thumbnail), the thumbnail is drawn from
		 * the path stored in the database row. Otherwise the spinner is hidden and the picture
		 * comes from one of three sources. Text that is only a big smiley shows a resource, and a
		 * URL ending in gif goes to Glide. Anything else goes to MessageImageUtil with the
		 * thumbnail URL, local file and thumbnail path, the only case that receives the spinner.
		 */
		@SuppressLint({ "NewApi", "DefaultLocale" })
		private void fillImageMsg(final boolean left, final TbChatMessages msg,
				final int position) {

			if (Build.VERSION.SDK_INT >= 16) {
				chat_message_picture_rl.setBackground(null);
			} else {
				chat_message_picture_rl.setBackgroundDrawable(null);
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contact_avatar.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			contact_avatar.setLayoutParams(params);

			if (msg.state == 2&&TextUtils.isEmpty(msg.ThumbnailPath)==false) {
				TbChatMessages messages = DbHelper.getChatMessageByMsgId(AppConfig.getInst().mMy.pin,msg.msgid);
				if(messages!=null){
					ShowUpLoadImage(chat_message_picture,messages.ThumbnailPath,R.drawable.chatting_file_msg_jpg_undownload,R.drawable.chatting_file_msg_jpg_notfound);
				}
				
			} else {
				
				chat_message_image_send_pb.setVisibility(View.GONE);

				ImageView thumbImageView = chat_message_picture;
				String url = StringUtils.getUrlFromHtml(mContext, msg.msgtext);
				String url2 = msg.thumbnail_url;
				if (TextUtils.isEmpty(url2)) {
					url2 = TBitmapUploader.splitUrl(url, TBitmapUploader.SIZE_SEND_IMAGE,TBitmapUploader.SIZE_SEND_IMAGE);
					msg.thumbnail_url = url2;
				}

				// The gif test is case-insensitive because it runs on the lowercased URL, and that
				// lowercased URL is also the one handed to the loader.
				String tmpUrl = "";
				if (!TextUtils.isEmpty(url)) {
					tmpUrl = url.toLowerCase();
				}

				// Text that is only a big smiley, marked by "#E-j" or "#E-b", shows a bundled
				// drawable. Such rows get no click listener, so they never open the preview.
				if ((msg.msgtext.contains("#E-j") || msg.msgtext.contains("#E-b")) && SmilyParser.getInstance().isOnlyBigSmily(msg.msgtext)) {
					if (Build.VERSION.SDK_INT >= 16) {
						chat_message_picture_rl.setBackground(null);
					} else {
						chat_message_picture_rl.setBackgroundDrawable(null);
					}
					int ResId = SmilyParser.getInstance().getSmileyIdByContent(msg.msgtext);
					ImageLoader.getInstance().displayImage(chat_message_picture,ResId, true, mSmilyLoadedCallback);
				} else {
					//如果为gif
					if (tmpUrl.endsWith("gif")) {
						ImageLoader.getInstance().displayImage(chat_message_picture,tmpUrl, true, mImageLoadedCallback);
					} else {
						MessageImageUtil.showMsgImage(mContext,ChattingMessageAdapter2.this, thumbImageView,chat_message_image_send_pb, msg.thumbnail_url, msg.localFilePath, msg.ThumbnailPath);
					}
				}

				if ((msg.msgtext.contains("#E-j") || msg.msgtext.contains("#E-b")) && SmilyParser.getInstance().isOnlyBigSmily(msg.msgtext)) {
					chat_message_picture.setOnClickListener(null);
				} else {
					// Opens a preview of every picture message in the conversation, read from the
					// database and starting at the tapped picture. Chats are looked up by peer id
					// (from2 for received rows, to2 for own rows) and groups by gid. The tag is
					// read at click time, so it reflects the latest bind of this view.
					chat_message_picture.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							/*
							 * 显示图片响应事件
							 */
							ItemTag tag = (ItemTag) v.getTag(R.id.chat_message_content_left_picture_msg_iv);
							if (left) {
								if (TextUtils.isEmpty(msg.gid)) {
									UIHelper.showActivityImagePreview(mContext, getImagesByUid(tag.msg.from2, tag.msg.msgid), mCurrentShowPicIndex);
								} else {
									UIHelper.showActivityImagePreview(mContext, getImagesByGid(tag.msg.gid, tag.msg.msgid), mCurrentShowPicIndex);
								}
							} else {
								if (TextUtils.isEmpty(msg.gid)) {
									UIHelper.showActivityImagePreview(mContext,getImagesByUid(tag.msg.to2,tag.msg.msgid), mCurrentShowPicIndex);
								} else {
									UIHelper.showActivityImagePreview(mContext,getImagesByGid(tag.msg.gid,tag.msg.msgid), mCurrentShowPicIndex);
								}

							}
						}
					});
				}

				// The tag is stored under a resource-id key on both the picture and its container,
				// separate from the views' plain tag.
				ItemTag tag = new ItemTag();
				tag.index = position;
				tag.msg = msg;

				chat_message_picture.setTag(R.id.chat_message_content_left_picture_msg_iv,tag);
				chat_message_picture_rl.setTag(R.id.chat_message_content_left_picture_msg_iv, tag);
			}
		}

		private void fillTextMsg(final boolean left, final TbChatMessages msg,
				int position) {
			if (!TextUtils.isEmpty(msg.chatinfo)) {
				TcpDownMessageChat.Chatinfo chatinfo = CommonUtil.getChatinfoFromJson(msg.chatinfo);

				if (CommonUtil.isShowGoodsInfo(chatinfo.pid)) {
					
				}
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contact_avatar.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			if (left) {
				// A received shake command (text starting with "#A_" and the shake word) is
				// rewritten in place into a notice naming the sender, using mUserInfo's nickname
				// or else mUid. Because msg itself changes, later binds no longer see the command
				// prefix.
				if (!TextUtils.isEmpty(msg.msgtext)&& msg.msgtext.startsWith("#A_"+ "振动")) {
					if (mUserInfo != null&& !TextUtils.isEmpty(mUserInfo.nickname)) {
						msg.msgtext = mUserInfo.nickname+ "发送了一个" + "震屏";
					} else {
						msg.msgtext = mUid + "发送了一个" + "震屏";
					}
				}
				chat_message.setText(StringUtils.parseSmily(msg.msgtext));
			} else {
				CharSequence content_text = StringUtils.parseSmily(msg.msgtext);
				chat_message.setText(content_text);
			}

			// Only layouts that include the prompt views show a prompt line. A URL prompt takes
			// priority over a keyword prompt, and the line is hidden when both are empty.
			if (chat_message_prompt != null) {
				if (TextUtils.isEmpty(msg.keyWordPrompt) && TextUtils.isEmpty(msg.urlPrompMap)) {
					chat_message_prompt_line.setVisibility(View.GONE);
				} else {
					chat_message_prompt_line.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(msg.urlPrompMap)==false){
						chat_message_prompt.setText(msg.urlPrompMap);
					}else{
						chat_message_prompt.setText(msg.keyWordPrompt);
					}
				}
			}

			contact_avatar.setLayoutParams(params);

			// Both the bubble text and its container carry the tag and use this holder as
			// long-click listener, so either opens the copy and delete menu through onLongClick.
			ItemTag tag = new ItemTag();
			tag.index = position;
			tag.msg = msg;

			chat_message.setTag(tag);
			chat_message.setOnLongClickListener(this);
			chat_message_content_text_ll.setTag(tag);
			chat_message_content_text_ll.setOnLongClickListener(this);
		}

		/**
		 * 填充语音消息，左右都调用该方法填充
		 * 
		 * @param left
		 * @param msg
		 * @param position
		 */
		private void fillVoiceMsg(final boolean left, final TbChatMessages msg, final int position) {
			// For example, a duration of 12 is displayed as 12 followed by a double quote.
			if (4 == msg.msg_type) {
				audioPlayTime.setText(msg.duration + "\"");
			} else if (7 == msg.msg_type) {
				audioPlayTime.setText(msg.duration + "\"");
			}
			
			// A tap first stops whatever clip is animating, using the negated result of
			// isCurrentAudioPlayDirection as the received flag. If the music stream volume is 0,
			// it sends message 10 to ActivityChatting's handler. It then records the tapped index
			// and plays: received rows animate the icon saved in msg.audioAnimation, and own rows
			// animate this holder's icon.
			audio_massage_bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (currentAnimationAudioPlayingView != null) {
						stopAudioPlayAnimation(currentAnimationAudioPlayingView,
								!isCurrentAudioPlayDirection(currentAnimationAudioPlayingMsgId));
						updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
					}
					
					
					int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (current == 0) {
						((ActivityChatting) v.getContext()).handler.sendEmptyMessage(10);
					}
					
					ItemTag tag = (ItemTag)v.getTag();
					
					currentPlayAudioMsgPosition = tag.index;
					if (left) {
						AudioMessagePlay(msg.audioAnimation, msg,false, false);
					} else {
						if (!TextUtils.isEmpty(msg.localFilePath)) {
							AudioMessagePlay(audio_massage, msg,false, false);
						} else {
							AudioMessagePlay(audio_massage, msg,false, false);
						}

					}
				}
			});
			
			// The tag is assigned after the listener, but it is only read on a tap, by which time
			// it holds this bind's position.
			ItemTag tag = new ItemTag();
			tag.index = position;
			tag.msg = msg;
			
			audio_massage_bg.setTag(tag);
		}

		/**
		 * 
		 * @param msgId
		 * @return
		 */
		protected boolean isCurrentAudioPlayDirection(String msgId) {
			// True when the message with msgId is an own, right-side message; false when it is
			// received or absent from the list. A match also refreshes the whole list.
			boolean isRight = false;
			for (Object object : mItems) {
				TbChatMessages item = (TbChatMessages) object;
				if (item.msgid != null && item.msgid.equals(msgId)) {
					notifyDataSetChanged();
					
					isRight = CommonUtil.isRightMsg(item);
					break;
				}
			}
			return isRight;
		}

		/**
		 * Walks backwards to the nearest earlier message with a time. For example, at position 5
		 * with rows 4 and 3 untimed and row 2 timed, it returns row 2's datetime. With no timed
		 * row before, it returns msg.datetime itself.
		 */
		private String getPrevMsgTime(int position, TbChatMessages msg) {
			String preDate;
			for (int i = position; i > 0;) {
				TbChatMessages preMsg = (TbChatMessages) mItems.get(--i);
				if (!TextUtils.isEmpty(preMsg.datetime)) {
					preDate = preMsg.datetime;
					return preDate;
				}
			}

			preDate = msg.datetime;
			return preDate;
		}

		/**
		 * Opens the menu for the row recorded in the tag and returns true, consuming the long
		 * press so no click follows.
		 */
		@Override
		public boolean onLongClick(View v) {
			ItemTag tag = (ItemTag) v.getTag();
			showListDialog(v, tag.index);

			return true;
		}

		/**
		 * Voice messages (kind 2) get the voice menu, whose first entry is relabelled with the
		 * audio mode that tapping it switches to. Other messages get the text menu. Dialog height
		 * is the screen height divided by 3.5 for voice and by 2.9 otherwise; for example, 1920 px
		 * gives 548 and 662.
		 */
		private void showListDialog(View v,final int index) {
			final TbChatMessages message = (TbChatMessages) mItems.get(index);
			final String[] strs;
			int hight;
			if (message.kind == 2) {
				mlongClickType = LONG_CLICK_VOICE;
				strs = mContext.getResources().getStringArray(R.array.list_dialog_voice_message);
				int mode = audioManager.getMode();
				if (AudioManager.MODE_IN_CALL == mode) {
					strs[0] = "扬声器模式";
				} else if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
					strs[0] = "听筒模式";
				}
				hight = (int)(App.getInst().getScreenHeight()/3.5);
			} else {
				mlongClickType = LONG_CLICK_TXT;
				strs = mContext.getResources().getStringArray(R.array.list_dialog_message);
				hight = (int)(App.getInst().getScreenHeight()/2.9);
			}

			// An own failed message (state 4) gets a resend entry prepended, so the other
			// positions shift by one. In such a text menu, tapping delete arrives as 2, becomes 1
			// and deletes, while position 0 resends. Other messages use the positions as they
			// arrive.
			ListDialog dialog = new ListDialog(mContext,-1,hight, new ListItemClick() {
				@Override
				public void onItemClick(int poisition) {
					if (CommonUtil.isRightMsg(message) && 4 == message.state && poisition == 0) {
						reSentMessage(message);
					} else {
						if (CommonUtil.isRightMsg(message) && 4 == message.state) {
							poisition = poisition - 1;
						}
						if (mlongClickType == LONG_CLICK_TXT) {
							switch (poisition) {
							case 0:
								ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("", message.msgtext);
								clipboard.setPrimaryClip(clip);
								Toast.makeText(mContext, "消息已复制到剪切板", Toast.LENGTH_SHORT).show();
								break;
							case 1:
								deleteMessage(index);
								break;
							default:
								break;
							}
						} else if (mlongClickType == LONG_CLICK_VOICE) {
							switch (poisition) {
							case 0:
								// Toggles the AudioManager mode between in-call and normal and
								// records the listen mode to match. Any other current mode is left
								// unchanged.
								if (AudioManager.MODE_IN_CALL == audioManager
										.getMode()) {
									audioManager.setMode(AudioManager.MODE_NORMAL);
									setVoicePlayType(false);
								} else if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
									audioManager.setMode(AudioManager.MODE_IN_CALL);
									setVoicePlayType(true);
								}

								break;
							case 1:
								deleteMessage(index);
								break;
							default:
								break;
							}
						}
					}
				}
			});

			ArrayList<Object> items = new ArrayList<Object>();

			if (CommonUtil.isRightMsg(message) && 4 == message.state) {
				items.add("重发");
			}

			if (strs != null) {
				for (String str : strs) {
					items.add(str);
				}

				// The title shows mUid for one-to-one chats. For groups it shows the group name
				// from the database, falling back to mGid.
				if (!TextUtils.isEmpty(mUid)) {
					dialog.setTitleText(mUid);
				} else if (!TextUtils.isEmpty(mGid)) {
					TbChatGroups group = DbHelper.getGroups(AppConfig.getInst().mMy.pin, mGid);
					if (group != null) {
						dialog.setTitleText(group.name);
					} else {
						dialog.setTitleText(mGid);
					}
				}

				dialog.setListData(items);
				dialog.show();
			}
		}

		/**
		 * Asks for confirmation, then resends. An image whose fileStatus is set to anything other
		 * than the completion marker written by mBitMapUploaderListener.onCompleted is uploaded
		 * again. An image with no fileStatus or already completed, and any text message, is resent
		 * as text. Other messages do nothing.
		 */
		private void reSentMessage(final TbChatMessages msg) {
			DialogUtil.showDialogWithOkCancel(mContext, "是否重新发送？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (CommonUtil.isImageMsg(msg)) {
								if (!TextUtils.isEmpty(msg.fileStatus)&& !msg.fileStatus.equals("下载完成")) {
									reSendImageMessage(msg);
									ChattingMessageAdapter2.this.notifyDataSetChanged();
								} else {
									reSendTextMessage(msg);
								}
							} else if (CommonUtil.isTextChatMsg(msg)) {
								reSendTextMessage(msg);
							}
						}
					});
		}

		/**
		 * Reads the keyed tag that fillImageMsg stores and opens the same menu. Returning false
		 * leaves the long press unconsumed.
		 */
		private class ImageMsgLongClickListener implements OnLongClickListener {

			@Override
			public boolean onLongClick(View v) {
				ItemTag tag = (ItemTag) v.getTag(R.id.chat_message_content_left_picture_msg_iv);
				showListDialog(v, tag.index);
				return false;
			}
		}

		/**
		 * Re-uploads from ThumbnailPath, or from localFilePath when there is no thumbnail path.
		 * State 2 is written to the database before the upload starts, and the result arrives in
		 * mBitMapUploaderListener. A missing file only shows a toast.
		 */
		protected void reSendImageMessage(TbChatMessages msg) {
			if (!TextUtils.isEmpty(msg.ThumbnailPath)) {
				if (FileUtils.isFileExist(msg.ThumbnailPath)) {
					msg.state = 2;
					DbHelper.updateChatMessage(AppConfig.getInst().mMy.pin,msg);
					
					HttpManager.UploadBitmapMessage(mContext,msg.ThumbnailPath, msg.msgid,mBitMapUploaderListener);
				} else {
					Toast.makeText(mContext, "您要发送的图片已被删除，请重新选择", Toast.LENGTH_SHORT).show();
				}
			} else if (!TextUtils.isEmpty(msg.localFilePath)) {
				if (FileUtils.isFileExist(msg.localFilePath)) {
					msg.state = 2;
					DbHelper.updateChatMessage(AppConfig.getInst().mMy.pin,msg);
					HttpManager.UploadBitmapMessage(mContext,msg.localFilePath, msg.msgid, mBitMapUploaderListener);
				} else {
					Toast.makeText(mContext, "您要发送的图片已被删除，请重新选择", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "您要发送的图片不存在，请重新选择", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Moves the message to the end of the list. It is removed, given state 2 and the
		 * synchronized current time, saved, sent as a colleague or chat packet depending on
		 * mIsWorkMate, then added again. Removing it first keeps the list from holding the same
		 * message twice.
		 */
		protected void reSendTextMessage(TbChatMessages msg) {
			//更新UI以及数据库
			remove(msg);
			msg.state = 2;
			msg.datetime = AppConfig.getInst().getSynchronizedTime();
			DbHelper.updateChatMessage(AppConfig.getInst().mMy.pin, msg);
			
			BaseMessage baseMessage;
			if (mIsWorkMate) {//发送工作组聊天消息
				baseMessage = msg.convertTbMSGToSendStsMsg();
			} else {//发送普通聊天消息
				baseMessage = msg.convertTbMSGToTcpUpChatMessage();
			}
			ChatMessageSendUtils.sendChatPacket(baseMessage);

			addChatMsg(msg);
		}

		/**
		 * Stores listenMode 1 when switching to in-call mode and 2 when switching back to normal.
		 */
		private void setVoicePlayType(boolean isEarplugMode) {

			if (isEarplugMode) {
				AppConfig.getInst().mMySetting.listenMode = 1;
			} else {
				AppConfig.getInst().mMySetting.listenMode = 2;
			}
		}

		/**
		 * Opens a row's local file when it exists: own messages through an Android viewer via
		 * FileUtils, received ones through the file preview activity. A missing path or file does
		 * nothing.
		 */
		@Override
		public void onClick(View v) {
			ItemTag tag = (ItemTag) v.getTag();
			TbChatMessages message = (TbChatMessages) mItems.get(tag.index);
			
			if (!TextUtils.isEmpty(message.localFilePath)) {
				if (FileUtils.isFileExist(message.localFilePath)) {
					if (CommonUtil.isRightMsg(message)) {
						FileUtils.openFileViaAndroid(v.getContext(),message.localFilePath);
					} else {
						UIHelper.showActivityFilePreview(mContext);
					}
				}
			}
		}
	}

	/**
	 * Plays a voice message from its local file, or downloads it first when the path is empty or
	 * the file no longer exists. Direction comes from CommonUtil.isRightMsg, and received messages
	 * get the left-side animation.
	 */
	public void AudioMessagePlay(View view, TbChatMessages itemObject,
			final boolean isNextAudioMsg, boolean replay) {

		boolean isReceiveMsg = false;
		if (!CommonUtil.isRightMsg(itemObject)) {
			isReceiveMsg = true;
		} else {
			isReceiveMsg = false;
		}

		if (TextUtils.isEmpty(itemObject.localFilePath)) {
			downloadAudioAndPlay(itemObject, isReceiveMsg, view);
		} else {
			File audioFile = new File(itemObject.localFilePath);
			if (audioFile.exists()) {
				playAudio(itemObject, isReceiveMsg, view,
						itemObject.localFilePath, replay);
			} else {// 文件不存在时重新下载
				downloadAudioAndPlay(itemObject, isReceiveMsg, view);
			}
		}
	}

	/**
	 * Each call creates a new AudioTrackPlay in speaker mode; when replay is set, the shared
	 * controller is released first. The listener callbacks hop to the UI thread through
	 * mContext.runOnUiThread before touching views or list state. onStart marks the clip played
	 * both in memory and in the database, which clears the unread dot on the next refresh.
	 */
	private void playAudio(final TbChatMessages itemObject,
			final boolean isReceiveMsg, final View view, String audioPath,
			boolean replay) {

		// 重新播放时，先释放当前播放
		if (replay) {
			AudioTrackController.getInst().releaseAudioTrackController();
		}

		AudioTrackPlay audioTrackPlay = new AudioTrackPlay(
				(Context) view.getContext(), view, audioPath,
				AudioTrackPlay.SPEAKER_MODE);
		audioTrackPlay
				.setOnAudioTrackPlayListener(new AudioTrackPlay.OnAudioTrackPlayListener() {
					@Override
					public void onStart(final View view) {

						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentAnimationAudioPlayingView != null) {
									stopAudioPlayAnimation(
											currentAnimationAudioPlayingView,
											isReceiveMsg);
									updateItemAudioPlayStatus(
											currentAnimationAudioPlayingMsgId,
											false);
								}
								startAudioPlayAnimation(view, isReceiveMsg,
										itemObject.msgid);
								itemObject.isAudioTrackPlaying = true;
								itemObject.audioStatu = 1;
								DbHelper.updateChatMessageAudioState(itemObject.msgid, 1);
								updateListViewByItem();
								mVoicePlaying = true;
							}
						});
					}

					@Override
					public void onStop(final View view) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentAnimationAudioPlayingView != null) {
									stopAudioPlayAnimation(
											currentAnimationAudioPlayingView,
											isReceiveMsg);
									updateItemAudioPlayStatus(
											currentAnimationAudioPlayingMsgId,
											false);
								}
								stopAudioPlayAnimation(view, isReceiveMsg);
								itemObject.isAudioTrackPlaying = false;
								mVoicePlaying = false;
								updateListViewByItem();

								// After a clip ends, the next row is checked. If the clip at index
								// 3 finished and row 4 is a received, unplayed voice message, row
								// 4 plays and the index stays 4. If row 4 is text, the index goes
								// back to 3; if it is received voice already played, the index
								// stays 4 and nothing plays. After the last row, nothing happens.
								if (currentPlayAudioMsgPosition < mItems.size() - 1) {
									currentPlayAudioMsgPosition = currentPlayAudioMsgPosition + 1;
									TbChatMessages nextMsg = (TbChatMessages) mItems.get(currentPlayAudioMsgPosition);
									boolean isNextAudioMsg = isNextAudioMsg(nextMsg);
									if (isNextAudioMsg) {
										// 自动播放下一条未播放的语音消息
										if (nextMsg.audioStatu == 0) {
											AudioMessagePlay(
													nextMsg.audioAnimation,
													nextMsg, isNextAudioMsg,
													false);
										}
									}else{
										currentPlayAudioMsgPosition = currentPlayAudioMsgPosition - 1;
									}
								}
							}
						});
					}

					@Override
					public void onError(final View view) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentAnimationAudioPlayingView != null) {
									stopAudioPlayAnimation(
											currentAnimationAudioPlayingView,
											isReceiveMsg);
									updateItemAudioPlayStatus(
											currentAnimationAudioPlayingMsgId,
											false);
								}
								stopAudioPlayAnimation(view, isReceiveMsg);
								itemObject.isAudioTrackPlaying = false;
								updateListViewByItem();
							}
						});
					}
				});
		audioTrackPlay.startPlay();
	}

	/**
	 * Fetches the clip whose address is in msgtext, passing "spx" as the third argument. The icon
	 * is animated and the message marked played as soon as the download starts. On success, the
	 * path is saved on the message and in the database, then playAudio runs with the ImageView the
	 * downloader returns. Failure and cancel stop the animations and refresh the list.
	 */
	private void downloadAudioAndPlay(final TbChatMessages itemObject,
			final boolean isReceiveMsg, final View view) {
		JSSDownloadAudioFileUtils downloadAudio = new JSSDownloadAudioFileUtils();
		downloadAudio
				.setDownloadListener(new JSSDownloadAudioFileUtils.OnDownloadAudioListener() {
					@Override
					public void onSuccess(final String filePath, final ImageView imageView) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								itemObject.localFilePath = filePath;
								DbHelper.updateChatMessageLocalFilePathByMsdId(
										itemObject.msgid, filePath);

								playAudio(itemObject, isReceiveMsg, imageView,
										filePath, false);
							}
						});
					}

					@Override
					public void onStart(final ImageView imageView) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentAnimationAudioPlayingView != null) {
									stopAudioPlayAnimation(
											currentAnimationAudioPlayingView,
											isReceiveMsg);
									updateItemAudioPlayStatus(
											currentAnimationAudioPlayingMsgId,
											false);
								}
								startAudioPlayAnimation(imageView, isReceiveMsg,
										itemObject.msgid);
								itemObject.isAudioTrackPlaying = true;
								itemObject.audioStatu = 1;
								DbHelper.updateChatMessageAudioState(
										itemObject.msgid,
										1);
								updateListViewByItem();
							}
						});
					}

					@Override
					public void onFail(Exception e) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentAnimationAudioPlayingView != null) {
									stopAudioPlayAnimation(
											currentAnimationAudioPlayingView,
											isReceiveMsg);
									updateItemAudioPlayStatus(
											currentAnimationAudioPlayingMsgId,
											false);
								}
								itemObject.isAudioTrackPlaying = false;
								stopAudioPlayAnimation(
										itemObject.audioAnimation,
										isReceiveMsg);
								updateListViewByItem();

							}
						});
					}

					@Override
					public void onCancel(final ImageView imageView) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentAnimationAudioPlayingView != null) {
									stopAudioPlayAnimation(
											currentAnimationAudioPlayingView,
											isReceiveMsg);
									updateItemAudioPlayStatus(
											currentAnimationAudioPlayingMsgId,
											false);
								}
								itemObject.isAudioTrackPlaying = false;
								stopAudioPlayAnimation(imageView,
										isReceiveMsg);
								updateListViewByItem();
							}
						});
					}
				});

		downloadAudio.download(itemObject.msgtext, (ImageView) view,"spx");
	}

	/**
	 * 
	 * <p>
	 * Description: 获取当前选中的视图索引
	 * <p>
	 * 
	 * @return
	 */
	public int getCurrentVoicePlayIndex() {
		return currentPlayAudioMsgPosition;
	}

	/**
	 * 
	 * <p>
	 * Description: 获取当前选中的视图
	 * <p>
	 * 
	 * @return
	 */
	public View getCurrentVoicePlayView() {
		return currentAnimationAudioPlayingView;
	}

	/**
	 * 文件消息下载
	 * 
	 * @param fileIcon
	 *            文件ICON
	 * @param msgObject
	 *            消息对象
	 * @param position
	 *            消息对象的索引
	 * @param downloadListener
	 *            下载回调接口
	 */
	protected void ChatFileDownload(final View fileIcon,
			final TbChatMessages msgObject, final int position,
			JSSDownloadFileUtils.OnDownloadFileListener downloadListener) {
		// Starts a file download for a message, cancelling its previous task if that is still
		// running. A non-empty type sets fileType to 2; an empty type shows a toast but still uses
		// msgObject.url. An empty URL resets state to 0 and refreshes. Otherwise the progress
		// bar's parent is shown at 0 and the download starts with the caller's listener, so
		// msgObject.progressBar must be set.
		if (msgObject != null) {
			if (msgObject.jssDownloadFileTask != null
					&& msgObject.jssDownloadFileTask.downloadTask != null
					&& msgObject.jssDownloadFileTask.downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
				msgObject.jssDownloadFileTask.downloadTask.cancel(true);
			}
			
			msgObject.jssDownloadFileTask = new JSSDownloadFileUtils();

			JSSObjectEntity jssObjectEntity = new JSSObjectEntity("", -1);
			if (!TextUtils.isEmpty(msgObject.type)) {
				jssObjectEntity.fileType = 2;
				jssObjectEntity.filePath = msgObject.url;
			} else {
				Toast.makeText(fileIcon.getContext().getApplicationContext(),
						"未知文件类型", Toast.LENGTH_SHORT).show();
				jssObjectEntity.filePath = msgObject.url;
			}

			if (TextUtils.isEmpty(jssObjectEntity.filePath)) {
				msgObject.state = 0;
				updateListViewByItem();
			} else {
				
				if (jssObjectEntity.fileType != 3) {
					((View) msgObject.progressBar.getParent()).setVisibility(View.VISIBLE);	
					msgObject.progressBar.setProgress(0);
				} 

				msgObject.jssDownloadFileTask.setDownloadListener(downloadListener);
				msgObject.jssDownloadFileTask.download(msgObject, jssObjectEntity.filePath);
			}
		}
	}

	/**
	 * 当前消息是否为图片消息
	 * 
	 * @param fileType
	 *            消息类型（根据前端上传文件时定义的value）
	 * @return 是图片消息：true 不是图片消息：false
	 */
	protected boolean isPictureChatMessage(String fileType) {
		// True only for the exact string "picture"; null gives false.
		return "picture".equals(fileType);
	}

	/**
	 * 
	 * <p>Description: 启动语音消息播放动画 <p>
	 * 
	 * @param view
	 * @param isReceiveMsg
	 *            消息方向 接收消息
	 * @param msgid
	 *            消息ID
	 */
	protected void startAudioPlayAnimation(View view, Boolean isReceiveMsg,
			String msgid) {
		// Swaps the icon for the left or right animation drawable, starts it, and records the view
		// and msgid as the current playing pair. view must be an ImageView, or the cast fails.
		int i;
		if (isReceiveMsg) {
			i = R.drawable.animation_audio_play_left;
		} else {
			i = R.drawable.animation_audio_play_right;
		}

		((ImageView) view).clearAnimation();
		((ImageView) view).setImageResource(i);
		((AnimationDrawable) ((ImageView) view).getDrawable()).start();

		this.currentAnimationAudioPlayingView = view;
		this.currentAnimationAudioPlayingMsgId = msgid;
	}

	/**
	 * <p>Description: 停止语音消息播放动画<p>
	 * 
	 * @param view
	 *            被停止语音动画的视图
	 * @param isReceiveMsg
	 *            消息方向 接收消息
	 */
	protected void stopAudioPlayAnimation(View view, Boolean isReceiveMsg) {
		// Acts only when the icon currently holds an AnimationDrawable: it stops it and sets the
		// static indicator image for the side. An icon without an animation is left as is.
		Drawable drawable = ((ImageView) view).getDrawable();
		if (drawable instanceof AnimationDrawable) {

			int i;
			if (isReceiveMsg) {
				i = R.drawable.chat_message_audio_play_indicator_left_3;
			} else {
				i = R.drawable.chat_message_audio_play_indicator_right_3;
			}

			((AnimationDrawable) ((ImageView) view).getDrawable()).stop();
			((ImageView) view).clearAnimation();
			((ImageView) view).setImageResource(i);
		}
	}

	/**
	 * 打开消息中包含的链接
	 * 
	 * @param context
	 * @param content
	 */
	protected void openBrowser(final Context context, String content) {
		// Extracts links from content. One link opens directly, several open a list to choose
		// from, and none does nothing.
		final ArrayList<String> urls = StringUtils.getLinkString(context, content);

		if (urls.size() == 1) {
			OpenBrowserByUrl(context, urls.get(0));
		} else if (urls.size() > 1) {
			ListDialog dialog = new ListDialog(context, new ListItemClick() {
				@Override
				public void onItemClick(int poisition) {
					OpenBrowserByUrl(context, urls.get(poisition));
				}
			});

			/*
			 * 显示多个链接选择框（类型转换）
			 */
			ArrayList<Object> tmpUrls = new ArrayList<Object>();
			for (String tmpurl : urls) {
				tmpUrls.add(tmpurl);
			}

			dialog.setListData(tmpUrls);
			dialog.setTitleText("请选择您要打开的链接");
			dialog.show();
		}
	}

	/**
	 * 
	 * 
	 * @param context
	 * @param url
	 */
	private void OpenBrowserByUrl(Context context, String url) {

		String s;
		if (-1 == url.indexOf("://")) {// 没有协议头时补全 http://
			s = "http://" + url;
		} else {
			s = url;
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(s);
		intent.setData(content_url);
		context.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * <b>function:</b> 将文本替换为表情
	 * 
	 * @param text
	 *            消息文本
	 * @return
	 */
	private CharSequence parseSmily(String text) {
		CharSequence span = null;

		if (text instanceof String) {
			SmilyParser sp = SmilyParser.getInstance();
			if (sp != null) {
				String tmp = text;
				if (tmp.startsWith("http://")) {
					CharSequence cs = sp.addSmileySpansByUrl(tmp);
					if (cs != null) {
						span = cs;
					} else {
						span = sp.addSmileySpans(tmp);
					}
				} else {
					span = sp.addSmileySpans(tmp);
				}
			}
		}

		return span;
	}

	/**
	 * Collects the picture messages of a one-to-one chat from the database in stored order. Each
	 * ImageInfo gets a last argument of 1 for original-size images and 0 otherwise. When the
	 * message with showImageMsgId is reached, its index in the result goes into
	 * mCurrentShowPicIndex; if it is absent, the field keeps its previous value. showImageMsgId
	 * must be non-null.
	 */
	public ArrayList<ActivityImagePreview.ImageInfo> getImagesByUid(String uid,
			String showImageMsgId) {
		ArrayList<ActivityImagePreview.ImageInfo> images = new ArrayList<ActivityImagePreview.ImageInfo>();

		List<TbChatMessages> messages = DbHelper.getChatMessages(
				AppConfig.getInst().mMy.pin, uid);

		for (int i = 0; i < messages.size(); i++) {
			TbChatMessages msg = messages.get(i);

			if (StringUtils.isIncludePictureLinkLable(msg.msgtext)) {
				if(showImageMsgId.equals(msg.msgid)){
					mCurrentShowPicIndex = images.size();
				}
				ActivityImagePreview.ImageInfo info;
				if (msg.original) {
					info = new ActivityImagePreview.ImageInfo(StringUtils.getUrlFromHtml(mContext,msg.msgtext), msg.localFilePath,msg.msgid,msg.datetime,msg.ThumbnailPath,0,1);
				} else {
					info = new ActivityImagePreview.ImageInfo(StringUtils.getUrlFromHtml(mContext,msg.msgtext), msg.localFilePath,msg.msgid,msg.datetime,msg.ThumbnailPath,0,0);
				}
				
				images.add(info);
			}
		}

		return images;
	}
	
	/**
	 * Works like getImagesByUid but reads the messages stored under the group id.
	 */
	public ArrayList<ActivityImagePreview.ImageInfo> getImagesByGid(String gid,String showImageMsgId) {
		ArrayList<ActivityImagePreview.ImageInfo> images = new ArrayList<ActivityImagePreview.ImageInfo>();

		List<TbChatMessages> messages = DbHelper.getChatMessages(AppConfig.getInst().mMy.pin, gid);
		for (int i = 0; i < messages.size(); i++) {
			TbChatMessages msg = messages.get(i);

			if (StringUtils.isIncludePictureLinkLable(msg.msgtext)) {
				if(showImageMsgId.equals(msg.msgid)){
					mCurrentShowPicIndex = images.size();
				}
				ActivityImagePreview.ImageInfo info;
				if (msg.original) {
					info = new ActivityImagePreview.ImageInfo(StringUtils.getUrlFromHtml(mContext,msg.msgtext), msg.localFilePath,msg.msgid,msg.datetime,msg.ThumbnailPath,0,1);
				} else {
					info = new ActivityImagePreview.ImageInfo(StringUtils.getUrlFromHtml(mContext,msg.msgtext), msg.localFilePath,msg.msgid,msg.datetime,msg.ThumbnailPath,0,0);
				}

				images.add(info);
			}
		}

		return images;
	}

	/**
	 * 更新消息状态
	 * 
	 * @param msgId
	 * @param msgStatus
	 * @return true 成功 false 失败
	 */
	public boolean updateItemSendState(String msgId, int msgStatus) {
		// Applies the new send state to the message with msgId unless its state is already 3,
		// which is never overwritten. Returns false when the message is absent or in state 3.
		// Messages without an id are skipped.
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {
				if (item.state != 3) {
					item.state = msgStatus;
					
					notifyDataSetChanged();
					
					return true;
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * 根据消息ID查找消息
	 * 
	 * @param messageID
	 * @return 查询到的消息对象的索引，未查询到则返回0
	 */
	public int findMsgIndex(String messageID) {
		// Searches linearly by id, and every item must have a non-null msgid. A match at the first
		// row also returns 0.
		int count = getCount();
		int ret = 0;
		for (int i = 0; i < count; i++) {
			TbChatMessages item = (TbChatMessages) getItem(i);
			if (item.msgid.equals(messageID)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Queues a refresh through handler instead of calling notifyDataSetChanged directly, so
	 * download and playback callbacks can call it. Several queued refreshes collapse into one,
	 * because handling the first removes the rest.
	 */
	public void updateListViewByItem() {
		handler.sendEmptyMessage(MSG_UPDATE_UI_MSG);
	}

	/**
	 * 判定当前消息是否为集合的最后一条
	 * 
	 * @param position
	 * @return 是最后一条：true 不是最后一条:false
	 */
	private boolean isLastItem(int position) {
		// True only for the last row of a list with at least two rows; a single row at position 0
		// gives false.
		return position > 0 && position == mItems.size() - 1;
	}

	/**
	 * 消息图片显示加载过程结束回调
	 */
	private RequestListener<String, GlideDrawable> mImageLoadedCallback = new RequestListener<String, GlideDrawable>() {

		// Glide callback for gif messages: a load not served from the memory cache triggers
		// notifyDataSetChanged. Returning false lets Glide put the drawable into the view itself.
		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			if (!isFromMemoryCache) {
				notifyDataSetChanged();
			}

			return false;
		}
	};

	/**
	 * Same handling for big smiley drawables loaded by resource id.
	 */
	private RequestListener<Integer, GlideDrawable> mSmilyLoadedCallback = new RequestListener<Integer, GlideDrawable>() {
		@Override
		public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			if (!isFromMemoryCache) {
				notifyDataSetChanged();
			}

			return false;
		}
	};

	/**
	 * Sets isAudioTrackPlaying on the first message with msgId and refreshes; an unknown id
	 * changes nothing.
	 */
	public void updateItemAudioPlayStatus(String msgId,
			boolean isAudioTrackPlaying) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {
				item.isAudioTrackPlaying = isAudioTrackPlaying;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Stops all playback: releases the shared AudioTrackController, then runs stopAudioPlay for
	 * every message, which also stops the current animation.
	 */
	public void updateItemAudioPlayState() {
		AudioTrackController.getInst().releaseAudioTrackController();
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			stopAudioPlay(item);
		}
	}

	/**
	 * Stops the current animation using this message's direction, clears its playing flag and
	 * mVoicePlaying, and queues a refresh.
	 */
	private void stopAudioPlay(TbChatMessages chatMessages) {
		boolean isReceiveMsg = !CommonUtil.isRightMsg(chatMessages);

		if (currentAnimationAudioPlayingView != null) {
			stopAudioPlayAnimation(currentAnimationAudioPlayingView,
					isReceiveMsg);
			updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
		}

		chatMessages.isAudioTrackPlaying = false;
		mVoicePlaying = false;
		updateListViewByItem();
	}

	public boolean isVoicePlaying() {
		return mVoicePlaying;
	}

	/**
	 * Records the status text for the message with msgId; reSentMessage later compares it with the
	 * completion marker.
	 */
	public void updateItemSendFileStatus(String msgId, String fileStatus) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {
				item.fileStatus = fileStatus;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Replaces text, state and file status together, with a single refresh.
	 */
	public void updateImageState(String msgId, String content,String fileStatus, int msgState) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {

				item.msgtext = content;
				item.state = msgState;
				item.fileStatus = fileStatus;
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void updateItemElpase(String msgId, long elapse) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {

				item.elapse = elapse;
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void updateItemContent(String msgId, String content) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {

				item.msgtext = content;
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void updateItemUrl(String msgId, String url) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {

				item.url = url;
				notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * 更新商品信息
	 * 
	 * 
	 * @param msgId
	 * @param product
	 */
	public void updateItemProduct(String msgId, IepProduct product) {
		// Attaches product details and sets state 5, which makes fillGoodsMsg draw the product
		// image, name and price on the next bind.
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {
				item.product = product;

				item.state = 5;

				notifyDataSetChanged();

				break;
			}
		}
	}
	
	/**
	 * Copies the stored TbProduct's id, image, URL, price and name into an IepProduct, so the row
	 * uses the same fields as the other overload.
	 */
	public void updateItemProduct(String msgId, TbProduct product) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {
				IepProduct product2 = new IepProduct();
				product2.id = product.pid;
				product2.imgurl = product.imgurl;
				product2.url = product.url;
				product2.price = product.price;
				product2.name = product.name;
				item.product = product2;

				item.state = 5;

				notifyDataSetChanged();

				break;
			}
		}
	}

	/**
	 * Attaches order details and sets state 5 so that fillGoodsMsg draws the order card.
	 */
	public void updateItemOrder(String msgId, IepOrder order) {
		for (Object object : mItems) {
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid == null) {
				continue;
			}

			if (item.msgid.equals(msgId)) {
				item.order = order;

				item.state = 5;

				notifyDataSetChanged();

				break;
			}
		}
	}

	/**
	 * The message type doubles as the ListView view type, so every msg_type must lie in 0-8 to
	 * stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		TbChatMessages msg = (TbChatMessages) mItems.get(position);
		return msg.msg_type;
	}

	@Override
	public int getViewTypeCount() {
		return 9;
	}

	/**
	 * Builds a row from a protocol message. TcpUpMessageChat, TcpDownMessageChat and send_sts_msg
	 * each fill the entity from their body when it is present. Any other subtype, or a missing
	 * body, adds an entity carrying only mypin and its computed msg_type. A null message adds
	 * nothing and returns null.
	 */
	public TbChatMessages addChatMsg(BaseMessage message) {
		TbChatMessages entity;
		if (message == null) {
			entity = null;
		} else {
			entity = new TbChatMessages();
			entity.mypin = AppConfig.getInst().mMy.pin;
			if (message instanceof TcpUpMessageChat) {
				TcpUpMessageChat data = (TcpUpMessageChat) message;
				if (data.body != null) {
					entity.fillUpMsgChat(data, data.datetime);
				}
			} else if (message instanceof TcpDownMessageChat) {
				TcpDownMessageChat data = (TcpDownMessageChat) message;
				if (data.mBody != null) {
					entity.fillDownMsgChat(data, message.mid);
				}
			} else if (message instanceof send_sts_msg) {
				send_sts_msg data = (send_sts_msg) message;
				if (data.body != null) {
					entity.fillWorkmateChat(data, message.mid, data.isUpMsg);
				}
			}
			entity.msg_type = CommonUtil.getMsgType(entity);
			add(entity);
		}
		return entity;
	}

	/**
	 * Adds an existing row after computing its msg_type, with no duplicate or conversation check.
	 */
	public void addChatMsg(TbChatMessages message) {
		if (message != null) {
			message.msg_type = CommonUtil.getMsgType(message);
			add(message);
		}
	}

	/**
	 * 添加属于当前会话且未存在的消息
	 * 
	 * @param message
	 * @return 是否已添加
	 */
	public boolean addChatMsgOnly(TbChatMessages message) {
		// Adds a message only if it belongs to this conversation and is not already listed.
		// Membership compares to2 with mGid for groups, or with mUid when mGid is empty, so mUid
		// must be set in that case. Duplicates are found by msgid in a linear scan over the list.
		boolean ret = false;
		if (message != null) {
			if (TextUtils.isEmpty(mGid)) {
				if (!mUid.equals(message.to2)) {
					return ret;
				}
			} else if (!mGid.equals(message.to2)) {
				return ret;
			}

			boolean has = false;
			for (Object object : items()) {
				TbChatMessages msg = (TbChatMessages) object;
				if (message.msgid.equals(msg.msgid)) {
					has = true;
					break;
				}
			}
			if (!has) {
				message.msg_type = CommonUtil.getMsgType(message);
				add(message);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Adds a system message if no row has its msgid. Unlike addChatMsgOnly, there is no
	 * conversation check; sysMsg.msgid must be non-null.
	 */
	public boolean addSysChat(TbChatMessages sysMsg) {
		boolean ret = false;
		if (sysMsg != null) {
			boolean has = false;
			for (Object object : items()) {
				TbChatMessages msg = (TbChatMessages) object;
				if (sysMsg.msgid.equals(msg.msgid)) {
					has = true;
					break;
				}
			}
			if (!has) {
				sysMsg.msg_type = CommonUtil.getMsgType(sysMsg);
				add(sysMsg);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 判断消息是否为接收到的语音消息
	 */
	private boolean isNextAudioMsg(TbChatMessages nextMsg) {
		// True only for a received chat message of kind 2, the same kind showListDialog treats as
		// voice.
		boolean isNextAudioMsg;
		if (nextMsg != null && CommonUtil.isChatMsg(nextMsg)) {
			if (!CommonUtil.isRightMsg(nextMsg) && 2 == nextMsg.kind) {
				isNextAudioMsg = true;
			} else {
				isNextAudioMsg = false;
			}
		} else {
			isNextAudioMsg = false;
		}
		return isNextAudioMsg;
	}

	public ArrayList<String> getDeleteMsgids() {
		return mDeleteMsgids;
	}

	/**
	 * Writes a downloaded stream to the file path given when the callback was created.
	 */
	private class MyUrlDownloaderCallback implements UrlDownloader.UrlDownloaderCallback {
		private String mFilePath;

		public MyUrlDownloaderCallback(String path) {
			mFilePath = path;
		}

		@Override
		public void onDownloadComplete(UrlDownloader downloader, InputStream in, String filename) {
			ListBitmapUtils.saveGifFile(mFilePath, in);
		}
	}

	public void removeAllGifView() {
	}

	/**
	 * Sorts by time, then by mid. Exceptions from the comparator, such as one from a null
	 * datetime, are caught and ignored.
	 */
	public void sort() {
		if (mItems.size() > 1) {
			try {
				Collections.sort(mItems, mMyComparator);
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	private MyComparator mMyComparator = new MyComparator();

	/**
	 * Orders by datetime using String.compareTo, which follows time order only when all datetime
	 * strings share one fixed-width layout. Equal times fall back to the difference of mid, cast
	 * to int.
	 */
	public class MyComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {

			TbChatMessages o1 = (TbChatMessages) object1;
			TbChatMessages o2 = (TbChatMessages) object2;
			if (o1.datetime.equals(o2.datetime)) {
				return (int) (o1.mid - o2.mid);
			}
			return o1.datetime.compareTo(o2.datetime);
		}
	}

	/**
	 * Both methods store the pause flag; this one also refreshes the list, while setGifPicPause
	 * does not.
	 */
	public void setGifPlayState(boolean bPause) {
		mPauseGif = bPause;
		notifyDataSetChanged();
	}

	public void setGifPicPause(boolean bPause) {
		mPauseGif = bPause;
	}

	public boolean getGifPlayState() {
		return mPauseGif;
	}

	public void setUpdateUpDownPB(boolean bUpdate) {
		mUpdateUpDownPB = bUpdate;
	}

	public boolean getUpdateUpDownPB() {
		return mUpdateUpDownPB;
	}

	/**
	 * Loads an image from a local path, with a placeholder and an error image.
	 */
	private void ShowUpLoadImage(ImageView view, String LocalPath,int defaultImgid, int errorResource) {
		ImageLoader.getInstance().displayImage(view, LocalPath,defaultImgid, errorResource, null);
	}

	/**
	 * Handler message codes. Progress messages carry the TbChatMessages in obj and the progress
	 * value in arg1.
	 */
	public static final int MSG_UPDATE_UI_FILE_TRANSFERED_PROGRESS_MSG = 6;

	public static final int MSG_UPDATE_UI_MSG = 7;
	
	/**
	 * Bound to the Looper of the thread that builds the adapter. For progress, pending progress
	 * messages are dropped so only the newest value is applied. The bar changes only for a
	 * matching row that has a progress bar, has isOutListView false, and only while
	 * mUpdateUpDownPB is true.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_UPDATE_UI_FILE_TRANSFERED_PROGRESS_MSG:
				removeMessages(MSG_UPDATE_UI_FILE_TRANSFERED_PROGRESS_MSG);
				
				if (msg.obj != null) {
					if (msg.obj instanceof TbChatMessages) {
						TbChatMessages item = (TbChatMessages) msg.obj;
						for (Object tmp : mItems) {
							TbChatMessages itemMsg = (TbChatMessages) tmp;
							if (itemMsg.msgid.equals(item.msgid)
									&& itemMsg.progressBar != null && !itemMsg.isOutListView
									&& mUpdateUpDownPB) {
								itemMsg.progressBar.setProgress(msg.arg1);
							}
						}
					}
				}
				break;
			case MSG_UPDATE_UI_MSG:
				removeMessages(MSG_UPDATE_UI_MSG);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 图片消息上传结果回调
	 */
	private TBitmapUploader.TBitMapUploaderListener mBitMapUploaderListener = new TBitmapUploader.TBitMapUploaderListener() {

		@Override
		public void onError(String orgPath, String desc,String msgId) {
			// The database row is updated only if the message still exists. On
			// error the message is marked failed with state 4, which makes the resend icon appear.
			TbChatMessages messages = DbHelper.getChatMessageByMsgId(AppConfig.getInst().mMy.pin, msgId);
			if (messages != null) {
				// Only the database copy is changed here; the matching entry in mItems is not
				// touched.
				messages.state = 4;
				messages.fileStatus = "下载失败";
				DbHelper.updateChatMessage(AppConfig.getInst().mMy.pin,messages);
			}
		}

		@Override
		public void onCompleted(String orgPath, String urlTail,String msgId) {
			// The uploaded image URL is wrapped in an HTML anchor around an img tag, serving as
			// both href and src, and that HTML becomes the message text. fileStatus gets the
			// completion marker that reSentMessage checks, and the stored message is sent as a
			// colleague or chat packet. A message deleted meanwhile is neither updated nor sent.
			String imageUrl = TBitmapUploader.makeUrl(urlTail);
			String html = "<a rel=\"gallery\" title=\"\" href=\"%s\"><img class=\"message-img\" src=\"%s\"/></a>";
			String imgHtml = String.format(html, imageUrl, imageUrl);
			
			TbChatMessages messages = DbHelper.getChatMessageByMsgId(AppConfig.getInst().mMy.pin, msgId);
			if (messages == null) {
				return;
			}
			messages.msgtext = imgHtml;
			messages.fileStatus = "下载完成";
			DbHelper.updateChatMessage(AppConfig.getInst().mMy.pin,messages);

			BaseMessage baseMessage;
			if (mIsWorkMate) {
				baseMessage = messages.convertTbMSGToSendStsMsg();
			} else {
				baseMessage = messages.convertTbMSGToTcpUpChatMessage();
			}

			ChatMessageSendUtils.sendChatPacket(baseMessage);
		}
	};

	public void setShowName(boolean bShow) {
		mShowName = bShow;
	}

	/**
	 * 若消息文本包含商品链接，则生成并添加一条商品消息
	 * 
	 * @param msg
	 * @return 生成的商品消息，未生成则返回null
	 */
	public TbChatMessages AddShopItem(TbChatMessages msg) {
		// When the text carries a shop link, the product id parsed from the label must be
		// positive. A goods message is then created from the sender, recipient, label, group and
		// text, with 1002 passed to createGoodsMsg, and appended. Returns null when there is no
		// link or the id is 0 or less.
		TbChatMessages message = null;
		if (StringUtils.isIncludeShopLinkLable(msg.msgtext)) {
			String reserve = StringUtils.paresShopLable(msg.msgtext);
			long pid = StringUtils.parseShopId(reserve);
			if (pid > 0L) {
				TcpDownMessageChat.Chatinfo chatinfo = new TcpDownMessageChat.Chatinfo();
				chatinfo.pid = pid;
				message = ChatMessageSendUtils.createGoodsMsg(msg.from2, msg.to2, reserve, msg.gid, 1002, msg.msgtext,
						chatinfo, msg.datetime);
				addChatMsg(message);
			}
		}
		return message;
	}
	
	/**
	 * Reuses the view's tag when it already belongs to this message. When the view is rebound to
	 * another message, index and message are replaced and the callback and loader cleared. The
	 * view's plain tag must hold an ItemTag or be null.
	 */
	private void setGifTag(ImageView imageView, int position, TbChatMessages msg){
		ItemTag tag = (ItemTag) imageView.getTag();
		if(tag==null){
			tag = new ItemTag();
			tag.index = position;
			tag.msg = msg;
		}else if(!tag.msg.msgid.equals(msg.msgid)){
			tag.msg = msg;
			tag.index = position;
			tag.callback = null;
			tag.loader = null;
		}
		imageView.setTag(tag);
	}

	/**
	 * 根据索引删除某条消息
	 * 
	 * @param index
	 *            需要删除的消息的索引
	 */
	private void deleteMessage(int index) {
		// Deletes from the database first, then removes the row at index, which comes from the
		// long-pressed row's tag.
		TbChatMessages msg = (TbChatMessages) mItems.get(index);
		DbHelper.deleteChatMessages(AppConfig.getInst().mMy.pin, msg.msgid);
		remove(index);
	}
}
