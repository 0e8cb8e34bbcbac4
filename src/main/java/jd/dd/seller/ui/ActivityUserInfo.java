/*
 * Shows a profile screen for either a customer or a staff account, picked by which of the two
 * Serializable extras the intent carries, and offers copying the id, opening the customer's
 * orders, clearing local chat history, blocking the customer and starting a chat. Clearing runs a
 * database delete on a TaskLoader and, when it finishes, hides the progress dialog and broadcasts
 * the cleared conversation. Blocking sends a TCP request, remembers its message id and posts this
 * activity as a delayed timeout on the avatar view. A reply packet carrying that id cancels the
 * timeout; only a shop_message_ack also records the block in the database.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.http.entities.IepAccountInfo;
import jd.dd.seller.http.entities.IepUserInfo;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.down_server_msg;
import jd.dd.seller.tcp.protocol.down.shop_message_ack;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.NetUtils;

public class ActivityUserInfo extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Boolean>, Runnable
{
	private static final String EXTRA_USER_INFO = "UserInfo";
	private static final String EXTRA_WAITER_INFO = "WaiterInfo";
	private static final String EXTRA_HAS_SEND_MESSAGE_BUTTON = "HasSendMessageButton";

	private TextView mOrdersInShop;
	private TextView mBlockUser;
	private ImageView mAvatar;
	private TextView mNickname;
	private TextView mSignture;
	
	private IepUserInfo mCustomerInfo;
	private IepAccountInfo mAccountInfo;
	private boolean mIsCustomer;
	private String mUserId;

	/**
	 * Message id returned by sendPushIntoBlacklist; incoming packets are compared with it, so only
	 * the reply to this screen's own block request ends the wait.
	 */
	private String mPushIntoBlacklistMessageId;

	/**
	 * Puts only the customer extra, so onContentChanged sees mCustomerInfo non-null and takes the
	 * customer branch.
	 */
	public static Intent getIntent(Context context, IepUserInfo userInfo, boolean hasSendMessageButton)
	{
		Intent intent = new Intent(context, ActivityUserInfo.class);
		intent.putExtra(EXTRA_USER_INFO, userInfo);
		intent.putExtra(EXTRA_HAS_SEND_MESSAGE_BUTTON, hasSendMessageButton);
		return intent;
	}

	/**
	 * Puts only the account extra, so onContentChanged takes the account branch and shows the
	 * signature.
	 */
	public static Intent getIntent(Context context, IepAccountInfo accountInfo, boolean hasSendMessageButton)
	{
		Intent intent = new Intent(context, ActivityUserInfo.class);
		intent.putExtra(EXTRA_WAITER_INFO, accountInfo);
		intent.putExtra(EXTRA_HAS_SEND_MESSAGE_BUTTON, hasSendMessageButton);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
	}

	@Override
	public void onContentChanged()
	{
		getNavigationBar();

		Intent intent = getIntent();
		mCustomerInfo = (IepUserInfo) intent.getSerializableExtra(EXTRA_USER_INFO);
		mAccountInfo = (IepAccountInfo) intent.getSerializableExtra(EXTRA_WAITER_INFO);

		mAvatar = (ImageView) findViewById(R.id.avatar);
		mNickname = (TextView) findViewById(R.id.nickname);
		mBlockUser = (TextView) findViewById(R.id.blockUser);
		mSignture = (TextView) findViewById(R.id.signture);
		mOrdersInShop = (TextView) findViewById(R.id.ordersInShop);

		// Precondition: one of the two extras must be set, since the non-customer branch reads
		// mAccountInfo fields directly.
		mIsCustomer = mCustomerInfo != null;
		// Customers are identified by pin and accounts by userId; every action below (orders,
		// copy, clear, block, chat) uses this one id.
		mUserId = mIsCustomer ? mCustomerInfo.pin : mAccountInfo.userId;
		
		if(mIsCustomer)
		{
			// The orders button needs both a customer profile and a logged-in account whose type
			// is 1; every other case hides it.
			if(AppConfig.getInst().mAccountInfo != null && AppConfig.getInst().mAccountInfo.type == 1)
			{
				mOrdersInShop.setVisibility(View.VISIBLE);
			}
			else
			{
				mOrdersInShop.setVisibility(View.GONE);
			}
		}
		else
		{
			mOrdersInShop.setVisibility(View.GONE);
		}
		
		mBlockUser.setVisibility(mIsCustomer ? View.VISIBLE : View.GONE);
		// Missing extra defaults to true, so the send button shows unless a caller passed false.
		findViewById(R.id.sendMessage).setVisibility(intent.getBooleanExtra(EXTRA_HAS_SEND_MESSAGE_BUTTON, true) ? View.VISIBLE : View.GONE);
		mSignture.setVisibility(mIsCustomer ? View.GONE : View.VISIBLE);

		findViewById(R.id.space).setVisibility(!mIsCustomer ?  View.VISIBLE :View.GONE);

		// Customers get a null signature, which displayUserInfo turns into an empty string; their
		// signature view is hidden anyway.
		displayUserInfo(
			mIsCustomer ? mCustomerInfo.avatar : mAccountInfo.avatar,
			mIsCustomer ? mCustomerInfo.nickname : mAccountInfo.nickname,
			mIsCustomer ? null : mAccountInfo.signature);
	}

	@Override
	public void onClick(View view)
	{
		if(mCustomerInfo == null && mAccountInfo == null)
		{
			// 避免两个iepUserInfo同时为null的情况
			return;
		}

		switch(view.getId())
		{
		case R.id.ordersInShop:
			startActivity(ActivityOrderList.getIntent(this, mUserId));
			break;
		case R.id.copyUsername:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboardManager.setText(mUserId);
			showMyMsg(true, getString(R.string.notification_username_copy_success));
			break;
		case R.id.clearMessage:

			DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_clear_user_chat_message), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// restartLoader rather than initLoader, so each confirmation builds a fresh
					// loader and runs the delete again even if loader 0 already delivered a
					// result.
					getSupportLoaderManager().restartLoader(0, null, ActivityUserInfo.this);
				}
			});
			break;
		case R.id.blockUser:

			DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_block_user), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					showRequestDialog();
					// Removing any pending timeout first means a repeated confirmation leaves
					// exactly one scheduled run() call, firing after NetUtils.tcpRequestTimeout
					// unless a reply cancels it.
					mAvatar.removeCallbacks(ActivityUserInfo.this);
					mAvatar.postDelayed(ActivityUserInfo.this, NetUtils.tcpRequestTimeout);
					showRequestDialog();
					mPushIntoBlacklistMessageId = ServiceManager.getInstance().sendPushIntoBlacklist(
						AppConfig.getInst().mMy.aid,
						AppConfig.getInst().mMy.pin,
						mUserId,
						mIsCustomer ?
							mCustomerInfo.nickname :
							mAccountInfo.nickname);
				}
			});
			break;
		case R.id.sendMessage:
			UIHelper.showChatActivity(this, mUserId, false);
			break;
		}
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args)
	{
		// Opened here and closed in onLoadFinished.
		showRequestDialog();
		return new TaskLoader<Boolean>(this, new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// Runs off the main thread and deletes the messages stored between the logged-in
				// pin and mUserId.
				return DbHelper.deleteChatMessagesByCustomerId(AppConfig.getInst().mMy.pin, mUserId);
			}
		});
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean data)
	{
		dismissRequestDialog();
		showMyMsg(true, getString(R.string.notification_chat_message_clear_success));
		BCLocaLightweight.notifyChatMessageCleared(this, mUserId, null);
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader)
	{
	}

	@Override
	public void onServiceReceivedPacket(BaseMessage packet)
	{
		String type = packet.type;

		if("shop_message_ack".equals(type))
		{
			shop_message_ack.Body body = (shop_message_ack.Body)((shop_message_ack)packet).mBody;

			if(body.type.equals("push_into_blacklist"))
			{
				// Only the ack for this screen's request counts: it stores the block locally,
				// cancels the timeout and confirms.
				if(packet.id.equals(mPushIntoBlacklistMessageId))
				{
					DbHelper.putUserToBlackList(AppConfig.getInst().mMy.pin, mUserId);
					mAvatar.removeCallbacks(this);
					dismissRequestDialog();
					showMyMsg(true, getString(R.string.notification_block_user_success));
				}
			}
		}
		else if("server_msg".equals(type))
		{
			// A server_msg with the same id ends the wait and hides the dialog without storing the
			// block or showing a message.
			if(packet.id.equals(mPushIntoBlacklistMessageId))
			{
				down_server_msg.Body mBody = (down_server_msg.Body) packet.mBody;

				mAvatar.removeCallbacks(this);
				dismissRequestDialog();
			}
		}
	}

	/**
	 * Timeout path posted from the block confirmation; it runs only if neither reply branch
	 * removed it first.
	 */
	@Override
	public void run()
	{
		dismissRequestDialog();
		showMyMsg(false, getString(R.string.notification_push_into_blacklist_timeout));
	}
	
	private void displayUserInfo(String avatar, String nickname, String signture)
	{
		ImageLoader.getInstance().displayImage(mAvatar, avatar, R.drawable.ic_default_avatar);
		mNickname.setText(nickname);
		// A null signature is formatted as "" so the label never shows null.
		mSignture.setText(getString(R.string.label_signture_full, signture == null ? "" : signture));
	}
}
