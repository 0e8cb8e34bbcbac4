/*
 * A chat settings screen with a message-roaming switch and three clear actions. The settings
 * object is loaded into the shared AppConfig if it is absent, changed in memory by the switch and
 * saved in onDestroy. Each clear action asks for confirmation and then restarts a loader;
 * onCreateLoader shows a progress dialog and wraps the database or file work in a TaskLoader.
 * onLoadFinished dismisses the dialog and sends the matching broadcasts or message. Clearing chat
 * messages also sends read acknowledgements and then chains into the chat-list loader.
 */
package jd.dd.seller.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.protocol.down.msg_read_ack;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.ui.util.WiperSwitch;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.FileUtils;

public class ActivityChatSetting extends BaseActivity implements
		View.OnClickListener, WiperSwitch.OnChangedListener,
		LoaderManager.LoaderCallbacks<Boolean> {
	/**
	 * These values serve both as loader ids and as the switch cases in onCreateLoader and
	 * onLoadFinished, so they must stay distinct.
	 */
	private static final int LOADER_CLEAR_CHAT_LIST = 0;
	private static final int LOADER_CLEAR_CHAT_MESSAGES = 1;
	private static final int LOADER_CLEAR_CACHE = 2;

	private WiperSwitch mMessageRoaming;
	private TbMySetting mSettings;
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
		// Loads settings only when AppConfig has none yet. mSettings therefore points at the
		// shared instance, and the switch edits that same object.
		if (AppConfig.getInst().mMySetting == null) {
			AppConfig.getInst().mMySetting = DbHelper.getMySetting(AppConfig
					.getInst().mMy.pin);
		}
		mSettings = AppConfig.getInst().mMySetting;
		mMessageRoaming = (WiperSwitch) findViewById(R.id.messageRoaming);
		mMessageRoaming.setChecked(mSettings.msg_roaming);
		mMessageRoaming.setOnChangedListener(this);

		mClearChatList = findViewById(R.id.clearChatList);
		mClearChatMessages = findViewById(R.id.clearChatMessages);
		mClearCache = findViewById(R.id.clearCache);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearChatList: {
			DialogUtil.showDialogWithOkCancel(this,
					getString(R.string.title_notify),
					getString(R.string.message_clear_chat_list),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// restartLoader, unlike initLoader, discards an existing loader with
							// this id, so confirming a second time runs the task again instead of
							// redelivering the old result.
							getSupportLoaderManager().restartLoader(
									LOADER_CLEAR_CHAT_LIST, null,
									ActivityChatSetting.this);
						}
					});
			 break;
		 }
		 case R.id.clearChatMessages: {
			 DialogUtil.showDialogWithOkCancel(this,
			 getString(R.string.title_notify), getString(R.string
			 .message_clear_chat_message), new DialogInterface
			 .OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 getSupportLoaderManager().restartLoader(LOADER_CLEAR_CHAT_MESSAGES,
			 null, ActivityChatSetting.this);
			 }
			 });
		 break;
		 }

		case R.id.clearCache:
			DialogUtil.showDialogWithOkCancel(this,
					getString(R.string.title_notify),
					getString(R.string.message_clear_cahce),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getSupportLoaderManager().restartLoader(
									LOADER_CLEAR_CACHE, null,
									ActivityChatSetting.this);
						}
					});
			break;
		}
	}

	@Override
	public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
		switch (wiperSwitch.getId()) {
		case R.id.messageRoaming:
			// Changed only in memory; the value is written to the database in onDestroy.
			mSettings.msg_roaming = checkState;
			break;
		}
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		// Each loader created here shows the dialog, and onLoadFinished dismisses it.
		showRequestDialog();
		Loader<Boolean> loader = null;
		switch (id) {
		case LOADER_CLEAR_CHAT_LIST:
			loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return DbHelper.clearLastMsgList(AppConfig.getInst().mMy.pin);
				}
			});
			break;

		case LOADER_CLEAR_CHAT_MESSAGES:
			loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return DbHelper.resetChatMessages(AppConfig.getInst().mMy.pin);
				}
			});
			break;
		case LOADER_CLEAR_CACHE:
			loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// Any exception while locating or deleting the cache directory is reported as
					// false.
					try {
						File fileCacheDir = FileUtils.getFileCacheDir();
						// The directory contents are removed first, since File.delete removes
						// only an empty directory; false is returned if anything is left.
						if (!deleteRecursive(fileCacheDir)) {
							return false;
						}
					} catch (Exception exp) {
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
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		dismissRequestDialog();
		// A null result skips everything except dismissing the dialog. In the chat-list case any
		// non-null result takes the success branch, while the cache case also requires the value
		// to be true.
		if (result != null) {
			switch (loader.getId()) {
			case LOADER_CLEAR_CHAT_LIST:
				BCLocaLightweight.notifyChatListCleared(this);
				showMyMsg(true, "清除成功");
				break;

			case LOADER_CLEAR_CHAT_MESSAGES:
				// Read acks are built from the unread rows first. The chat-list loader is then
				// restarted, which shows the dialog again and later shows its own success message,
				// and the two broadcasts go out right away.
				SendUnReadMsg();
				getSupportLoaderManager().restartLoader(LOADER_CLEAR_CHAT_LIST, null, ActivityChatSetting.this);
				BCLocaLightweight.notifyEmptyAllMsg(ActivityChatSetting.this);
				BCLocaLightweight.notifyRefreshAllUnreadMsgCount(ActivityChatSetting.this, AppConfig.getInst().mMy.pin);
				break;

			case LOADER_CLEAR_CACHE:
				if (result) {
					showMyMsg(true, "清除成功");
				}
				break;

			}
		}
	}

	private void SendUnReadMsg() {
		ArrayList<DbHelper.MaxMidItem> maxMids = DbHelper.getUnReadMsgByMaxMid(AppConfig.getInst().mMy.pin);

		ArrayList<msg_read_ack.BodyRead> bodys = new ArrayList<msg_read_ack.BodyRead>();
		for (DbHelper.MaxMidItem item : maxMids) {
			// Only items with a mid below 2000000000 that is not exactly 1000000000 are
			// acknowledged. For example, 1500000000 is sent, while 1000000000 and 2000000000 are
			// skipped.
			if ((item.mid < 2000000000L) && (item.mid != 1000000000L)) {
				msg_read_ack.BodyRead msg_read = new msg_read_ack.BodyRead();
				msg_read.sender = item.sender;
				msg_read.mid = item.mid;
			
				bodys.add(msg_read);
			}
		}
		// Called with the filtered list even when no item passed the filter.
		ServiceManager.getInstance().sendReadMsgNotifyPacket(bodys);

	}

	/**
	 * Depth-first. The results of the child deletions are ignored, so a child that cannot be
	 * removed shows up as a failure at its parent, which stays non-empty. listFiles returns null
	 * for a plain file or an unreadable directory, and then only the file itself is deleted. The
	 * result is true whenever the file is gone afterwards, including when it never existed.
	 */
	private static boolean deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete() || !file.exists();
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the settings on every destroy, whether or not the switch was changed.
		DbHelper.saveMySetting(mSettings);
	}
}
