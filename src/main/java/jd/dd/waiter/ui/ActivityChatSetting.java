/*
 * Runs the chat settings screen. It toggles message roaming on the shared settings record and runs
 * three clean-up jobs: clearing the chat list, clearing chat messages and clearing the file cache.
 * Each job is confirmed in an OK/Cancel dialog and then started by restarting a loader, whose id
 * selects the background Callable in onCreateLoader. The follow-up database updates, broadcasts
 * and the success message run in onLoadFinished. The settings record is read in onContentChanged,
 * changed only in memory by the switch, and written back to the database in onDestroy.
 */
package jd.dd.waiter.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.FileUtils;

/**
 * 聊天设置
 */
public class ActivityChatSetting extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener, LoaderManager.LoaderCallbacks<Boolean> {
    /**
     * Loader ids double as switch keys in both onCreateLoader and onLoadFinished, so they must
     * stay distinct.
     */
    private static final int LOADER_CLEAR_CHAT_LIST = 0;
    private static final int LOADER_CLEAR_CHAT_MESSAGES = 1;
    private static final int LOADER_CLEAR_CACHE = 2;

    /**
     * Same object as the static MyInfo.mConfig, so a switch change is seen by other readers of
     * that field before it is saved.
     */
    private TbMySetting mSettings;

    private WiperSwitch mMessageRoaming;
    private View mClearChatList;
    private View mClearChatMessages;
    private View mClearCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
    }

    @Override
    public void onContentChanged() {
        // The settings are loaded from the database only on first use; later visits reuse the
        // cached MyInfo.mConfig object.
        if (MyInfo.mConfig == null) {
            MyInfo.mConfig = DbHelper.getMySetting();
        }
        mSettings = MyInfo.mConfig;

        mMessageRoaming = (WiperSwitch) findViewById(R.id.messageRoaming);
        // The switch starts from the stored roaming flag, and only then is this activity
        // registered to receive its changes.
        mMessageRoaming.setChecked(mSettings.msg_roaming);
        mMessageRoaming.setOnChangedListener(this);

        mClearChatList = findViewById(R.id.clearChatList);

        mClearChatMessages = findViewById(R.id.clearChatMessages);

        mClearCache = findViewById(R.id.clearCache);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearChatList:
                DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_clear_chat_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // restartLoader, not initLoader, so a second confirmation of the same job
                        // runs it again instead of re-delivering the earlier result for this id.
                        getSupportLoaderManager().restartLoader(LOADER_CLEAR_CHAT_LIST, null, ActivityChatSetting.this);
                    }
                });
                break;
            case R.id.clearChatMessages:
                DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_clear_chat_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSupportLoaderManager().restartLoader(LOADER_CLEAR_CHAT_MESSAGES, null, ActivityChatSetting.this);
                    }
                });
                break;
            case R.id.clearCache:
                DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_clear_cahce), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSupportLoaderManager().restartLoader(LOADER_CLEAR_CACHE, null, ActivityChatSetting.this);
                    }
                });
                break;
        }
    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        switch (wiperSwitch.getId()) {
            case R.id.messageRoaming:
                // The change is held in memory only; onDestroy persists it.
                mSettings.msg_roaming = checkState;
                break;
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // A progress dialog is shown for every job started here, and onLoadFinished dismisses it.
        showRequestDialog();
        // An unknown id falls through the switch and returns null.
        TaskLoader loader = null;
        switch (id) {
            case LOADER_CLEAR_CHAT_LIST:    // 清除聊天列表
                loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return DbHelper.clearLastMsgList(AppConfig.getInst().getUid());
                    }
                });
                break;
            case LOADER_CLEAR_CHAT_MESSAGES:    // 清除聊天记录
                loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Unread maxima are reported to the server first, while the messages they
                        // are read from are still stored.
                        SendUnReadMsg();
                        // resetChatMessages runs only after SendUnReadMsg has returned, so the
                        // read acknowledgement is built from the messages that are still stored.
                        return DbHelper.resetChatMessages(AppConfig.getInst().getUid());
                    }
                });
                break;
            case LOADER_CLEAR_CACHE:
                loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        try {
                            File cache = FileUtils.getFileCacheDir();
                            // Only direct children of the cache directory are deleted, and the
                            // boolean from delete is ignored. If listFiles yields null, the loop
                            // throws and the catch below reports false.
                            for (File file : cache.listFiles()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            return false;
                        }
                        return true;
                    }
                });
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        dismissRequestDialog();
        // Only a null result is filtered here; whether the Boolean is true or false is not checked
        // before the success handling.
        if (data != null) {
            switch (loader.getId()) {
                case LOADER_CLEAR_CHAT_LIST:
                    // For the chat list the unread maxima are reported after the list is cleared,
                    // and every message is then marked read locally so unread counts do not come
                    // back.
                    SendUnReadMsg();
                    DbHelper.updateAllMsgRead(AppConfig.getInst().getUid());
                    BCLocaLightweight.notifyChatListCleared(this);
                    showMyMsg(true, getString(R.string.notification_clear_success));
                    break;
                case LOADER_CLEAR_CHAT_MESSAGES:
                    // The loader acknowledged the unread messages before it deleted them.
                    DbHelper.updateAllMsgRead(AppConfig.getInst().getUid());
                    // Recent-list entries are updated after their messages are gone, and the
                    // broadcasts below let other screens empty their message views and recount
                    // unread messages for this uid.
                    DbHelper.updateAllLastMsgContent(AppConfig.getInst().getUid());
                    BCLocaLightweight.notifyEmptyAllMsg(this);
                    BCLocaLightweight.notifyRefreshAllUnreadMsgCount(this, AppConfig.getInst().getUid());
                    showMyMsg(true, getString(R.string.notification_clear_success));
                    break;
                case LOADER_CLEAR_CACHE:
                    showMyMsg(true, getString(R.string.notification_clear_success));
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }

    /**
     *  获取所有未读消息的的最大mid,并且告知服务器
     */
    private void SendUnReadMsg() {
        // Gets, for this uid, the highest unread mid together with its sender.
        ArrayList<DbHelper.MaxMidItem> list = DbHelper.getUnReadMsgByMaxMid(AppConfig.getInst().getUid());
        ArrayList<msg_read_ack.BodyRead> bodys = new ArrayList<>();
        for (DbHelper.MaxMidItem item : list) {
            // For example, mid 1999999999 is reported, while 2000000000 and exactly 1000000000 are
            // left out.
            if (item.mid < 2000000000 && item.mid != 1000000000) {
                // 跳过 mid >= 2000000000 以及 mid == 1000000000 的消息
                msg_read_ack.BodyRead body = new msg_read_ack.BodyRead();
                body.sender = item.sender;
                body.mid = item.mid;
                bodys.add(body);
            }
        }
        // The packet is sent even when no item passed the filter, in which case the list is empty.
        ServiceManager.getInstance().sendReadMsgNotifyPacket(bodys);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The roaming flag is written to the database only here, when the screen is destroyed.
        DbHelper.saveMySetting(mSettings);
    }

}
