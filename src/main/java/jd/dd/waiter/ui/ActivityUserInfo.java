/*
 * Shows a contact's profile, either a customer passed as Info or a workmate passed as
 * TbContactUser, depending on which getIntent factory built the intent. onContentChanged picks the
 * user id and client app for that mode and then renders the profile. Clicks open the order list or
 * the chat, copy the id, clear local chat history through a loader, or add the user to the
 * blacklist over TCP. The blacklist request uses the activity itself as a Runnable timeout posted
 * on mAvatar. onServiceReceivedPacket cancels that timeout when a success or failure reply for
 * push_into_blacklist arrives.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.NetUtils;

/**
 * 联系人信息
 */
public class ActivityUserInfo extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Boolean>, Runnable {

    private static final String EXTRA_USER_INFO = "UserInfo";
    private static final String EXTRA_WORKMATE = "workMate";
    private static final String EXTRA_WAITER_INFO = "WaiterInfo";
    private ImageView mAvatar;
    private TextView mNickname;
    private TextView mUsername;
    private TextView mBlockUser;
    private TextView mSignture;
    private TextView mOrdersInShop;
    private Info mCustomerInfo;
    private TbContactUser mAccountInfo;
    /**
     * The workmate flag decides which of mCustomerInfo and mAccountInfo is read, so the extra
     * object must match the flag passed to getIntent.
     */
    private boolean mIsCustomer;

    private boolean mIsWorkMate;
    private String mPushIntoBlacklistMessageId;
    /**
     * In customer mode this holds the customer pin; in workmate mode it holds the account userId.
     * It is the id used for the order list, copying, clearing history and blacklisting.
     */
    private String mUserId;
    /**
     * The client app that goes with mUserId. Together they form the customer id for message
     * deletion and the clear broadcast.
     */
    private String mUserApp;

    public static Intent getIntent(Context context, Info customer, boolean isWorkMate) {
        Intent intent = new Intent(context, ActivityUserInfo.class);
        intent.putExtra(EXTRA_USER_INFO, customer);
        intent.putExtra(EXTRA_WORKMATE, isWorkMate);
        return intent;
    }
    public static Intent getIntent(Context context, TbContactUser account, boolean isWorkMate) {
        Intent intent = new Intent(context, ActivityUserInfo.class);
        intent.putExtra(EXTRA_WAITER_INFO, account);
        intent.putExtra(EXTRA_WORKMATE, isWorkMate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public void onContentChanged() {
        getNavigationBar();
        Intent intent = getIntent();
        mCustomerInfo = (Info)intent.getSerializableExtra(EXTRA_USER_INFO);
        mAccountInfo = (TbContactUser) intent.getSerializableExtra(EXTRA_WAITER_INFO);
        mIsWorkMate = intent.getBooleanExtra(EXTRA_WORKMATE, false);
        mAvatar = (ImageView)findViewById(R.id.avatar);
        mNickname = (TextView)findViewById(R.id.nickname);
        mUsername = (TextView)findViewById(R.id.username);
        mBlockUser = (TextView)findViewById(R.id.blockUser);
        mSignture = (TextView)findViewById(R.id.signture);
        mOrdersInShop = (TextView)findViewById(R.id.ordersInShop);

        if (mIsWorkMate) {
            if (mAccountInfo != null) {
                mUserId = mAccountInfo.userId;
            }
        } else if (mCustomerInfo != null) {
            mUserId = mCustomerInfo.pin;
        }

        if(mIsWorkMate) {
            // Workmates always use the core-mode client app key; customers carry their own app
            // value.
            mUserApp = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
        } else {
            mUserApp = mCustomerInfo.app;
        }

        mOrdersInShop.setVisibility(mIsWorkMate ? View.GONE : View.VISIBLE);
        mBlockUser.setVisibility(SellerConstant.IS_SELLER_VERSION && !mIsWorkMate ? View.VISIBLE : View.GONE);
        findViewById(R.id.sendMessage).setVisibility(View.VISIBLE);
        mSignture.setVisibility(mIsWorkMate ? View.VISIBLE : View.GONE);
        findViewById(R.id.space).setVisibility(mIsWorkMate ? View.VISIBLE : View.GONE);

        // The nickname falls back to the id when empty; for example, a customer with an empty
        // nickname and pin "abc" shows "abc" twice. Only workmates have a signature, and null
        // becomes an empty string in displayUserInfo.
        displayUserInfo(mIsWorkMate?      mAccountInfo.avatar :       mCustomerInfo.avatar,
                mIsWorkMate?(TextUtils.isEmpty(mAccountInfo.nickname) ? mAccountInfo.userId : mAccountInfo.nickname) :
                        (TextUtils.isEmpty(mCustomerInfo.nickname) ? mCustomerInfo.pin : mCustomerInfo.nickname),
                mIsWorkMate?      mAccountInfo.userId :       mCustomerInfo.pin,
                mIsWorkMate?      mAccountInfo.signature: null);
    }

    @Override
    public void onClick(View v) {
        // With neither profile object present there is no id to act on, so every click is ignored.
        if (mCustomerInfo == null && mAccountInfo == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ordersInShop: {
                startActivity(ActivityOrderList.getIntent(this, mUserId, mUserApp));
                break;
            }
            case R.id.sendMessage: {
                // Other activities are closed before the chat opens. Workmate chats pass the
                // core-mode app key and true, customer chats pass the customer's app and false.
                AppConfig.getInst().finishActivitysExceptCacheUI();
                if (mAccountInfo != null) {
                    UIHelper.showChatActivity(this, mAccountInfo.userId, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE], true);
                } else if(mCustomerInfo != null) {
                    UIHelper.showChatActivity(this, mCustomerInfo.pin, mCustomerInfo.app, false);
                }else{
                    finish();
                }
                break;
            }
            case R.id.copyUsername: {
                ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the resolved user id through the text-only android.text.ClipboardManager.
                clipManager.setText(mUserId);
                showMyMsg(true, getString(R.string.notification_username_copy_success));
                break;
            }
            case R.id.clearMessage: {
                DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_clear_user_chat_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // restartLoader rather than initLoader, so a repeated confirmation runs
                        // the deletion task again instead of reusing an earlier result.
                        getSupportLoaderManager().restartLoader(0, null, ActivityUserInfo.this);
                    }
                });
                break;
            }
            case R.id.blockUser: {
                DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_block_user), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRequestDialog();
                        // Removing any pending timeout first means a repeated request leaves only
                        // one timeout queued. It fires run() after NetUtils.tcpRequestTimeout
                        // unless a reply cancels it.
                        mAvatar.removeCallbacks(ActivityUserInfo.this);
                        mAvatar.postDelayed(ActivityUserInfo.this, NetUtils.tcpRequestTimeout);
                        showRequestDialog();
                        mPushIntoBlacklistMessageId = ServiceManager.getInstance().sendPushIntoBlacklist(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), mUserId, mIsWorkMate?mAccountInfo.nickname:mCustomerInfo.nickname);
                    }
                });
                break;
            }
        }
    }



    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // The progress dialog opened here is dismissed in onLoadFinished. The task deletes this
        // user's messages for the current uid, keyed by the formatted pin and app.
        showRequestDialog();
        return new TaskLoader<Boolean>(this, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String uid = AppConfig.getInst().getUid();
                String customerId = CommonUtil.formatAppPin(mUserId, mUserApp);
                return DbHelper.deleteChatMessagesByCustomerId(uid, customerId);
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        dismissRequestDialog();
        showMyMsg(true, getString(R.string.notification_chat_message_clear_success));
        // Other screens are told the history for this user and app was cleared so they can
        // refresh.
        BCLocaLightweight.notifyChatMessageCleared(this, mUserId, mUserApp, null);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        String type = packet.type;
        // A successful blacklist reply triggers a refresh request for the full blacklist, cancels
        // the timeout and closes the progress dialog.
        if ("push_into_blacklist".equals(type)) {
            ServiceManager.getInstance().send_all_black_list_request(AppConfig.getInst().getUid());
            if (mAvatar != null) {
                mAvatar.removeCallbacks(this);
            }
            showMyMsg(true, getString(R.string.notification_block_user_success));
            dismissRequestDialog();
        }
        else if ("failure".equals(type)) {
            failure failureMessage = (failure) packet;
            // Failure packets without a body cannot be matched to a request and are ignored.
            if (failureMessage.body == null) {
                return;
            }
            // Only failures of the blacklist request are handled here; the server's message is
            // shown as the error.
            if ("push_into_blacklist".equals(failureMessage.body.type)) {
                if (mAvatar != null) {
                    mAvatar.removeCallbacks(this);
                }
                showMyMsg(false, failureMessage.body.msg);
                dismissRequestDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAvatar != null) {
            // Prevents the timeout from showing a dialog or toast after the screen is gone.
            mAvatar.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        dismissRequestDialog();
        showMyMsg(false, getString(R.string.notification_push_into_blacklist_timeout));
    }


    /**
     * Loads the avatar as a circle with a default image and fills the nickname, account and
     * signature labels.
     */
    private void displayUserInfo(String avatar, String nickname, String username, String signture) {
        ImageLoader.getInstance().displayCircleImage(mAvatar, avatar, R.drawable.ic_default_avatar);
        mNickname.setText(nickname);
        mUsername.setText(getString(R.string.label_account, username));
        mSignture.setText(getString(R.string.label_signture_full, signture == null ? "" : signture));
    }
}
