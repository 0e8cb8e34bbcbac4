/*
 * Binds a conversation's list of TbChatMessages to list rows, choosing one of fifteen view types
 * from each message's msg_type and filling text, image, voice, goods/order/link, system-transfer,
 * shake and consultation rows. A VHMore holder looks up the widgets for its row type once in
 * setupViewItem; fillViewItem then fills them for the bound message and attaches click and
 * long-click handlers. These handlers open image previews, links and order details, show
 * copy/delete/resend menus, or resend messages. Voice playback goes through AudioMessagePlay,
 * which downloads a clip when there is no local file. The adapter keeps the animating view, its
 * msgid and its list index in fields, so a new play stops the old animation and a finished clip
 * can start the next received voice message. Public update* methods find a message by msgid,
 * change it and refresh the list, and the handler merges refresh and progress requests on the
 * thread that built the adapter.
 */
package jd.dd.waiter.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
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

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbProduct;
import jd.cdyjy.jimcore.db.dbtable.TbUrlInfo;
import jd.cdyjy.jimcore.http.entities.IepOrder;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_message;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tcp.protocol.up.staff_message;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.HttpManager;
import jd.dd.waiter.http.uploadbitmap.TBitmapUploader;
import jd.dd.waiter.ui.ActivityImagePreview.ImageInfo;
import jd.dd.waiter.ui.ActivityOrderDetail;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.audio.AudioTrackController;
import jd.dd.waiter.ui.audio.AudioTrackPlay;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import jd.dd.waiter.ui.temp.ListDialog;
import jd.dd.waiter.ui.util.APICompatUtil;
import jd.dd.waiter.ui.util.LinkMovementClickMethod;
import jd.dd.waiter.ui.util.SmilyParser;
import jd.dd.waiter.ui.web.WebUtils;
import jd.dd.waiter.util.ChatMessageSendUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.DensityUtil;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.MessageImageUtil;
import jd.dd.waiter.util.ViewUtils;
import jd.dd.waiter.util.cache.ListBitmapUtils;
import jd.dd.waiter.util.imageloader.HttpUrlDownloader;
import jd.dd.waiter.util.imageloader.UrlDownloader;
import jd.dd.waiter.util.jss.JSSDownloadAudioFileUtils;
import jd.dd.waiter.util.jss.JSSDownloadFileUtils;
import jd.dd.waiter.util.jss.JSSObjectEntity;
import jd.dd.waiter.util.jss.StringUtils;

/**
 * Relies on VHAdapter for mItems, mContext and the add/remove/notify helpers used below. It
 * supplies createItemView to inflate one layout per view type and createViewHolder to return the
 * single holder class that binds all of them.
 */
public class ChattingMessageAdapter2 extends VHAdapter
{
	/**
	 * Host fragment that receives avatar taps, low-volume warnings and send requests; several
	 * paths check it for null, but the voice tap handler uses it without a check.
	 */
	private FragmentChatting mFragmentChatting;
	/**
	 * Chooses between the two packet conversions on resend and upload, and between the contact
	 * cache and the customer cache when naming the sender of a shake.
	 */
	private boolean mIsWorkMate;
	private String mApp;
	/**
	 * Peer id for single chats: it filters incoming messages in addChatMsgOnly, titles the
	 * long-press menu and is passed to the order detail screen.
	 */
	private String mUid;
	/**
	 * Group id; when non-null and names are enabled, left-side rows show the sender name, and
	 * addChatMsgOnly matches messages against it instead of mUid.
	 */
	private String mGid;
	/**
	 * Assigned only in SetAdapterID, so that method must have run before the list creates its
	 * first row.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Records which menu the last long press built (0 for the text menu, 1 for the voice menu) so
	 * the dialog's item handler can interpret the tapped position.
	 */
	private int mlongClickType = 0;

	/**
	 * Handler code for a progress update: msg.obj carries the TbChatMessages and arg1 the value
	 * written to its progressBar.
	 */
	public static final int MSG_UPDATE_UI_FILE_TRANSFERED_PROGRESS_MSG = 6;
	
	/**
	 * Handler code for a full list refresh; pending copies are removed when one is handled, so a
	 * burst of requests becomes one notifyDataSetChanged.
	 */
	public static final int MSG_UPDATE_UI_MSG = 7;

	/**
	 * Sets only the base fields; ids, audioManager and the inflater stay unset until SetAdapterID
	 * runs.
	 */
	public ChattingMessageAdapter2(Activity activity)
	{
		super(activity);
	}

	/**
	 * Stores the conversation ids and host fragment and fetches the AudioManager used for the
	 * volume check and for switching between speaker and earpiece; the inflater is still left to
	 * SetAdapterID.
	 */
	public ChattingMessageAdapter2(Activity activity, FragmentChatting fragmentChatting, String uid, String gid, String app, boolean isworkmate)
	{
		super(activity);

		mGid = gid;
		mUid = uid;
		mApp = app;
		mFragmentChatting = fragmentChatting;
		mIsWorkMate = isworkmate;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		if (uid != null)
		{
			leftOnClickListener = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				}
			};
		}

		mGid = gid;
		rightOnClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		};
	}

	/**
	 * Rebinds the adapter to another conversation, refreshes the AudioManager and creates the
	 * inflater on first use. Items already in mItems are left untouched.
	 */
	public void SetAdapterID(String uid, String gid, String app, boolean isworkmate)
	{
		mUid = uid;
		mGid = gid;
		mApp = app;
		mIsWorkMate = isworkmate;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (mLayoutInflater == null)
		{
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		rightOnClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		};

	}

	/**
	 * Shows the sender's circular avatar, using the default drawable when userInfo is null or its
	 * avatar URL is empty. Taps are forwarded to the fragment's onClick.
	 */
	private void refreshUserAvatar(final TbChatMessages msg, ImageView iv)
	{
		if (iv != null)
		{
			if (msg.userInfo == null)
			{
				ImageLoader.getInstance().displayCircleResource(iv, R.drawable.ic_default_avatar); // 显示默认图片

			}
			else
			{
				if (TextUtils.isEmpty(msg.userInfo.avatar))
				{
					ImageLoader.getInstance().displayCircleResource(iv, R.drawable.ic_default_avatar); // 显示默认图片

				}
				else
				{
					ImageLoader.getInstance().displayCircleImage(iv, msg.userInfo.avatar, R.drawable.ic_default_avatar);
				}

			}

			// A new listener is set on every bind because the same ImageView is reused for other
			// messages as the list scrolls.
			iv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mFragmentChatting != null)
					{
						mFragmentChatting.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * Maps msg_type to a layout. 0, 1 and 2 are right-side text, image and voice; 4 and 5
	 * right-side goods/link; 6, 7 and 8 left-side text, image and voice; 10 and 11 left-side
	 * goods/link; 12 system transfer; 13 shake; 14 customer consultation. Types 3 and 9 and any
	 * other value get the not-supported layout.
	 */
	@Override
	protected View createItemView(int position, ViewGroup viewGroup)
	{
		View view = null;

		int msg_type = getItemViewType(position);

		if (13 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_shake, null);
		}
		else if (12 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_system, null);
		}
		else if (10 == msg_type || 11 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_left_goods, null);
		}
		else if (14 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_customer_consultation, null);
		}
		else if (4 == msg_type || 5 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_right_goods, null);
		}
		else if (1 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_right_image_msg, null);
		}
		else if (msg_type == 0)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_right_text_msg, null);
		}
		else if (2 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_right_voice_msg, null);
		}
		else if (7 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_left_image_msg, null);
		}
		else if (6 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_left_text_msg, null);
		}
		else if (8 == msg_type)
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_left_voice_msg, null);
		}
		else
		{
			view = mLayoutInflater.inflate(R.layout.chatting_msg_item_not_support, null);
		}

		return view;
	}

	/**
	 * One holder class serves every view type; it decides which widgets to look up from the
	 * message's msg_type.
	 */
	@Override
	protected VH createViewHolder(int position)
	{
		return new VHMore();
	}

	/**
	 * View whose AnimationDrawable belongs to the clip now playing; every start, stop, download
	 * failure or cancel resets it first, so only one row animates at a time.
	 */
	View currentAnimationAudioPlayingView = null;
	/**
	 * msgid paired with the animating view; the voice tap handler uses it to work out that view's
	 * side and to clear that message's playing flag.
	 */
	String currentAnimationAudioPlayingMsgId = null;

	/**
	 * Item index of the voice row last tapped or auto-advanced to, -1 before any tap; playAudio's
	 * onStop reads it to check the following item.
	 */
	int currentPlayAudioMsgPosition = -1;

	/**
	 * Side comes from the message: a non-right message is treated as received and uses the
	 * left-hand drawables. An empty localFilePath, or one whose file no longer exists, downloads
	 * the clip before playing; otherwise the local file plays at once. replay is passed on so
	 * playAudio releases the shared controller first.
	 */
	public void AudioMessagePlay(View view, TbChatMessages itemObject, boolean isNextAudioMsg, boolean replay)
	{
		boolean isReceiveMsg = false;
		if (!CommonUtil.isRightMsgAtMsgType(itemObject))
		{
			isReceiveMsg = true;
		}

		if (TextUtils.isEmpty(itemObject.localFilePath))
		{
			downloadAudioAndPlay(itemObject, isReceiveMsg, view);
		}
		else
		{
			File audioFile = new File(itemObject.localFilePath);
			if (audioFile.exists())
			{ // 本地文件存在则直接播放
				playAudio(itemObject, isReceiveMsg, view, itemObject.localFilePath, replay);
			}
			else
			{
				downloadAudioAndPlay(itemObject, isReceiveMsg, view);
			}
		}
	}

	public int getCurrentVoicePlayIndex()
	{
		return currentPlayAudioMsgPosition;
	}

	public View getCurrentVoicePlayView()
	{
		return currentAnimationAudioPlayingView;
	}

	/**
	 * Cancels a still-running download already attached to the message, installs a new
	 * JSSDownloadFileUtils and starts it on msgObject.url. An empty url resets state to 0 and
	 * posts a refresh. Otherwise the progress bar's parent is shown, the bar is zeroed and the
	 * download starts, so msgObject.progressBar must already be bound. A missing type only shows a
	 * toast; the url is still used.
	 */
	protected void ChatFileDownload(View fileIcon, final TbChatMessages msgObject, int position, JSSDownloadFileUtils.OnDownloadFileListener downloadListener)
	{

		if (msgObject != null)
		{
			// Only a task in RUNNING status is cancelled; a pending or finished task is simply
			// replaced by the new one.
			if ((msgObject.jssDownloadFileTask != null) && (msgObject.jssDownloadFileTask instanceof JSSDownloadFileUtils))
			{
				JSSDownloadFileUtils downloadFileUtils = (JSSDownloadFileUtils) msgObject.jssDownloadFileTask;
				if (downloadFileUtils.downloadTask != null)
				{
					if (downloadFileUtils.downloadTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						downloadFileUtils.downloadTask.cancel(true);
					}
				}
			}
			msgObject.jssDownloadFileTask = new JSSDownloadFileUtils();
			JSSObjectEntity jssObjectEntity = new JSSObjectEntity("", -1);
			if (!TextUtils.isEmpty(msgObject.type))
			{
				jssObjectEntity.fileType = 2;
				jssObjectEntity.filePath = msgObject.url;
			}
			else
			{
				Toast.makeText(fileIcon.getContext().getApplicationContext(), "未知文件类型", Toast.LENGTH_SHORT).show();
				jssObjectEntity.filePath = msgObject.url;
			}

			if (TextUtils.isEmpty(jssObjectEntity.filePath))
			{
				msgObject.state = 0;
				updateListViewByItem();
			}
			else
			{
				if (jssObjectEntity.fileType != 3)
				{
					((View) msgObject.progressBar.getParent()).setVisibility(View.VISIBLE);
					msgObject.progressBar.setProgress(0);
				}
				((JSSDownloadFileUtils) msgObject.jssDownloadFileTask).setDownloadListener(downloadListener);
				((JSSDownloadFileUtils) msgObject.jssDownloadFileTask).download(msgObject, jssObjectEntity.filePath);

			}

		}
	}

	/**
	 * True only for the exact lowercase string "picture"; null gives false.
	 */
	protected boolean isPictureChatMessage(String fileType)
	{
		return "picture".equals(fileType);
	}

	/**
	 * Replaces the ImageView's image with the left or right animation-list drawable and starts it.
	 * It then records the view and msgid as the current pair, so the next start can stop this one.
	 * The resource must inflate to an AnimationDrawable or the cast fails.
	 */
	protected void startAudioPlayAnimation(View view, Boolean isReceiveMsg, String msgid)
	{
		if (view != null)
		{
			int resId = isReceiveMsg ? R.drawable.animation_audio_play_left : R.drawable.animation_audio_play_right;
			((ImageView) view).clearAnimation();
			((ImageView) view).setImageResource(resId);
			((AnimationDrawable) ((ImageView) view).getDrawable()).start();
			currentAnimationAudioPlayingView = view;
			currentAnimationAudioPlayingMsgId = msgid;
		}
	}

	/**
	 * Acts only while the drawable is still an AnimationDrawable, so a second call on the same
	 * view, or a call on an idle row, has no effect. Otherwise it stops the animation and restores
	 * the static indicator drawable for that side.
	 */
	protected void stopAudioPlayAnimation(View view, Boolean isReceiveMsg)
	{

		ImageView audioPlayAnimation = (ImageView) view;

		if (audioPlayAnimation.getDrawable() instanceof AnimationDrawable)
		{
			int resId = isReceiveMsg ? R.drawable.chat_message_audio_play_indicator_left_3 : R.drawable.chat_message_audio_play_indicator_right_3;

			((AnimationDrawable) audioPlayAnimation.getDrawable()).stop();
			audioPlayAnimation.clearAnimation();
			((ImageView) view).setImageResource(resId);
		}

	}

	/**
	 * Extracts links from the text: one link opens directly, several open a ListDialog so the user
	 * picks one, and none does nothing.
	 */
	protected void openBrowser(final Context context, String content)
	{
		final ArrayList<String> urls = StringUtils.getLinkString(context, content);
		if (urls.size() == 1)
		{
			OpenBrowserByUrl(context, urls.get(0));
		}
		else if (urls.size() > 1)
		{

			// The dialog callback indexes the same urls list whose items are copied into tmpUrls
			// below, so list positions and URLs stay aligned.
			ListDialog dialog = new ListDialog(context, new ListDialog.ListItemClick()
			{
				@Override
				public void onItemClick(int poisition)
				{
					OpenBrowserByUrl(context, urls.get(poisition));
				}
			});
			ArrayList<Object> tmpUrls = new ArrayList<Object>();
			for (String tmpurl : urls)
			{
				tmpUrls.add(tmpurl);
			}
			dialog.setListData(tmpUrls);
			dialog.setTitleText("请选择您要打开的链接");
			dialog.show();
		}
	}

	private void OpenBrowserByUrl(Context context, String url)
	{
		String fullUrl = url;
		if (-1 == url.indexOf("://"))
		{
			fullUrl = "http://" + url;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(fullUrl);
		intent.setData(content_url);
		context.startActivity(Intent.createChooser(intent, null));
	}

	private CharSequence parseSmily(String content)
	{
		CharSequence span = null;
		if (content instanceof String)
		{
			SmilyParser sp = SmilyParser.getInstance();
			if (sp != null)
			{
				if (content.startsWith("http://"))
				{
					CharSequence cs = sp.addSmileySpansByUrl(content);
					if (cs != null)
					{
						span = cs;
					}
					else
					{
						span = sp.addSmileySpans(content);
					}
				}
				else
				{
					span = sp.addSmileySpans(content);
				}
			}
		}
		return span;
	}

	/**
	 * Holds every widget any row type may use. setupViewItem fills only the subset for its row's
	 * msg_type, so fields that belong to other types stay null in this holder. It also acts as the
	 * long-click listener on text bubbles and as a click listener that opens a message's local
	 * file.
	 */
	private class VHMore extends VH implements View.OnClickListener, View.OnLongClickListener
	{
		TextView mShakeText;
		View sysMsgLeftView;
		View sysMsgRightView;
		View sysMsgMiddleBegin;
		View sysMsgMiddleEnd;
		TextView sysMsgNameLeft;
		TextView sysMsgNameRight;
		TextView sysMsgTextLeft;
		TextView sysMsgTextRight;
		ImageView sysMsgImageRight;
		ImageView sysMsgImageLeft;
		/**头像*/
		ImageView contact_avatar;
		TextView message_user_nameR;

		/**消息时间*/
		TextView message_time;

		/**内容区域*/
		View goods_bg;
		View goodsOrder_line;
		ImageView goodsImage;
		TextView orderId;
		TextView orderTime;
		TextView orderPrice;
		View goods_info_line;
		TextView goodsName;
		TextView goodsLabel;
		TextView goodsPrice;
		Button goodsSend;

		/**进度条*/
		ProgressBar msgSendStatePb;
		ImageView msgSendFailStatus;

		ImageView chat_message_picture;
		View chat_message_picture_rl;

		ProgressBar chat_message_image_send_pb;

		TextView chat_message;
		TextView chat_message_prompt;
		View chat_message_prompt_line;
		View chat_message_content_text_ll;

		View audio_massage_bg;
		ImageView audio_massage_unread_tip;
		ImageView audio_massage;
		TextView audioPlayTime;

		private final int LONG_CLICK_TXT = 0;
		private final int LONG_CLICK_VOICE = 1;
		private final int LONG_CLICK_FILE = 2;
		private final int LONG_CLICK_ERR_FILE = 3;

		/**
		 * Runs once per inflated row to look up widgets. Its cases must stay in step with
		 * createItemView, because binding ids from a different layout would leave the fields null.
		 * Types 3 and 9 reach initNotSupportMsg through default, matching their not-supported
		 * layout.
		 */
		@Override
		public void setupViewItem(View v, int position)
		{
			TbChatMessages msg = (TbChatMessages) mItems.get(position);

			switch (msg.msg_type)
			{
				case 0:
					initRightText(v);
					break;
				case 1:
					initRightImg(v);
					break;
				case 2:
					initRightVoice(v);
					break;
				case 6:
					initLeftText(v);
					break;
				case 7:
					initLeftImg(v);
					break;
				case 8:
					initLeftVoice(v);
					break;
				case 4:
				case 5:
					initRightGoodOrLink(v);
					break;
				case 10:
				case 11:
					initLeftGoodsOrLink(v);
					break;
				case 12:
					initTipView(v);
					break;
				case 13:
					mShakeText = (TextView) v.findViewById(R.id.chatting_msg_item_shake);
					break;
				case 14:
					initCustomerConsulation(v);
					break;
				default:
					initNotSupportMsg(v);
					break;
			}
		}

		/**
		 * Looks up the transfer row's begin and end markers and the left and right name, text and
		 * image slots that fillSysMsg switches between.
		 */
		private void initTipView(View v)
		{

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
		}

		/**
		 * The right-side goods/link row also binds the send-fail icon, which setItemPbStatus
		 * toggles for types 4 and 5.
		 */
		private void initRightGoodOrLink(View v)
		{
			goodsImage = (ImageView) v.findViewById(R.id.chatting_item_goods_img);
			goodsOrder_line = v.findViewById(R.id.chatting_item_goods_orderline);
			goods_info_line = v.findViewById(R.id.chatting_item_goods_goodsline);
			orderId = (TextView) v.findViewById(R.id.chatting_item_goods_orderid);
			orderTime = (TextView) v.findViewById(R.id.chatting_item_goods_datetime);
			orderPrice = (TextView) v.findViewById(R.id.chatting_item_goods_price);
			goodsName = (TextView) v.findViewById(R.id.chatting_item_goods_name);
			goodsLabel = (TextView) v.findViewById(R.id.chatting_item_goods_goodslabel);
			goodsPrice = (TextView) v.findViewById(R.id.chatting_item_goods_goodsprice);
			goodsSend = (Button) v.findViewById(R.id.chatting_item_goods_send);
			msgSendStatePb = (ProgressBar) v.findViewById(R.id.chatting_item_goods_pb);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
			goods_bg = v.findViewById(R.id.div_right);
			msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
			message_time = (TextView) v.findViewById(R.id.chat_message_item_text_sendtime_right_tv);

			initLinkGoodsViewListenter(v);
		}

		/**
		 * Uses the same goods ids as the right-side variant but binds the left avatar and time; no
		 * send-fail icon is looked up for this row.
		 */
		private void initLeftGoodsOrLink(View v)
		{
			goodsImage = (ImageView) v.findViewById(R.id.chatting_item_goods_img);
			goodsOrder_line = v.findViewById(R.id.chatting_item_goods_orderline);
			goods_info_line = v.findViewById(R.id.chatting_item_goods_goodsline);
			orderId = (TextView) v.findViewById(R.id.chatting_item_goods_orderid);
			orderTime = (TextView) v.findViewById(R.id.chatting_item_goods_datetime);
			orderPrice = (TextView) v.findViewById(R.id.chatting_item_goods_price);
			goodsName = (TextView) v.findViewById(R.id.chatting_item_goods_name);
			goodsLabel = (TextView) v.findViewById(R.id.chatting_item_goods_goodslabel);
			goodsPrice = (TextView) v.findViewById(R.id.chatting_item_goods_goodsprice);
			goodsSend = (Button) v.findViewById(R.id.chatting_item_goods_send);
			msgSendStatePb = (ProgressBar) v.findViewById(R.id.chatting_item_goods_pb);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
			goods_bg = v.findViewById(R.id.div_right);
			message_time = (TextView) v.findViewById(R.id.chat_message_item_text_sendtime_left_tv);

			initLinkGoodsViewListenter(v);
		}

		/**
		 * Binds no time view, so timeFill returns immediately for consultation rows.
		 */
		private void initCustomerConsulation(View v)
		{

			goodsImage = (ImageView) v.findViewById(R.id.chatting_item_goods_img);
			goodsOrder_line = v.findViewById(R.id.chatting_item_goods_orderline);
			goods_info_line = v.findViewById(R.id.chatting_item_goods_goodsline);
			orderId = (TextView) v.findViewById(R.id.chatting_item_goods_orderid);
			orderTime = (TextView) v.findViewById(R.id.chatting_item_goods_datetime);
			orderPrice = (TextView) v.findViewById(R.id.chatting_item_goods_price);
			goodsName = (TextView) v.findViewById(R.id.chatting_item_goods_name);
			goodsLabel = (TextView) v.findViewById(R.id.chatting_item_goods_goodslabel);
			goodsPrice = (TextView) v.findViewById(R.id.chatting_item_goods_goodsprice);
			goodsSend = (Button) v.findViewById(R.id.chatting_item_goods_send);
			msgSendStatePb = (ProgressBar) v.findViewById(R.id.chatting_item_goods_pb);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
			goods_bg = v.findViewById(R.id.div_right);

			initLinkGoodsViewListenter(v);
		}

		/**
		 * The listeners read the message and position from view tags written during fill, so they
		 * are attached once per row yet act on whatever message the reused row currently shows.
		 */
		private void initLinkGoodsViewListenter(View v)
		{
			if (goods_bg != null)
			{
				goods_bg.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						handleLinkOrGoodsLongClick(v);
						return true;
					}
				});
				goods_bg.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						handleLinkOrGoodsClicked(v);
					}
				});
			}
			if (goodsSend != null)
			{
				goodsSend.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						handleSendClicked(v);
					}
				});
			}

		}

		/**
		 * Right-side image rows bind the image's own spinner and the generic send spinner;
		 * setItemPbStatus picks one of them based on the message type.
		 */
		private void initRightImg(View v)
		{
			message_time = (TextView) v.findViewById(R.id.chat_message_item_image_sendtime_right_tv);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
			chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_content_right_image);
			chat_message_picture_rl = v.findViewById(R.id.chat_message_content_right_image_rl);
			chat_message_image_send_pb = (ProgressBar) v.findViewById(R.id.chat_message_right_image_send_pb);
			msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
			msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
		}

		/**
		 * Left-side image rows bind the sender name and a loading spinner but no send-state views.
		 */
		private void initLeftImg(View v)
		{
			message_time = (TextView) v.findViewById(R.id.chat_message_item_image_sendtime_left_tv);
			message_user_nameR = (TextView) v.findViewById(R.id.chat_message_user_name);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
			chat_message_picture_rl = v.findViewById(R.id.chat_message_content_left_picture_msg_rl);
			chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_content_left_picture_msg_iv);
			chat_message_image_send_pb = (ProgressBar) v.findViewById(R.id.chat_message_content_left_picture_msg_loading_pb);
		}

		/**
		 * Also binds the keyword prompt and its divider, which handleUrlPrompt shows or hides.
		 */
		private void initRightText(View v)
		{
			message_time = (TextView) v.findViewById(R.id.chat_message_item_text_sendtime_right_tv);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
			chat_message = (TextView) v.findViewById(R.id.chat_message_content_right_tv);
			msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
			msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
			chat_message_content_text_ll = v.findViewById(R.id.chat_message_content_text_right_ll);
			chat_message_prompt_line = v.findViewById(R.id.chat_message_item_text_prompt_line);
			chat_message_prompt = (TextView) v.findViewById(R.id.chat_message_content_left_prompt);

		}

		/**
		 * Left-side text rows add the sender name view, which fillViewItem shows only in groups.
		 */
		private void initLeftText(View v)
		{
			message_time = (TextView) v.findViewById(R.id.chat_message_item_text_sendtime_left_tv);
			message_user_nameR = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
			chat_message = (TextView) v.findViewById(R.id.chat_message_content_left_tv);
			chat_message_prompt_line = v.findViewById(R.id.chat_message_item_text_prompt_line);
			chat_message_prompt = (TextView) v.findViewById(R.id.chat_message_content_left_prompt);

			chat_message_content_text_ll = v.findViewById(R.id.chat_message_content_text_left_ll);
		}

		private void initRightVoice(View v)
		{
			message_time = (TextView) v.findViewById(R.id.chat_message_item_voice_sendtime_right_tv);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
			audio_massage_bg = v.findViewById(R.id.chat_message_audio_right_ll);
			audio_massage = (ImageView) v.findViewById(R.id.chat_message_audio_right_iv);
			audioPlayTime = (TextView) v.findViewById(R.id.chat_message_audio_playtime_right_tv);
			msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
			msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);

		}

		/**
		 * Left-side voice rows also bind the unread dot that setLeftVoiceLength toggles.
		 */
		private void initLeftVoice(View v)
		{
			message_time = (TextView) v.findViewById(R.id.chat_message_item_voice_sendtime_left_tv);
			message_user_nameR = (TextView) v.findViewById(R.id.chat_message_user_name);
			contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
			audio_massage_bg = v.findViewById(R.id.chat_message_audio_left_ll);
			audio_massage = (ImageView) v.findViewById(R.id.chat_message_audio_left_iv);
			audio_massage_unread_tip = (ImageView) v.findViewById(R.id.chat_message_audio_unread_tip_left_iv);
			audioPlayTime = (TextView) v.findViewById(R.id.chat_message_audio_playtime_left_tv);
		}

		/**
		 * Only the description text is bound, so the prompt fields stay null and handleUrlPrompt
		 * returns early for these rows.
		 */
		private void initNotSupportMsg(View v)
		{
			chat_message = (TextView) v.findViewById(R.id.txt_desc);
		}

		/**
		 * Shows the unread dot unless audioStatu is 1. It sizes the bubble from a base of 40% of
		 * the screen width plus a length from CommonUtil.getVoiceLayoutWith based on duration. It
		 * then stores this row's icon on the message so auto-play of the next clip can animate the
		 * right view.
		 */
		private void setLeftVoiceLength(TbChatMessages msg)
		{
			if (msg.audioStatu != 1)
			{
				audio_massage_unread_tip.setVisibility(View.VISIBLE);
			}
			else
			{
				audio_massage_unread_tip.setVisibility(View.GONE);
			}
			float length = 0;
			// A missing or non-numeric duration is caught here and leaves the extra length at 0,
			// so the bubble gets only its base width.
			try
			{
				length = CommonUtil.getVoiceLayoutWith(App.getScreenWidth(), Long.parseLong(msg.duration), 60);
			}
			catch (Exception ex)
			{
			}
			float miniWidth = DensityUtil.px2dip(mContext, App.getScreenWidth() * 0.4f);
			float currentWidth = miniWidth + (DensityUtil.px2dip(mContext, length));
			audio_massage_bg.setLayoutParams(new LinearLayout.LayoutParams( (int) (currentWidth), LinearLayout.LayoutParams.WRAP_CONTENT));

			msg.audioAnimation = audio_massage;
		}

		/**
		 * Uses the same width formula without the unread dot. Long.parseLong is not guarded here,
		 * so right-side voice messages must carry a numeric duration.
		 */
		private void setRightVoiceLength(TbChatMessages msg)
		{
			float length = CommonUtil.getVoiceLayoutWith(App.getScreenWidth(), Long.parseLong(msg.duration), 60);
			float miniWidth = DensityUtil.px2dip(mContext, App.getScreenWidth() * 0.4f);
			float currentWidth = miniWidth + (DensityUtil.px2dip(mContext, length));
			audio_massage_bg.setLayoutParams(new LinearLayout.LayoutParams( (int) (currentWidth), LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		private void setVoiceLength(boolean left, TbChatMessages msg)
		{
			if (left)
			{
				setLeftVoiceLength(msg);
			}
			else
			{
				setRightVoiceLength(msg);
			}
		}

		/**
		 * Only types 0, 1, 2, 4 and 5 show send state. State 2 shows a spinner: the image overlay
		 * spinner when type is "image", the generic one otherwise. State 4 shows the fail icon.
		 * States 3 and 5, and any other value, hide both.
		 */
		private void setItemPbStatus(TbChatMessages msg)
		{
			if ((1 == msg.msg_type) || (msg.msg_type == 0)
				|| (2 == msg.msg_type) || (4 == msg.msg_type)
				|| (5 == msg.msg_type))
			{
				switch (msg.state)
				{
					case 2: // "正在发送";
					{
						if ("image".equals(msg.type))
						{
							ViewUtils.setViewVisible(msgSendStatePb, false);
							ViewUtils.setViewVisible(chat_message_image_send_pb, true);
						}
						else
						{
							ViewUtils.setViewVisible(msgSendStatePb, true);
							ViewUtils.setViewVisible(chat_message_image_send_pb, false);
						}

						ViewUtils.setViewVisible(msgSendFailStatus, false);
						break;
					}
					case 3:
					case 5:
					{
						ViewUtils.setViewVisible(msgSendStatePb, false);
						ViewUtils.setViewVisible(msgSendFailStatus, false);
						break;
					}
					case 4: // "发送失败";
					{
						ViewUtils.setViewVisible(msgSendStatePb, false);
						ViewUtils.setViewVisible(msgSendFailStatus, true);
						break;
					}
					default:
					{
						ViewUtils.setViewVisible(msgSendStatePb, false);
						ViewUtils.setViewVisible(msgSendFailStatus, false);
						break;
					}
				}
			}

		}

		/**
		 * Types 13 and 12 are filled and return without avatar or time. Types 3 and 9 get the
		 * not-supported text plus time. Other types from 0 to 14 get the avatar, send state, a
		 * type-specific fill, a resend handler on the fail icon for 0 to 2, and the sender name
		 * for 6 to 8; time is filled last. Values outside 0 to 14 fall back to the not-supported
		 * text.
		 */
		@SuppressLint("NewApi")
		@Override
		public void fillViewItem(Object obj, int position)
		{
			TbChatMessages msg = (TbChatMessages) mItems.get(position);
			if (13 == msg.msg_type)
			{
				fillShake(msg);
				return;
			}
			else if (12 == msg.msg_type)
			{
				fillSysMsg(msg, position);
				return;
			}
			else if (9 == msg.msg_type || 3 == msg.msg_type)
			{
				fillNotSupportMsg(msg, position);
				timeFill(msg, position);
				return;
			}
			else if (msg.msg_type >= 0 && msg.msg_type <= 14)
			{
				refreshUserAvatar(msg, contact_avatar);
				setItemPbStatus(msg);
				switch (msg.msg_type)
				{
					case 0:
						fillTextMsg(msg, position);
						break;
					case 1:
						fillImageMsg(false, msg, position);
						break;
					case 2:
						fillVoiceMsg(false, msg, position);
						break;
					case 4:
					case 10:
						fillLinkMsg(msg, position);
						break;
					case 5:
					case 11:
						fillGoodsMsg(msg, position);
						break;
					case 6:
						fillTextMsg(msg, position);
						break;
					case 7:
						fillImageMsg(true, msg, position);
						break;
					case 8:
						fillVoiceMsg(true, msg, position);
						break;
					case 14:
						fillCustomerConsulation(msg, position);
						break;
					default:
						fillNotSupportMsg(msg, position);
						break;
				}

				// Only right-side text, image and voice rows wire the fail icon. The tap checks
				// connectivity before offering a resend, so offline taps only show a toast.
				if ((1 == msg.msg_type) || (msg.msg_type == 0)
					|| (2 == msg.msg_type))
				{
					msgSendFailStatus.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (!CommonUtil.isNetworkAvailable())
							{
								Toast.makeText(v.getContext(), "当前网络不可用,请检查网络!", Toast.LENGTH_SHORT).show();
								return;

							}
							reSentMessage(msg);
						}
					});
				}
				
				if ((7 == msg.msg_type) || (msg.msg_type == 6)
						|| (8 == msg.msg_type))
				{
					// Sender names appear only in group chats, where mGid is non-null, and only
					// after setShowName(true).
					if(mGid != null && mShowName)
					{
						message_user_nameR.setVisibility(View.VISIBLE);
						message_user_nameR.setText(msg.from2);
					}
					else
					{
						message_user_nameR.setVisibility(View.GONE);
					}
				}

				timeFill(msg, position);

			}
			else
			{
				fillNotSupportMsg(msg, position);
				timeFill(msg, position);
			}

		}

		/**
		 * Compares this message's datetime with the nearest earlier row that has one and shows the
		 * formatted time unless compareDatetimeBetween3Minutes reports them as close. The first
		 * row compares against an empty string. A message without datetime clears the text but
		 * keeps the previous visibility.
		 */
		private void timeFill(TbChatMessages msg, int position)
		{
			if (null == message_time)
			{
				return;
			}

			if (!TextUtils.isEmpty(msg.datetime))
			{
				String preDate = "";
				String nextDate = msg.datetime;

				if (position != 0)
				{
					preDate = getPrevMsgTime(position, msg);
				}
				if (!DateUtils.compareDatetimeBetween3Minutes(preDate, nextDate))
				{
					message_time.setText(DateUtils.formatRecentChatDateTime(msg.datetime));
					message_time.setVisibility(View.VISIBLE);
				}
				else
				{
					message_time.setVisibility(View.GONE);
				}

			}
			else
			{
				message_time.setText(null);
			}

		}

		/**
		 * Resolves a display name. Workmate chats look up the contact cache by the pin taken from
		 * app_pin; other chats look up the customer cache by app_pin. A missing entry or an empty
		 * nickname falls back to that pin.
		 */
		private void fillShake(TbChatMessages msg)
		{
			String name;
			String pin = CommonUtil.getPinFromAppPin(msg.app_pin, msg.app);
			if (mIsWorkMate)
			{
				TbContactUser user = AppConfig.getInst().getContactInfo(CoreCommonUtils.getPinFromAppPin(msg.app_pin, msg.app));
				if (user == null)
				{
					name = pin;
				}
				else
				{
					if (TextUtils.isEmpty(user.nickname))
					{
						name = pin;
					}
					else
					{
						name = user.nickname;
					}
				}
			}
			else
			{
				TbCustomer customer = AppConfig.getInst().getMyCustomer(msg.app_pin);
				if (customer == null)
				{
					name = pin;
				}
				else
				{
					if (TextUtils.isEmpty(customer.nickname))
					{
						name = pin;
					}
					else
					{
						name = customer.nickname;
					}
				}
			}

			mShakeText.setText(name + "发送了一个震屏");
		}

		/**
		 * For 'transfer_middle', content goes on the left when to2 equals mUid (ignoring case),
		 * named from the customer cache. Otherwise it goes on the right, named from the contact
		 * cache. 'transfer_begin' and 'transfer_end' show only their marker. Any other type leaves
		 * visibility as the reused row had it. to2 must be non-null.
		 */
		private void fillSysMsg(TbChatMessages msg, int position)
		{
			if ("transfer_middle".equals(msg.type))
			{
				sysMsgMiddleEnd.setVisibility(View.GONE);
				sysMsgMiddleBegin.setVisibility(View.GONE);
				if (msg.to2.equalsIgnoreCase(mUid))
				{
					sysMsgLeftView.setVisibility(View.VISIBLE);
					sysMsgRightView.setVisibility(View.GONE);
					TbCustomer customer = AppConfig.getInst().getMyCustomer(mUid);
					if ((customer != null) && (!TextUtils.isEmpty(customer.nickname)))
					{
						sysMsgNameLeft.setText(customer.nickname);
					}
					else
					{
						sysMsgNameLeft.setText(mUid);
					}
					if (CommonUtil.isImageMsg(msg))
					{
						sysMsgImageLeft.setVisibility(View.VISIBLE);
						sysMsgTextLeft.setVisibility(View.GONE);
						String url = msg.url;
						String thumbnailUrl = msg.thumbnail;
						// When no thumbnail URL is stored, one is derived from url at the
						// send-image size and saved on the message, so later binds skip the split.
						if (TextUtils.isEmpty(thumbnailUrl))
						{
							thumbnailUrl = TBitmapUploader.splitUrl(url, TBitmapUploader.SIZE_SEND_IMAGE, TBitmapUploader.SIZE_SEND_IMAGE);
							msg.thumbnail = thumbnailUrl;
						}

						MessageImageUtil.showMsgImage(mContext, ChattingMessageAdapter2.this, sysMsgImageLeft, null, msg.thumbnail, msg.localFilePath,
							msg.ThumbnailPath);
					}
					else
					{
						sysMsgImageLeft.setVisibility(View.GONE);
						sysMsgTextLeft.setVisibility(View.VISIBLE);
						sysMsgTextLeft.setText(StringUtils.parseSmily(msg.content));
					}
				}
				else
				{
					sysMsgLeftView.setVisibility(View.GONE);
					sysMsgRightView.setVisibility(View.VISIBLE);
					TbContactUser contact = AppConfig.getInst().getContactInfo(msg.to2);
					if ((contact != null) && (!TextUtils.isEmpty(contact.nickname)))
					{
						sysMsgNameRight.setText(contact.nickname);
					}
					else
					{
						sysMsgNameRight.setText(msg.to2);
					}
					if (CommonUtil.isImageMsg(msg))
					{
						sysMsgImageRight.setVisibility(View.VISIBLE);
						sysMsgTextRight.setVisibility(View.GONE);
						String url = msg.url;
						String thumbnailUrl = msg.thumbnail;
						if (TextUtils.isEmpty(thumbnailUrl))
						{
							thumbnailUrl = TBitmapUploader.splitUrl(url, TBitmapUploader.SIZE_SEND_IMAGE, TBitmapUploader.SIZE_SEND_IMAGE);
							msg.thumbnail = thumbnailUrl;
						}

						MessageImageUtil.showMsgImage(mContext, ChattingMessageAdapter2.this, sysMsgImageRight, null, msg.thumbnail, msg.localFilePath,
							msg.ThumbnailPath);
					}
					else
					{
						sysMsgImageRight.setVisibility(View.GONE);
						sysMsgTextRight.setVisibility(View.VISIBLE);
						sysMsgTextRight.setText(StringUtils.parseSmily(msg.content));
					}
				}
			}
			else if ("transfer_begin".equals(msg.type))
			{
				sysMsgMiddleBegin.setVisibility(View.VISIBLE);
				sysMsgMiddleEnd.setVisibility(View.GONE);
				sysMsgLeftView.setVisibility(View.GONE);
				sysMsgRightView.setVisibility(View.GONE);
			}
			else if ("transfer_end".equals(msg.type))
			{
				sysMsgMiddleEnd.setVisibility(View.VISIBLE);
				sysMsgMiddleBegin.setVisibility(View.GONE);
				sysMsgLeftView.setVisibility(View.GONE);
				sysMsgRightView.setVisibility(View.GONE);
			}
		}

		/**
		 * Until mUrlInfo is filled in by updateUrlInfo, the row shows the raw url beside a
		 * spinner. Once set, it shows image, title and description. Price items show desc as a
		 * price plus a fixed label; other links show desc, if any, in the label slot. The label is
		 * white on right-side bubbles.
		 */
		private void fillLinkMsg(TbChatMessages msg, int position)
		{
			goodsOrder_line.setVisibility(View.GONE);
			goods_info_line.setVisibility(View.VISIBLE);
			if (goods_bg != null)
			{
				// Message and position go into tags so the click and long-click handlers attached
				// in initLinkGoodsViewListenter can act on the current message.
				goods_bg.setTag(msg);
				goods_bg.setTag(R.id.item, position);
			}
			
			boolean isRight = CommonUtil.isRightMsg(msg);
			ViewUtils.setViewVisible(goodsSend, false);
			if (msg.mUrlInfo == null)
			{
				msgSendStatePb.setVisibility(View.VISIBLE);
				goodsName.setVisibility(View.VISIBLE);
				goodsName.setText(msg.url);
			}
			else
			{
				goodsName.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(goodsImage, msg.mUrlInfo.image, true);
				msgSendStatePb.setVisibility(View.GONE);
				String title = msg.mUrlInfo.getTitle();
				goodsName.setText(title);
				boolean isPriceItem = msg.mUrlInfo.isPriceItem();
				String desc = msg.mUrlInfo.getDesc();
				if (isPriceItem)
				{
					goodsPrice.setTextColor(App.color(R.color.pattern_wrong));
					goodsPrice.setText(desc);
					goodsPrice.setVisibility(View.VISIBLE);
					goodsLabel.setVisibility(View.VISIBLE);

					if (isRight)
					{
						goodsLabel.setTextColor(App.color(R.color.white));
					}
					else
					{
						goodsLabel.setTextColor(App.color(R.color.pattern_wrong));
					}
					goodsLabel.setText(R.string.link_content_label);
				}
				else
				{
					goodsPrice.setVisibility(View.GONE);
					goodsLabel.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(desc))
					{
						goodsLabel.setText(desc);
						if (isRight)
						{
							goodsLabel.setTextColor(App.color(R.color.white));
						}
						else
						{
							goodsLabel.setTextColor(App.color(R.color.detail));
						}
						goodsLabel.setVisibility(View.VISIBLE);
					}
				}
				if (goodsSend != null)
				{
					goodsSend.setTag(msg);
				}

			}

		}

		/**
		 * orderId 0 shows a product card with a send button; any other value shows the order line
		 * and hides the button. Card fields are written only when product or order is non-null,
		 * which updateItemProduct and updateItemOrder provide.
		 */
		private void fillCustomerConsulation(TbChatMessages msg, int position)
		{
			if (goods_bg != null)
			{
				goods_bg.setTag(msg);
				goods_bg.setTag(R.id.item, position);
			}

			if (goodsSend != null)
			{
				goodsSend.setTag(msg);
			}
			if (0 == msg.orderId)
			{
				goodsOrder_line.setVisibility(View.GONE);
				goods_info_line.setVisibility(View.VISIBLE);
				if (msg.product != null)
				{
					msgSendStatePb.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(goodsImage, msg.product.imgurl, true);
					goodsName.setText(msg.product.name);
					goodsPrice.setText(StringUtils.replaceHtmlChars(msg.product.price));
				}
				ViewUtils.setViewVisible(goodsSend, true);
			}
			else
			{
				goodsOrder_line.setVisibility(View.VISIBLE);
				goods_info_line.setVisibility(View.GONE);
				if (msg.order != null)
				{
					msgSendStatePb.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(goodsImage, msg.order.img, true);
					orderId.setText(String.valueOf(msg.order.orderId));
					orderPrice.setText(StringUtils.replaceHtmlChars(msg.order.orderPrice));
					orderTime.setText(msg.order.time);
				}
				ViewUtils.setViewVisible(goodsSend, false);

			}

		}

		/**
		 * Same product/order split as the consultation card, but the send button is always hidden,
		 * and for orders its tag is cleared so a tap finds no message.
		 */
		private void fillGoodsMsg(TbChatMessages msg, int position)
		{
			boolean isRight = CommonUtil.isRightMsg(msg);

			ViewUtils.setViewVisible(goodsSend, false);
			if (goods_bg != null)
			{
				goods_bg.setTag(msg);
				goods_bg.setTag(R.id.item, position);
			}

			if (goodsSend != null)
			{
				goodsSend.setTag(msg);
			}
			if (0 == msg.orderId)
			{
				goodsOrder_line.setVisibility(View.GONE);
				goods_info_line.setVisibility(View.VISIBLE);
				if (msg.product != null)
				{
					msgSendStatePb.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(goodsImage, msg.product.imgurl, true);
					goodsName.setText(msg.product.name);
					goodsPrice.setText(StringUtils.replaceHtmlChars(msg.product.price));
				}

			}
			else
			{
				goodsOrder_line.setVisibility(View.VISIBLE);
				goods_info_line.setVisibility(View.GONE);
				if (msg.order != null)
				{
					msgSendStatePb.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(goodsImage, msg.order.img, true);
					orderId.setText(String.valueOf(msg.order.orderId));
					orderPrice.setText(StringUtils.replaceHtmlChars(msg.order.orderPrice));
					orderTime.setText(msg.order.time);
				}
				goodsSend.setTag(null);
			}
		}

		/**
		 * Takes one of three paths. Content that is only a big smiley code is drawn from a
		 * resource with no click. States other than 2 and 4 show the received or sent image.
		 * States 2 and 4 show the local thumbnail of a pending or failed upload. Gif URLs load
		 * through Glide with mImageLoadedCallback. Other images are sized to
		 * thumbnail_img_width/height and drawn as the background under a mask drawable, or fetched
		 * by MessageImageUtil when no local bitmap decodes.
		 */
		@SuppressLint({"NewApi", "DefaultLocale"})
		private void fillImageMsg(final boolean left, TbChatMessages msg, final int position)
		{
			// Size is reset to wrap_content first, so a reused row does not keep the previous
			// image's fixed size.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chat_message_picture.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			chat_message_picture.setLayoutParams(layoutParams);
			if (!TextUtils.isEmpty(msg.content) && (msg.content.contains("#E-j") || msg.content.contains("#E-b"))
				&& SmilyParser.getInstance().isOnlyBigSmily(msg.content))
			{
				APICompatUtil.setBackground(chat_message_picture, null);
				APICompatUtil.setBackground(chat_message_picture_rl, null);
				int ResId = SmilyParser.getInstance().getSmileyIdByContent(msg.content);
				ImageLoader.getInstance().displayImage(chat_message_picture, ResId, true, mSmilyLoadedCallback);
				chat_message_picture.setOnClickListener(null);
				chat_message_image_send_pb.setVisibility(View.GONE);
			}
			else if ( (msg.state != 2) && (msg.state != 4))
			{
				chat_message_image_send_pb.setVisibility(View.GONE);
				final String url = msg.url;

				if (!TextUtils.isEmpty(url))
				{

					// Lower-cased only for the extension test, so a URL ending in '.GIF' also
					// takes the gif path.
					String tmpUrl = url.toLowerCase();
					if (left)
					{
						if (tmpUrl.endsWith(".gif"))
						{
							chat_message_picture.setImageBitmap(null);
							APICompatUtil.setBackground(chat_message_picture, null);
							ImageLoader.getInstance().displayGifIamge(chat_message_picture, msg.url, true, mImageLoadedCallback);
						}
						else
						{
							layoutParams.width = msg.thumbnail_img_width;
							layoutParams.height = msg.thumbnail_img_height;
							chat_message_picture.setLayoutParams(layoutParams);
							
							// The left side tries the full local file first and then the thumbnail
							// path; the right side below reads only ThumbnailPath.
							Bitmap bit = AppConfig.getInst().mBitmapUtils.getRawBitmap(msg.localFilePath, msg.thumbnail_img_width, msg.thumbnail_img_height);
							if(bit == null)
							{
								bit = AppConfig.getInst().mBitmapUtils.getRawBitmap(msg.ThumbnailPath, msg.thumbnail_img_width, msg.thumbnail_img_height);
							}
							if (bit != null)
							{
								chat_message_picture.setImageResource(R.drawable.ddtl_chat_msg_left_img_mask_normal);
								Drawable drawable = new BitmapDrawable(bit);
								APICompatUtil.setBackground(chat_message_picture, drawable);
							}
							else
							{
								APICompatUtil.setBackground(chat_message_picture, App.drawable(R.drawable.chatting_file_msg_jpg_undownload));
								System.out.println("createNinePatchPathImage.loadUrlImage.left.msg.thumbnail_url=" + msg.thumbnail_url);
								
								MessageImageUtil.loadUrlImage(mContext, chat_message_image_send_pb, msg);
							}
						}
					}
					else
					{
						System.out.println("createNinePatchPathImage.make.fillImage.right.refresh.localFilePath=" + msg.localFilePath);
						System.out.println("createNinePatchPathImage.make.fillImage.right.refresh.ThumbnailPath=" + msg.ThumbnailPath);
						if (tmpUrl.endsWith(".gif"))
						{
							chat_message_picture.setImageBitmap(null);
							APICompatUtil.setBackground(chat_message_picture, null);
							ImageLoader.getInstance().displayGifIamge(chat_message_picture, msg.url, true, mImageLoadedCallback);
						}
						else
						{
							layoutParams.width = msg.thumbnail_img_width;
							layoutParams.height = msg.thumbnail_img_height;
							chat_message_picture.setLayoutParams(layoutParams);
							
							Bitmap bit = AppConfig.getInst().mBitmapUtils.getRawBitmap(msg.ThumbnailPath, msg.thumbnail_img_width, msg.thumbnail_img_height);
							if (bit != null)
							{
								chat_message_picture.setImageResource(R.drawable.ddtl_chat_msg_right_img_mask_normal);
								Drawable drawable = new BitmapDrawable(bit);
								APICompatUtil.setBackground(chat_message_picture, drawable);
							}
							else
							{
								System.out.println("createNinePatchPathImage.loadUrlImage.right.msg.thumbnail_url=" + msg.thumbnail_url);
								
								MessageImageUtil.loadUrlImage(mContext, chat_message_image_send_pb, msg);
							}
						}
					}

					// The click reads the ItemTag set just below for the ids, while the branch
					// tests the captured msg.gid. Java evaluates arguments left to right, so
					// getImagesByUid/Gid has already updated mCurrentShowPicIndex when it is read
					// as the third argument.
					chat_message_picture.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							ItemTag tag = (ItemTag) view.getTag(R.id.chat_message_content_left_picture_msg_iv);
							
							if (left)
							{
								if (TextUtils.isEmpty(msg.gid))
								{
									UIHelper.showActivityImagePreview(mContext, getImagesByUid(tag.msg.app_pin, tag.msg.msgid), mCurrentShowPicIndex);
								}
								else
								{
									UIHelper.showActivityImagePreview(mContext, getImagesByGid(tag.msg.gid, tag.msg.msgid), mCurrentShowPicIndex);
								}
							}
							else
							{
								if (TextUtils.isEmpty(msg.gid))
								{
									UIHelper.showActivityImagePreview(mContext, getImagesByUid(tag.msg.app_pin, tag.msg.msgid), mCurrentShowPicIndex);
								}
								else
								{
									UIHelper.showActivityImagePreview(mContext, getImagesByGid(tag.msg.gid, tag.msg.msgid), mCurrentShowPicIndex);
								}
							}
						}
					});

					// The tag is keyed by the picture view's id so it does not collide with other
					// tags on these views.
					ItemTag tag = new ItemTag();
					tag.index = position;
					tag.msg = msg;
					chat_message_picture.setTag(R.id.chat_message_content_left_picture_msg_iv, tag);
					chat_message_picture_rl.setTag(R.id.chat_message_content_left_picture_msg_iv, tag);
				}
				else
				{
					APICompatUtil.setBackground(chat_message_picture, null);
					chat_message_picture.setImageResource(R.drawable.chatting_file_msg_jpg_notfound);
				}
			}
			else
			{
				// For state 4 the upload spinner is hidden. For state 2 its visibility stays as
				// setItemPbStatus set it, which is visible for "image" messages.
				if (msg.state == 4)
				{
					chat_message_image_send_pb.setVisibility(View.GONE);
				}
				layoutParams.width = msg.thumbnail_img_width;
				layoutParams.height = msg.thumbnail_img_height;
				chat_message_picture.setLayoutParams(layoutParams);
				
				Bitmap bit = AppConfig.getInst().mBitmapUtils.getRawBitmap(msg.ThumbnailPath, msg.thumbnail_img_width, msg.thumbnail_img_height);
				if (bit != null)
				{
					chat_message_picture.setImageResource(R.drawable.ddtl_chat_msg_right_img_mask_normal);
					Drawable drawable = new BitmapDrawable(bit);
					APICompatUtil.setBackground(chat_message_picture, drawable);
				}
				else
				{
					APICompatUtil.setBackground(chat_message_picture, null);
					chat_message_picture.setImageResource(R.drawable.chatting_file_msg_jpg_undownload);
				}
			}

		}

		/**
		 * Pins the avatar to the top instead of centring it, shows the pre-parsed smileyMsg with
		 * clickable links and any keyword prompt, and tags both the text and its container with an
		 * ItemTag. onLongClick then opens the copy/delete menu for that position.
		 */
		private void fillTextMsg(TbChatMessages msg, int position)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contact_avatar.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			chat_message.setText(msg.smileyMsg);
			chat_message.setMovementMethod(LinkMovementClickMethod.getInstance());
			handleUrlPrompt(chat_message_prompt, chat_message_prompt_line, msg);
			contact_avatar.setLayoutParams(params);
			ItemTag tag = new ItemTag();
			tag.index = position;
			tag.msg = msg;
			chat_message.setTag(tag);
			chat_message.setOnLongClickListener(this);
			chat_message_content_text_ll.setTag(tag);
			chat_message_content_text_ll.setOnLongClickListener(this);
		}

		/**
		 * Picks the first non-empty of smileyMsg, content and name, and otherwise shows the
		 * not-supported string, keeping links clickable.
		 */
		private void fillNotSupportMsg(TbChatMessages msg, int position)
		{
			if (chat_message != null)
			{
				if (!TextUtils.isEmpty(msg.smileyMsg))
				{
					chat_message.setText(msg.smileyMsg);
				}
				else if (!TextUtils.isEmpty(msg.content))
				{
					chat_message.setText(msg.content);
				}
				else if (!TextUtils.isEmpty(msg.name))
				{
					chat_message.setText(msg.name);
				}
				else
				{
					chat_message.setText(App.string(R.string.msg_not_support));
				}
				chat_message.setMovementMethod(LinkMovementClickMethod.getInstance());
			}
			handleUrlPrompt(chat_message_prompt, chat_message_prompt_line, msg);
		}

		/**
		 * Sizes the bubble and shows the duration with a seconds mark; a duration of "7" renders
		 * as 7". A tap stops any animating clip and warns the fragment when music volume is 0, but
		 * playback continues. It then records the tapped index and plays this message. Left rows
		 * animate msg.audioAnimation, which setLeftVoiceLength pointed at this row's icon.
		 */
		private void fillVoiceMsg(final boolean left, final TbChatMessages msg, final int position)
		{
			setVoiceLength(left, msg);
			audioPlayTime.setText(msg.duration + "\"");
			audio_massage_bg.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (currentAnimationAudioPlayingView != null)
					{
						// The old view's side is looked up from its msgid and negated, because
						// stopAudioPlayAnimation expects "is received" while the lookup returns
						// "is right".
						stopAudioPlayAnimation(currentAnimationAudioPlayingView, !isCurrentAudioPlayDirection(currentAnimationAudioPlayingMsgId));
						updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
					}

					int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (current == 0)
					{
						mFragmentChatting.handler.sendEmptyMessage(FragmentChatting.MSG_UPDATE_UI_AUDIO_PALY_AUDIO_VALUE_TOO_DOWN);
					}

					ItemTag tag = (ItemTag) v.getTag();
					currentPlayAudioMsgPosition = tag.index;
					if (left)
					{

						AudioMessagePlay(msg.audioAnimation, msg, false, false);
					}
					else
					{
						if (!TextUtils.isEmpty(msg.localFilePath))
						{
							AudioMessagePlay(audio_massage, msg, false, false);
						}
						else
						{
							AudioMessagePlay(audio_massage, msg, false, false);
						}
					}
				}
			});
			ItemTag tag = new ItemTag();
			tag.index = position;
			tag.msg = msg;
			audio_massage_bg.setTag(tag);
		}

		/**
		 * Returns true when the message with msgId is a right-side message and false when it is
		 * not or when no message matches. A match also triggers a full refresh.
		 */
		protected boolean isCurrentAudioPlayDirection(String msgId)
		{
			for (Object object : mItems)
			{
				TbChatMessages item = (TbChatMessages) object;
				if (null != item.msgid)
				{
					if (item.msgid.equals(msgId))
					{
						notifyDataSetChanged();
						return CommonUtil.isRightMsgAtMsgType(item);
					}
				}

			}
			return false;
		}

		/**
		 * Walks back from position-1 to the first earlier row with a datetime, and returns the
		 * message's own datetime if none has one. Example: row 0 at 10:00, row 1 with no time; for
		 * position 2 it checks row 1, then returns row 0's 10:00.
		 */
		private String getPrevMsgTime(int position, TbChatMessages msg)
		{
			while (position-- > 0)
			{
				TbChatMessages preMsg = (TbChatMessages) mItems.get(position);
				if (!TextUtils.isEmpty(preMsg.datetime))
				{
					return preMsg.datetime;
				}
			}

			return msg.datetime;
		}

		/**
		 * Both views are hidden first so a reused row loses an old prompt; they reappear only when
		 * keyWordPrompt is non-empty.
		 */
		protected void handleUrlPrompt(TextView tv, View line, TbChatMessages msg)
		{
			if (null == tv || null == line)
			{
				return;
			}

			line.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(msg.keyWordPrompt))
			{
				tv.setText(msg.keyWordPrompt);
				line.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Picks the product URL when a product is attached, even if it is empty, and otherwise the
		 * message url. It sends that as a text message through the fragment; an empty result shows
		 * an error message instead.
		 */
		protected void handleSendClicked(View view)
		{
			Object target = view.getTag();
			if (target instanceof TbChatMessages)
			{
				String url = "";
				TbChatMessages msg = (TbChatMessages) target;
				if (msg.product != null)
				{
					if (!TextUtils.isEmpty(msg.product.url))
					{
						url = msg.product.url;
					}
				}
				else
				{
					url = msg.url;
				}
				if (TextUtils.isEmpty(url))
				{
					if (mFragmentChatting != null)
					{
						mFragmentChatting.showMsg("商品信息获取失败，无法发送链接");
					}

				}
				else
				{
					if (mFragmentChatting != null)
					{
						mFragmentChatting.sendTxtMessage(url);
					}
				}
			}
		}

		protected void handlLinkGoodsLongClick(View view)
		{
			Object target = view.getTag();
			if (target instanceof TbChatMessages)
			{
				TbChatMessages msg = (TbChatMessages) target;
				int msg_type = msg.msg_type;
			}
		}

		/**
		 * Takes the URL from mUrlInfo.url, then msg.url, then content; the title comes only from
		 * mUrlInfo. Only URLs accepted by WebUtils.isGeneralHttp open in the in-app web view;
		 * others show an error toast.
		 */
		private void handleLinkClicked(TbChatMessages msg)
		{
			if (msg != null)
			{
				String url = null;
				String title = "";
				TbUrlInfo info = msg.mUrlInfo;
				if (info != null)
				{
					url = info.url;
					title = info.title;
				}

				if (TextUtils.isEmpty(url))
				{
					url = msg.url;
				}
				if (TextUtils.isEmpty(url))
				{
					url = msg.content;
				}
				if (!WebUtils.isGeneralHttp(url))
				{
					Toast.makeText(mContext, R.string.http_error_03, Toast.LENGTH_SHORT).show();
				}
				else
				{
					UIHelper.openSafeWebViewActivity(mContext, title, url);
				}

			}

		}

		/**
		 * A positive orderId opens the order detail screen for the current peer and app. Otherwise
		 * it opens the product page with the product name as title, or the message content as the
		 * URL when no product is attached.
		 */
		private void handleGoodsClicked(TbChatMessages msg)
		{
			if (msg != null)
			{
				if (msg.orderId > 0)
				{
					mContext.startActivity(ActivityOrderDetail.getIntent(mContext, String.valueOf(msg.orderId), mUid, mApp));
				}
				else
				{
					String url;
					String tile = "";
					if (msg.product != null)
					{
						url = msg.product.url;
						tile = msg.product.name;
					}
					else
					{
						url = msg.content;
					}
					UIHelper.openSafeWebViewActivity(mContext, tile, url);
				}
			}

		}

		/**
		 * Types 5, 11 and 14 are treated as goods or orders, 4 and 10 as links; other types ignore
		 * the tap.
		 */
		protected void handleLinkOrGoodsClicked(View view)
		{
			Object target = view.getTag();
			if (target instanceof TbChatMessages)
			{
				TbChatMessages msg = (TbChatMessages) target;
				int msgType = msg.msg_type;
				switch (msgType)
				{
					case 5:
					case 11:
					case 14:
						handleGoodsClicked(msg);
						break;
					case 10:
					case 4:
						handleLinkClicked(msg);
						break;
					default:
						break;
				}
			}

		}

		/**
		 * Reads the position tag written during fill; a view without an Integer tag does nothing.
		 */
		private void handleLinkOrGoodsLongClick(View view)
		{
			Object indexObj = view.getTag(R.id.item);
			if (indexObj instanceof Integer)
			{
				int index = (Integer) indexObj;
				showListDialog(view, index);
			}
		}

		/**
		 * Always consumes the long press, even without a tag, so no further long-click handling
		 * runs.
		 */
		@Override
		public boolean onLongClick(View v)
		{
			ItemTag tag = (ItemTag) v.getTag();
			if (tag != null)
			{
				showListDialog(v, tag.index);
			}

			return true;
		}

		/**
		 * Builds the long-press menu. Messages of type "video" get the voice menu, whose first
		 * entry is relabelled for the current audio mode, and a shorter dialog; all others get the
		 * copy/delete menu. Right-side messages in state 4 get a resend entry first, and later
		 * positions are shifted down by one so the string-array cases still match. Example:
		 * tapping position 2 becomes case 1, delete. The index check skips positions beyond the
		 * current list.
		 */
		private void showListDialog(View v, final int index)
		{
			if (index < CollectionUtils.size(mItems))
			{
				final TbChatMessages message = (TbChatMessages) mItems.get(index);
				String[] strs;
				int hight;
				if ("video".equals(message.type))
				{
					mlongClickType = 1;
					strs = mContext.getResources().getStringArray(R.array.list_dialog_voice_message);
					if (AudioManager.MODE_IN_CALL == audioManager.getMode())
					{
						strs[0] = "扬声器模式";
					}
					else if (audioManager.getMode() == AudioManager.MODE_NORMAL)
					{
						strs[0] = "听筒模式";
					}
					// Dialog height is a fraction of screen height: 1920 / 3.5 gives 548 here and
					// 1920 / 2.9 gives 662 for the text menu.
					hight = (int) (App.getScreenHeight() / 3.5);
				}
				else
				{
					mlongClickType = 0;
					strs = mContext.getResources().getStringArray(R.array.list_dialog_message);
					hight = (int) (App.getScreenHeight() / 2.9);
				}

				ListDialog dialog = new ListDialog(mContext, -1, hight, new ListDialog.ListItemClick()
				{
					@Override
					public void onItemClick(int poisition)
					{
						if ( (CommonUtil.isRightMsgAtMsgType(message)) && (4 == message.state) && (poisition == 0))
						{
							reSentMessage(message);
						}
						else
						{
							if ( (CommonUtil.isRightMsgAtMsgType(message)) && (4 == message.state))
							{
								poisition--;
							}

							if (mlongClickType == 0)
							{
								switch (poisition)
								{
									case 0:
									{
										ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText("", message.content);
										clipboard.setPrimaryClip(clip);
										Toast.makeText(mContext, "消息已复制到剪切板", Toast.LENGTH_SHORT).show();
										break;
									}
									case 1:
									{
										deleteMessage(index);
										break;
									}
									default:
										break;
								}
							}
							else if (1 == mlongClickType)
							{
								switch (poisition)
								{
									case 0:
									{
										// Toggles between in-call and normal audio mode and
										// records earpiece or speaker in the shared config; any
										// other mode is left unchanged.
										if (AudioManager.MODE_IN_CALL == audioManager.getMode())
										{
											audioManager.setMode(AudioManager.MODE_NORMAL);
											setVoicePlayType(false);

										}
										else if (audioManager.getMode() == AudioManager.MODE_NORMAL)
										{
											audioManager.setMode(AudioManager.MODE_IN_CALL);
											setVoicePlayType(true);
										}
										break;
									}
									case 1:
									{
										deleteMessage(index);
										break;
									}
									default:
										break;
								}
							}
						}
					}
				});
				ArrayList<Object> items = new ArrayList<Object>();

				if (CommonUtil.isRightMsgAtMsgType(message) && 4 == message.state)
				{
					items.add("重发");
				}

				if (null != strs)
				{
					for (String str : strs)
					{
						items.add(str);
					}
					// The title prefers the peer id and falls back to the group id; with both
					// empty the dialog has no title.
					if (!TextUtils.isEmpty(mUid))
					{
						dialog.setTitleText(mUid);
					}
					else if (!TextUtils.isEmpty(mGid))
					{
						dialog.setTitleText(mGid);
					}

					dialog.setListDataCellLayout(R.layout.item_list_dialog_text_center);
					dialog.setListData(items);
					dialog.show();
				}
			}
		}

		/**
		 * Asks for confirmation, then resends. An image message whose fileStatus is empty or
		 * equals the value onCompleted stores after a successful upload already has a URL, so it
		 * goes through the text path. Other image messages are uploaded again. Messages of type
		 * "text" resend as text; other types do nothing.
		 */
		private void reSentMessage(final TbChatMessages msg)
		{
			DialogUtil.showDialogWithOkCancel(mContext, "是否重新发送？", new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					if (CommonUtil.isImageMsg(msg))
					{
						if (TextUtils.isEmpty(msg.fileStatus) || (msg.fileStatus.equals("下载完成")))
						{
							reSendTextMessage(msg);
						}
						else
						{
							reSendImageMessage(msg);
							notifyDataSetChanged();
						}

					}
					else if ("text".equals(msg.type))
					{
						reSendTextMessage(msg);
					}
				}

			});
		}

		/**
		 * Uses ThumbnailPath when set and otherwise localFilePath. If the chosen file is gone it
		 * shows a toast and stops without trying the other path. On success it marks state 2,
		 * saves it and starts an upload whose result reaches mBitMapUploaderListener.
		 */
		protected void reSendImageMessage(TbChatMessages msg)
		{
			if (!TextUtils.isEmpty(msg.ThumbnailPath))
			{
				if (FileUtils.isFileExist(msg.ThumbnailPath))
				{
					msg.state = 2;
					DbHelper.updateChatMessage(AppConfig.getInst().getUid(), msg);
					HttpManager.UploadBitmapMessage(mContext, msg.ThumbnailPath, msg.msgid, mBitMapUploaderListener);
				}
				else
				{
					Toast.makeText(mContext, "您要发送的图片已被删除，请重新选择", Toast.LENGTH_SHORT).show();
				}
			}
			else if (!TextUtils.isEmpty(msg.localFilePath))
			{
				if (FileUtils.isFileExist(msg.localFilePath))
				{
					msg.state = 2;
					DbHelper.updateChatMessage(AppConfig.getInst().getUid(), msg);
					HttpManager.UploadBitmapMessage(mContext, msg.localFilePath, msg.msgid, mBitMapUploaderListener);
				}
				else
				{
					Toast.makeText(mContext, "您要发送的图片已被删除，请重新选择", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(mContext, "您要发送的图片不存在，请重新选择", Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Removes the message, updates state 2 and the synchronized time, saves it and sends the
		 * packet built for mIsWorkMate's protocol. It then adds the message back through
		 * addChatMsg, which drops it if checkAndFormatMsg rejects it.
		 */
		protected void reSendTextMessage(TbChatMessages msg)
		{
			remove(msg);
			msg.state = 2;
			msg.datetime = AppConfig.getInst().getSynchronizedTime();
			DbHelper.updateChatMessage(AppConfig.getInst().getUid(), msg);
			BaseMessage baseMessage;
			if (mIsWorkMate)
			{
				baseMessage = msg.convertTbMSGToSendStsMsg();
			}
			else
			{
				baseMessage = msg.convertTbMSGToTcpUpChatMessage();
			}

			ChatMessageSendUtils.sendChatPacket(baseMessage);

			addChatMsg(msg);
		}

		/**
		 * Writes 1 for earpiece mode and 2 for speaker mode into the shared config.
		 */
		private void setVoicePlayType(boolean isEarplugMode)
		{
			if (isEarplugMode)
			{
				MyInfo.mConfig.listenMode = 1;
			}
			else
			{
				MyInfo.mConfig.listenMode = 2;
			}

		}

		/**
		 * Opens an existing local file: right-side messages through the system viewer, others
		 * through the in-app file preview. An empty or missing path does nothing. The view's tag
		 * must be an ItemTag.
		 */
		@Override
		public void onClick(View v)
		{

			ItemTag tag = (ItemTag) v.getTag();
			TbChatMessages message = (TbChatMessages) mItems.get(tag.index);
			if (TextUtils.isEmpty(message.localFilePath))
			{

			}
			else if (FileUtils.isFileExist(message.localFilePath))
			{
				if (CommonUtil.isRightMsgAtMsgType(message))
				{
					FileUtils.openFileViaAndroid(v.getContext(), message.localFilePath);
				}
				else
				{
					UIHelper.showActivityFilePreview(mContext);
				}
			}
		}
	}

	/**
	 * Per-view tag linking a view to its list position and message. loader and callback hold gif
	 * download state, which setGifTag clears when the view is reused for a different message.
	 */
	public static class ItemTag
	{
		HttpUrlDownloader loader;
		public MyUrlDownloaderCallback callback;
		int index;
		TbChatMessages msg;
	}

	/**
	 * Saves the downloaded gif stream to the file path given at construction.
	 */
	private class MyUrlDownloaderCallback implements UrlDownloader.UrlDownloaderCallback
	{
		private String mFilePath;

		public MyUrlDownloaderCallback(String path)
		{
			mFilePath = path;
		}

		@Override
		public void onDownloadComplete(UrlDownloader downloader, InputStream in, String filename)
		{

			ListBitmapUtils.saveGifFile(mFilePath, in);
		}
	}

	/**
	 * Position of the tapped image within the list last built by getImagesByUid/Gid; it changes
	 * only when the tapped msgid is found, so a miss keeps the previous value.
	 */
	private int mCurrentShowPicIndex = 0;

	/**
	 * Collects every "image" message stored for the peer, in database order, into preview entries;
	 * the last argument is 1 for original-size images and 0 otherwise. It also records the tapped
	 * message's position. Example: images A, B, C with B tapped sets the index to 1. msgId must be
	 * non-null.
	 */
	public ArrayList<ImageInfo> getImagesByUid(String app_pin, String msgId)
	{
		ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		List<TbChatMessages> messages = DbHelper.getChatMessages(AppConfig.getInst().getUid(), app_pin);
		for (int i = 0; i < messages.size(); i++)
		{
			TbChatMessages msg = messages.get(i);
			
			if ("image".equals(msg.type))
			{
				if (msgId.equals(msg.msgid))
				{
					mCurrentShowPicIndex = images.size();
				}
				ImageInfo info;
				if (msg.original)
				{
					info = new ImageInfo(msg.url, msg.localFilePath, msg.msgid, msg.datetime, msg.ThumbnailPath, 0, 1);
				}
				else
				{
					info = new ImageInfo(msg.url, msg.localFilePath, msg.msgid, msg.datetime, msg.ThumbnailPath, 0, 0);
				}
				images.add(info);
			}
		}
		return images;
	}

	/**
	 * Same as getImagesByUid, but reads the group's stored messages by gid.
	 */
	public ArrayList<ImageInfo> getImagesByGid(String gid, String msgId)
	{
		ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		List<TbChatMessages> messages = DbHelper.getChatMessages(AppConfig.getInst().getUid(), gid);
		for (int i = 0; i < messages.size(); i++)
		{
			TbChatMessages msg = messages.get(i);
			if ("image".equals(msg.type))
			{
				if (msgId.equals(msg.msgid))
				{
					mCurrentShowPicIndex = images.size();
				}
				
				ImageInfo info;
				if (msg.original)
				{
					info = new ImageInfo(msg.url, msg.localFilePath, msg.msgid, msg.datetime, msg.ThumbnailPath, 0, 1);
				}
				else
				{
					info = new ImageInfo(msg.url, msg.localFilePath, msg.msgid, msg.datetime, msg.ThumbnailPath, 0, 0);
				}
				images.add(info);
			}
		}
		return images;
	}

	/**
	 * Receives the result of uploads started by reSendImageMessage. Each callback reads the
	 * message row by msgId and saves it back; the in-memory list item is not touched here.
	 */
	private TBitmapUploader.TBitMapUploaderListener mBitMapUploaderListener = new TBitmapUploader.TBitMapUploaderListener()
	{
		@Override
		public void onError(String file, String desc, String msgId)
		{
			// A failed upload sets state 4, which shows the fail icon, and stores a failed
			// fileStatus.
			TbChatMessages messages = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(), msgId);
			if (messages != null)
			{
				messages.state = 4;
				messages.fileStatus = "下载失败";
				DbHelper.updateChatMessage(AppConfig.getInst().getUid(), messages);
			}
		}

		@Override
		public void onCompleted(String file, String urlTail, String msgId)
		{
			// Builds the full URL from the returned tail and records the uploaded file's decoded
			// width and height before saving. It then sends the chat packet for the current
			// protocol; an unknown msgId is ignored.
			String imageUrl = TBitmapUploader.makeUrl(urlTail);
			TbChatMessages messages = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(), msgId);
			if (messages == null)
			{
				return;
			}
			messages.url = imageUrl;
			messages.fileStatus = "下载完成";
			BitmapFactory.Options options = MessageImageUtil.getBitmapOption(file);
			if (options != null)
			{
				try
				{
					messages.width = String.valueOf(options.outWidth);
					messages.height = String.valueOf(options.outHeight);
				}
				catch (Exception e)
				{
				}
			}
			DbHelper.updateChatMessage(AppConfig.getInst().getUid(), messages);
			BaseMessage baseMessage;
			if (mIsWorkMate)
			{
				baseMessage = messages.convertTbMSGToSendStsMsg();
			}
			else
			{
				baseMessage = messages.convertTbMSGToTcpUpChatMessage();
			}
			ChatMessageSendUtils.sendChatPacket(baseMessage);
		}
	};

	/**
	 * Refreshes the list when a gif did not come from the memory cache. Returning false lets Glide
	 * put the image into its target as usual.
	 */
	private RequestListener<String, GlideDrawable> mImageLoadedCallback = new RequestListener<String, GlideDrawable>()
	{
		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
		{
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
			boolean isFirstResource)
		{
			if (!isFromMemoryCache)
			{
				notifyDataSetChanged();
			}
			return false;
		}
	};

	/**
	 * Same refresh rule for big-smiley resources loaded by id.
	 */
	private RequestListener<Integer, GlideDrawable> mSmilyLoadedCallback = new RequestListener<Integer, GlideDrawable>()
	{
		@Override
		public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource)
		{
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache,
			boolean isFirstResource)
		{
			if (!isFromMemoryCache)
			{
				notifyDataSetChanged();
			}
			return false;
		}
	};

	/**
	 * Sets the state of the first item with msgId and refreshes. An item already in state 3 is
	 * never changed; for example an incoming 4 leaves it at 3. That case and a missing msgId both
	 * return false.
	 */
	public boolean updateItemSendState(String msgId, int msgStatus)
	{
		for (Object object : mItems)
		{
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid != null)
			{
				if (item.msgid.equals(msgId))
				{
					if (item.state == 3)
					{
						break;
					}

					item.state = msgStatus;
					notifyDataSetChanged();
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Stores the uploaded URL as url, along with state and file status, on the first matching
	 * item.
	 */
	public void updateImageState(String msgId, String content, String fileStatus, int msgState)
	{
		for (Object object : mItems)
		{
			TbChatMessages item = (TbChatMessages) object;
			if (item.msgid != null)
			{
				if (item.msgid.equals(msgId))
				{
					item.url = content;
					item.state = msgState;
					item.fileStatus = fileStatus;
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public void updateItemSendFileStatus(String msgId, String fileStatus)
	{
		for (Object object : mItems)
		{
			TbChatMessages item = (TbChatMessages) object;
			if (null != item.msgid)
			{
				if (item.msgid.equals(msgId))
				{
					item.fileStatus = fileStatus;
					notifyDataSetChanged();
					break;
				}
			}

		}
	}

	/**
	 * Clears or sets the playing flag on one item; the animation views are handled by the callers.
	 */
	public void updateItemAudioPlayStatus(String msgId, boolean isAudioTrackPlaying)
	{
		for (Object object : mItems)
		{
			TbChatMessages item = (TbChatMessages) object;
			if (null != item.msgid)
			{
				if (item.msgid.equals(msgId))
				{
					item.isAudioTrackPlaying = isAudioTrackPlaying;
					notifyDataSetChanged();
					break;
				}
			}

		}
	}

	/**
	 * Attaching a product sets state 5, which setItemPbStatus treats like state 3: no spinner and
	 * no fail icon.
	 */
	public void updateItemProduct(String msgId, TbProduct product)
	{
		for (Object object : mItems)
		{
			TbChatMessages item = (TbChatMessages) object;
			if (null != item.msgid)
			{
				if (item.msgid.equals(msgId))
				{
					item.product = product;
					item.state = 5;
					notifyDataSetChanged();
					break;
				}
			}

		}
	}

	/**
	 * Attaching an order also sets state 5 and refreshes, so the card switches from spinner to
	 * order details.
	 */
	public void updateItemOrder(String msgId, IepOrder order)
	{
		for (Object object : mItems)
		{
			TbChatMessages item = (TbChatMessages) object;
			if (null != item.msgid)
			{
				if (item.msgid.equals(msgId))
				{
					item.order = order;
					item.state = 5;
					notifyDataSetChanged();
					break;
				}
			}

		}
	}

	/**
	 * msg_type is the view type directly, so it must lie in 0 to 14 to fit getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position)
	{
		TbChatMessages msg = (TbChatMessages) mItems.get(position);
		return msg.msg_type;
	}

	@Override
	public int getViewTypeCount()
	{
		return 15;
	}

	/**
	 * Unwraps staff_message and chat_message bodies; other packets are skipped. Each body gets
	 * mypin set and user info formatted when checkAndFormatMsg accepts it. Every body is then
	 * added without notifying, and one refresh follows if anything was added. Returns the added
	 * bodies in input order.
	 */
	public List<TbChatMessages> insertChatMsgBatch(List<BaseMessage> messageList)
	{
		List<TbChatMessages> ret = new ArrayList<TbChatMessages>();
		if (!CollectionUtils.isListEmpty(messageList))
		{
			int size = CollectionUtils.size(messageList);
			for (int i = 0; i < size; i++)
			{
				BaseMessage message = messageList.get(i);
				TbChatMessages entity = null;

				if (message instanceof staff_message)
				{
					entity = ((staff_message) message).body;
				}
				else if (message instanceof chat_message)
				{
					entity = ((chat_message) message).body;
				}

				if (entity != null)
				{
					entity.mypin = AppConfig.getInst().getUid();
					if (CommonUtil.checkAndFormatMsg(entity)) // 数据是否合法
					{
						CommonUtil.formatChatUserInfo(entity);
					}
				
					// Added even when checkAndFormatMsg rejects it; only the user-info formatting
					// is skipped.
					addNoNotifyUI(entity);
					ret.add(entity);
				}
			}

			if (CollectionUtils.isListNotEmpty(ret))
			{
				notifyDataSetChanged();
			}

		}

		return ret;
	}

	/**
	 * Unlike the batch path, only bodies that pass checkAndFormatMsg are added, each through add.
	 * The body is returned even when rejected. message must be a staff_message or chat_message so
	 * that entity is set before mypin is written.
	 */
	public TbChatMessages addChatMsg(BaseMessage message)
	{
		if (message == null)
		{
			return null;
		}

		TbChatMessages entity = null;
		if (message instanceof staff_message)
		{
			entity = ((staff_message) message).body;
		}
		else if (message instanceof chat_message)
		{
			entity = ((chat_message) message).body;
		}

		entity.mypin = AppConfig.getInst().getUid();
		if (CommonUtil.checkAndFormatMsg(entity)) // 数据是否合法
		{
			CommonUtil.formatChatUserInfo(entity);
			add(entity);
		}

		return entity;
	}

	public void addChatMsg(TbChatMessages message)
	{
		if (message != null)
		{
			if (CommonUtil.checkAndFormatMsg(message)) // 数据是否合法
			{
				CommonUtil.formatChatUserInfo(message);
				add(message);
			}
		}
	}

	/**
	 * Adds a message only when it belongs to this conversation, its msgid is not already listed
	 * and it passes checkAndFormatMsg; returns true only when added. Belonging means to2 equals
	 * mUid ignoring case in single chats, or exactly mGid in groups. mUid and message.msgid must
	 * be non-null.
	 */
	public boolean addChatMsgOnly(TbChatMessages message)
	
	{
		boolean result = false;
		if (message != null)
		{
			
			if(TextUtils.isEmpty(mGid))
			{
				if (!mUid.equalsIgnoreCase(message.to2))
				{
					return result;
				}
			}
			else
			{
				if (!mGid.equals(message.to2))
				{
					return result;
				}
			}
			
			boolean has = false;
			for (Object object : items())
			{
				TbChatMessages msg = (TbChatMessages) object;
				if (message.msgid.equals(msg.msgid))
				{
					has = true;
					break;
				}
			}
			if (!has)
			{
				if (CommonUtil.checkAndFormatMsg(message)) // 数据是否合法
				{
					CommonUtil.formatChatUserInfo(message);
					add(message);
					result = true;
				}
			}
		}
		return result;

	}

	/**
	 * True only for a left-side chat message of type "voice"; the auto-play chain in playAudio
	 * uses it.
	 */
	private boolean isNextAudioMsg(TbChatMessages nextMsg)
	{
		boolean isNextAudioMsg = false;
		if ((null != nextMsg) && (CommonUtil.isChatMsg(nextMsg))) // 获取下一个语音消息
		{
			isNextAudioMsg = !CommonUtil.isRightMsgAtMsgType(nextMsg) && ("voice".equals(nextMsg.type));
		}
		return isNextAudioMsg;
	}

	private boolean mShowName;
	
	public void setShowName(boolean isShow)
	{
		mShowName = isShow;
	}
	
	/**
	 * setGifPlayState stores the flag and refreshes; setGifPicPause only stores it.
	 */
	private boolean mPauseGif = false;

	public void setGifPlayState(boolean pause)
	{
		mPauseGif = pause;
		notifyDataSetChanged();
	}

	public void setGifPicPause(boolean play)
	{
		mPauseGif = play;
	}

	public boolean getGifPlayState()
	{
		return mPauseGif;
	}

	/**
	 * True between the AudioTrackPlay start and stop callbacks; stopAudioPlay also clears it.
	 */
	private boolean mVoicePlaying = false;
	
	public void removeAllGifView()
	{

	}

	/**
	 * When false, the handler skips progress bar updates.
	 */
	private boolean mUpdateUpDownPB = true;

	public void setUpdateUpDownPB(boolean pause)
	{
		mUpdateUpDownPB = pause;
	}

	public boolean getUpdateUpDownPB()
	{
		return mUpdateUpDownPB;
	}

	private void ShowUpLoadImage(ImageView view, String LocalPath, int defaultImgid, int errorResource)
	{

		ImageLoader.getInstance().displayImage(view, LocalPath, defaultImgid, errorResource, null);

	}

	/**
	 * Downloads the clip as spx and posts each callback to the UI thread. onStart starts this
	 * row's animation and marks the message played in memory and in the database, so the animation
	 * runs while downloading. onSuccess stores the path and plays it. onFail and onCancel stop
	 * both the current and this view's animation.
	 */
	private void downloadAudioAndPlay(final TbChatMessages itemObject, final boolean isReceiveMsg, final View view)
	{
		JSSDownloadAudioFileUtils downloadAudio = new JSSDownloadAudioFileUtils();
		downloadAudio.setDownloadListener(new JSSDownloadAudioFileUtils.OnDownloadAudioListener()
		{
			@Override
			public void onSuccess(final String filePath, final ImageView imageView)
			{
				mContext.runOnUiThread(new Runnable()
				{
					public void run()
					{
						itemObject.localFilePath = filePath;
						DbHelper.updateChatMessageLocalFilePathByMsdId(itemObject.msgid, filePath);
						playAudio(itemObject, isReceiveMsg, imageView, filePath, false);
					}
				});
			}

			@Override
			public void onStart(final ImageView imageView)
			{
				mContext.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (currentAnimationAudioPlayingView != null)
						{
							stopAudioPlayAnimation(currentAnimationAudioPlayingView, isReceiveMsg);
							updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
						}

						startAudioPlayAnimation(imageView, isReceiveMsg, itemObject.msgid);
						itemObject.isAudioTrackPlaying = true;
						itemObject.audioStatu = 1;
						DbHelper.updateChatMessageAudioState(itemObject.msgid, 1);
						updateListViewByItem();

					}
				});
			}

			@Override
			public void onFail(Exception e)
			{
				mContext.runOnUiThread(new Runnable()
				{
					public void run()
					{

						if (currentAnimationAudioPlayingView != null)
						{
							stopAudioPlayAnimation(currentAnimationAudioPlayingView, isReceiveMsg);
							updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
						}

						itemObject.isAudioTrackPlaying = false;
						stopAudioPlayAnimation(view, isReceiveMsg);
						updateListViewByItem();
					}
				});
			}

			@Override
			public void onCancel(final ImageView imageView)
			{
				mContext.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (currentAnimationAudioPlayingView != null)
						{
							stopAudioPlayAnimation(currentAnimationAudioPlayingView, isReceiveMsg);
							updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
						}

						itemObject.isAudioTrackPlaying = false;
						stopAudioPlayAnimation(imageView, isReceiveMsg);
						updateListViewByItem();
					}
				});
			}
		});
		downloadAudio.download(itemObject.url, (ImageView) view, "spx");

	}

	/**
	 * Plays the file in speaker mode through a new AudioTrackPlay; replay first releases the
	 * shared controller. onStart moves the animation to this view and marks the message played.
	 * onStop resets the animation, then tries to chain to the next item. onError only resets the
	 * animation.
	 */
	private void playAudio(final TbChatMessages itemObject, final boolean isReceiveMsg, View imageView, String filePath, boolean replay)
	{
		if (replay)
		{
			AudioTrackController.getInst().releaseAudioTrackController();
		}

		AudioTrackPlay audioTrackPlay = new AudioTrackPlay(imageView.getContext(), imageView, filePath, AudioTrackPlay.SPEAKER_MODE);
		audioTrackPlay.setOnAudioTrackPlayListener(new AudioTrackPlay.OnAudioTrackPlayListener()
		{

			@Override
			public void onStart(final View view)
			{
				mContext.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (currentAnimationAudioPlayingView != null)
						{
							stopAudioPlayAnimation(currentAnimationAudioPlayingView, isReceiveMsg);
							updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
						}

						startAudioPlayAnimation(view, isReceiveMsg, itemObject.msgid);
						itemObject.isAudioTrackPlaying = true;
						itemObject.audioStatu = 1;
						DbHelper.updateChatMessageAudioState(itemObject.msgid, 1);
						updateListViewByItem();
						mVoicePlaying = true;
					}
				});
			}

			@Override
			public void onStop(final View view)
			{
				mContext.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (currentAnimationAudioPlayingView != null)
						{
							stopAudioPlayAnimation(currentAnimationAudioPlayingView, isReceiveMsg);
							updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
						}

						stopAudioPlayAnimation(view, isReceiveMsg);
						itemObject.isAudioTrackPlaying = false;
						mVoicePlaying = false;
						updateListViewByItem();

						// Example with 5 items at index 2: item 3 is checked. If it is a received
						// voice with audioStatu 0 it plays. If it is a received voice already
						// played, the index stays at 3 with no playback. If it is anything else,
						// the index returns to 2.
						if (currentPlayAudioMsgPosition < mItems.size() - 1)
						{
							currentPlayAudioMsgPosition = currentPlayAudioMsgPosition + 1;
							TbChatMessages nextMsg = (TbChatMessages) mItems.get(currentPlayAudioMsgPosition);
							boolean isNextAudioMsg = isNextAudioMsg(nextMsg);
							if (isNextAudioMsg)
							{
								if (nextMsg.audioStatu == 0)
								{
									AudioMessagePlay(nextMsg.audioAnimation, nextMsg, isNextAudioMsg, false);
								}
							}
							else
							{
								currentPlayAudioMsgPosition = currentPlayAudioMsgPosition - 1;
							}
						}

					}
				});
			}

			@Override
			public void onError(final View view)
			{
				mContext.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (currentAnimationAudioPlayingView != null)
						{
							stopAudioPlayAnimation(currentAnimationAudioPlayingView, isReceiveMsg);
							updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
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
	 * Stops the current animation using this message's side, clears its playing flags and posts a
	 * refresh.
	 */
	private void stopAudioPlay(TbChatMessages chatMessages)
	{
		boolean isReceiveMsg = !CommonUtil.isRightMsgAtMsgType(chatMessages);
		if (currentAnimationAudioPlayingView != null)
		{
			stopAudioPlayAnimation(currentAnimationAudioPlayingView, isReceiveMsg);
			updateItemAudioPlayStatus(currentAnimationAudioPlayingMsgId, false);
		}
		chatMessages.isAudioTrackPlaying = false;
		mVoicePlaying = false;
		updateListViewByItem();
	}

	/**
	 * Releases the shared controller and runs stopAudioPlay on every item. The repeated stops
	 * target the same current view, and after the first its drawable is static, so they have no
	 * further effect.
	 */
	public void updateItemAudioPlayState()
	{
		AudioTrackController.getInst().releaseAudioTrackController();
		for (Object object : mItems)
		{
			TbChatMessages item = (TbChatMessages) object;
			stopAudioPlay(item);
		}
	}

	public boolean isVoicePlaying()
	{
		return mVoicePlaying;
	}

	/**
	 * Posts a refresh code instead of notifying directly, so calls made before the handler runs
	 * collapse into one notifyDataSetChanged.
	 */
	public void updateListViewByItem()
	{
		handler.sendEmptyMessage(ChattingMessageAdapter2.MSG_UPDATE_UI_MSG);
	}

	/**
	 * Position 0 is never counted as last, even in a one-item list.
	 */
	private boolean isLastItem(int position)
	{
		if ( (position > 0) && (position == mItems.size() - 1))
		{
			return true;
		}

		return false;

	}

	/**
	 * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
	 * built the adapter.
	 */
	public Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case ChattingMessageAdapter2.MSG_UPDATE_UI_FILE_TRANSFERED_PROGRESS_MSG:
				{
					// Queued progress messages are discarded and only this one's value is applied.
					removeMessages(ChattingMessageAdapter2.MSG_UPDATE_UI_FILE_TRANSFERED_PROGRESS_MSG);
					if (msg.obj != null && msg.obj instanceof TbChatMessages)
					{
						TbChatMessages item = (TbChatMessages) msg.obj;
						for (Object object : mItems)
						{
							TbChatMessages itemMsg = (TbChatMessages) object;
							// Updates every listed item with the same msgid whose bar is bound,
							// that is still on screen and while progress updates are enabled.
							// Every item's msgid must be non-null.
							if (itemMsg.msgid.equals(item.msgid) && itemMsg.progressBar != null
								&& !itemMsg.isOutListView && mUpdateUpDownPB)
							{
								itemMsg.progressBar.setProgress(msg.arg1);
							}
						}
					}

					break;
				}
				case ChattingMessageAdapter2.MSG_UPDATE_UI_MSG:
				{
					removeMessages(ChattingMessageAdapter2.MSG_UPDATE_UI_MSG);
					notifyDataSetChanged();
					break;
				}
			}
		}
	};

	private MyComparator mMyComparator = new MyComparator();

	/**
	 * Orders by plain string comparison of datetime, so datetimes must share one fixed-width
	 * format to sort in time order. Equal datetimes fall back to mid, cast to int; for example,
	 * mids 5 and 3 give 2, placing mid 3 first.
	 */
	public class MyComparator implements Comparator<Object>
	{

		@Override
		public int compare(Object object1, Object object2)
		{
			TbChatMessages o1 = (TbChatMessages) object1;
			TbChatMessages o2 = (TbChatMessages) object2;
			if (o1.datetime.equals(o2.datetime))
			{
				return (int) (o1.mid - o2.mid);
			}
			return o1.datetime.compareTo(o2.datetime);
		}

	}

	private ArrayList<String> mDeleteMsgids;
	private ArrayList<String> mDeletetMids;

	/**
	 * Returns the index of the first matching msgid, or 0 when none matches.
	 */
	public int findMsgIndex(String msgId)
	{
		for (int i = 0, count = getCount(); i < count; i++)
		{
			TbChatMessages item = (TbChatMessages) getItem(i);
			if (item.msgid.equals(msgId))
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns the first item with msgId, or null; every item's msgid must be non-null.
	 */
	public TbChatMessages findMsgbyMsgId(String msgId)
	{
		for (Object object : mItems)
		{
			TbChatMessages messages = (TbChatMessages) object;
			if (messages.msgid.equals(msgId))
			{
				return messages;
			}
		}
		return null;
	}

	/**
	 * Reuses the view's existing ItemTag. When the view now shows a different message, it updates
	 * message and index and clears loader and callback so gif download state from the old message
	 * is not carried over.
	 */
	private void setGifTag(final ImageView imageView, final int position, final TbChatMessages msg)
	{
		ItemTag tag = (ItemTag) imageView.getTag();
		if (tag == null)
		{
			tag = new ItemTag();
			tag.index = position;
			tag.msg = msg;
		}
		else
		{
			if (false == tag.msg.msgid.equals(msg.msgid))
			{
				tag.msg = msg;
				tag.index = position;

				tag.callback = null;
				tag.loader = null;
			}
		}
		imageView.setTag(tag);
	}

	public ArrayList<String> getDeleteMsgids()
	{
		return mDeleteMsgids;
	}

	/**
	 * Deletes the row from the database by msgid first, then removes it from the list at the same
	 * index.
	 */
	private void deleteMessage(int index)
	{
		TbChatMessages msg = (TbChatMessages) mItems.get(index);

		DbHelper.deleteChatMessages(AppConfig.getInst().getUid(), msg.msgid);
		remove(index);
	}

	/**
	 * Sorts in place with MyComparator when there are at least two items; exceptions, such as a
	 * null datetime, are caught and ignored.
	 */
	public void sort()
	{
		if (mItems.size() > 1)
		{
			try
			{
				Collections.sort(mItems, mMyComparator);
			}
			catch (Exception e)
			{
				e.toString();
			}
		}
	}

	/**
	 * When the content carries a shop-link label, parses the product id from it. If the id is
	 * positive it builds a goods message with the source's sender, receiver, group and time and
	 * adds it; otherwise it returns null.
	 */
	public TbChatMessages AddShopItem(TbChatMessages msg)
	{
		TbChatMessages message = null;
		if (StringUtils.isIncludeShopLinkLable(msg.content))
		{
			String reserve = StringUtils.paresShopLable(msg.content);
			long pid = StringUtils.parseShopId(reserve);
			if (pid > 0l)
			{
				TbChatInfo chatinfo = new TbChatInfo();
				chatinfo.pid = String.valueOf(pid);
				message = ChatMessageSendUtils.createGoodsMsg(msg.from2, msg.to2, msg.app_pin, reserve, msg.gid, msg.content, chatinfo, msg.datetime);
				addChatMsg(message);
			}

		}

		return message;
	}

	/**
	 * Attaches fetched link metadata to the first matching message; "text" messages also get a
	 * TbProduct built from it, which the goods-style handlers read.
	 */
	public void updateUrlInfo(String msgId, TbUrlInfo info)
	{
		for (Object object : mItems)
		{
			TbChatMessages messages = (TbChatMessages) object;
			if ((messages != null) && StringUtils.isStringEquals(msgId, messages.msgid))
			{
				messages.mUrlInfo = info;
				if (StringUtils.isStringEquals(messages.type, "text"))
				{
					messages.product = TbProduct.fillByUrlInfo(info);
				}
				notifyDataSetChanged();
				break;
			}
		}

	}

	View.OnClickListener leftOnClickListener, rightOnClickListener;
	/**
	 * Set by the full constructor and by SetAdapterID; the voice tap handler and the voice menu
	 * read it.
	 */
	AudioManager audioManager;

	/**
	 * Shows the host's request dialog, flags the fragment that a customer tap is pending, then
	 * requests the peer's card. mContext must be a BaseActivity.
	 */
	private void ClickUserImg()
	{
		((BaseActivity) mContext).showRequestDialog();
		if (mFragmentChatting != null)
		{
			mFragmentChatting.mClickCustomer = true;
		}
		getCustomerInfo();
	}

	/**
	 * Sends a one-entry card request for mApp and mUid through ServiceManager.
	 */
	private void getCustomerInfo()
	{
		LogUtils.e("TK", "-------------getCustomerInfo4");
		ArrayList<get_card.Body> users = new ArrayList<get_card.Body>();
		get_card.Body user = new get_card.Body();
		user.app = mApp;
		user.pin = mUid;
		users.add(user);
		ServiceManager.getInstance().sendGetCard(users);
		LogUtils.e("TK", "-------------getCard---FragmentChatting---getCustumerInfo");
	}

}
