/*
 * Lets the logged-in user view and edit their own avatar, nickname and signature. Loading the
 * stored account row on loader 0 fills the screen and enables the three items, which start
 * disabled. Each edit runs its HTTP task; on success the listener updates the shared AppConfig
 * account info, broadcasts it and restarts loader 1 to save it, and that loader's result redraws
 * the screen. A new avatar comes from the gallery or the camera; a camera shot is routed through
 * an image-select screen back into the gallery branch, uploaded, and then its returned url tail is
 * sent by the avatar task.
 */
package jd.dd.seller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.http.HttpManager;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.protocol.TSetAvatar;
import jd.dd.seller.http.protocol.TSetNickname;
import jd.dd.seller.http.protocol.TSetSignture;
import jd.dd.seller.http.uploadbitmap.TBitmapUploader;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.temp.InputDialog;
import jd.dd.seller.ui.temp.ListDialog;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.TimLineCameraCacheFileUtil;
import jd.dd.seller.util.album.Image;

public class ActivityUserInfoSetting extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<TbAccountInfo>
{
	/**
	 * Loader ids and activity request codes are separate namespaces, so LOADER_SAVE_ACCOUNT_INFO
	 * and CODE_PICK_IMAGE sharing the value 1 does not clash.
	 */
	private static final int LOADER_LOAD_ACCOUNT_INFO = 0;
	private static final int LOADER_SAVE_ACCOUNT_INFO = 1;
	private static final int CODE_PICK_IMAGE = 1;
	private static final int CODE_CAPTURE = 2;

	private View mAvatarItem, mNicknameItem, mSigntureItem;
	private ImageView mAvatar;
	private TextView mNickname, mSignture;

	private TSetSignture mSetSignture;
	private TSetAvatar mSetAvatar;
	private TSetNickname mSetNickname;
	/**
	 * Target file for a camera shot; kept in the saved state so it survives the activity being
	 * recreated while the camera is in front.
	 */
	private String mPhotoPath;

	/**
	 * Each task object is built once and reused for every edit; its value field is reassigned
	 * before each execute.
	 */
	public ActivityUserInfoSetting()
	{
		mSetNickname = new TSetNickname();
		mSetSignture = new TSetSignture();
		mSetAvatar = new TSetAvatar();
	}

	/**
	 * On success the order is: update AppConfig, broadcast, then save, so the save loader writes
	 * the value the server accepted.
	 */
	private HttpTaskRunner.IEventListener mSetNicknameListener = new HttpTaskRunner.IEventListener()
	{
		@Override
		public void onFinished(Message msg)
		{
			dismissRequestDialog();
			if(mSetNickname.responseSuccess())
			{
				showMyMsg(true, getString(R.string.notification_set_nickname_success));

				AppConfig.getInst().mAccountInfo.nickname = mSetNickname.nickname;
				BCLocaLightweight.notifyAccountInfoLoaded(ActivityUserInfoSetting.this, AppConfig.getInst().mAccountInfo);
				// Restarting loader 1 runs a new save on each success, even after an earlier save
				// already finished.
				getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, ActivityUserInfoSetting.this);
			}
			else
			{
				showMyMsg(false, mSetNickname.msg);
			}
		}
	};

	private HttpTaskRunner.IEventListener mSetSigntureListener = new HttpTaskRunner.IEventListener()
	{
		@Override
		public void onFinished(Message msg)
		{
			dismissRequestDialog();
			if(mSetSignture.responseSuccess())
			{
				showMyMsg(true, getString(R.string.notification_set_signture_success));

				AppConfig.getInst().mAccountInfo.signature = mSetSignture.signature;
				BCLocaLightweight.notifyAccountInfoLoaded(ActivityUserInfoSetting.this, AppConfig.getInst().mAccountInfo);
				getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, ActivityUserInfoSetting.this);
			}
			else
			{
				showMyMsg(false, mSetSignture.msg);
			}
		}
	};

	private HttpTaskRunner.IEventListener mSetAvatarListener = new HttpTaskRunner.IEventListener()
	{
		@Override
		public void onFinished(Message msg)
		{
			dismissRequestDialog();
			if(mSetAvatar.responseSuccess())
			{
				showMyMsg(true, getString(R.string.notification_avatar_set_success));

				AppConfig.getInst().mAccountInfo.avatar = mSetAvatar.avatar;
				BCLocaLightweight.notifyAccountInfoLoaded(ActivityUserInfoSetting.this, AppConfig.getInst().mAccountInfo);
				getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, ActivityUserInfoSetting.this);
			}
			else
			{
				// Unlike the other two listeners, a failure shows a fixed string rather than the
				// server's msg.
				showMyMsg(false, getString(R.string.notification_avatar_set_failed));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restored before setContentView, because setContentView triggers onContentChanged and the
		// CODE_CAPTURE result needs this path.
		if(savedInstanceState != null)
		{
			mPhotoPath = savedInstanceState.getString("photo_path");
		}
		setContentView(R.layout.activity_user_info_setting);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("photo_path", mPhotoPath);
	}

	@Override
	public void onContentChanged()
	{
		// Chained assignment gives all three tasks the same uid and aid; this must happen before
		// any execute.
		mSetAvatar.uid = mSetNickname.uid = mSetSignture.uid = AppConfig.getInst().mMy.pin;
		mSetAvatar.aid = mSetNickname.aid = mSetSignture.aid = AppConfig.getInst().mMy.aid;
		mSetNickname.setOnEventListener(mSetNicknameListener);
		mSetSignture.setOnEventListener(mSetSigntureListener);
		mSetAvatar.setOnEventListener(mSetAvatarListener);
		
		mAvatarItem = findViewById(R.id.avatarItem);
		// Items stay disabled until updateAccountInfo runs, so no edit starts before the current
		// values are shown.
		mAvatarItem.setEnabled(false);
		
		mAvatar = (ImageView) findViewById(R.id.avatar);
		
		mNicknameItem = findViewById(R.id.nicknameItem);
		mNicknameItem.setEnabled(false);
		mNickname = (TextView) findViewById(R.id.nickname);
		
		mSigntureItem = findViewById(R.id.signtureItem);
		mSigntureItem.setEnabled(false);
		mSignture = (TextView) findViewById(R.id.signture);
		
		// Reads the stored account row for the logged-in pin in the background; a null result
		// leaves the items disabled.
		getSupportLoaderManager().restartLoader(LOADER_LOAD_ACCOUNT_INFO, null, this);
	}

	private void showHeadListDialog()
	{
		final String[] head_selectStrings = getResources().getStringArray(R.array.list_dialog_head);
		ListDialog listDialog = new ListDialog(this, new ListDialog.ListItemClick()
		{
			@Override
			public void onItemClick(int poisition)
			{
				// Position 0 opens the gallery and 1 the camera; any other position does nothing.
				switch(poisition)
				{
				case 0:
					startActivityForResult(ActivityPictureGallery.getIntent(ActivityUserInfoSetting.this, 1), CODE_PICK_IMAGE);
					break;
				case 1:
					// A new photo path is made for each capture and stored so onActivityResult can
					// read it back.
					mPhotoPath = TimLineCameraCacheFileUtil.CreateCameraPhotoPath(ActivityUserInfoSetting.this);
					UIHelper.showCamera(ActivityUserInfoSetting.this, mPhotoPath, CODE_CAPTURE);
					break;
				}
			}
		});
		
		listDialog.setListData(head_selectStrings);
		listDialog.setTitleText(getString(R.string.title_image_pick_dialog));
		listDialog.setCancleVisibility(true);
		listDialog.show();
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.avatarItem:
			showHeadListDialog();
			break;
		case R.id.nicknameItem:
			final InputDialog nicknameDialog = new InputDialog(this);
			nicknameDialog.setOnInputListener(new InputDialog.OnInputListener()
			{
				@Override
				public void onInput(CharSequence input)
				{
					// Empty nicknames are rejected locally; the signature dialog has no such
					// check, so an empty signature is sent.
					if(TextUtils.isEmpty(input))
					{
						showMyMsg(false, getString(R.string.notification_invalid_nickname));
					}
					else
					{
						mSetNickname.nickname = input.toString();
						showRequestDialog();
						mSetNickname.execute();
					}
					
				}
			}).setInputHint(R.string.hint_nickname).setInputContent(mNickname.getText().toString());
			nicknameDialog.setTitle(R.string.title_change_nickname);
			nicknameDialog.show();
			break;
		case R.id.signtureItem:
			InputDialog signtureDialog = new InputDialog(this);
			signtureDialog.setTitle(R.string.title_change_signture);
			signtureDialog.setOnInputListener(new InputDialog.OnInputListener()
			{
				@Override
				public void onInput(CharSequence input)
				{
					mSetSignture.signature = input.toString();
					showRequestDialog();
					mSetSignture.execute();
				}
			}).setMaxLength(50).setInputHint(R.string.hint_signture).setInputContent(mSignture.getText().toString()).show();
			
			break;
		}
	}

	@Override
	public void onLocalLightweightNotify(Intent intent)
	{
		String event = intent.getStringExtra("key");
		if("account_info_loaded".equals(event))
		{
			TbAccountInfo accountInfo = (TbAccountInfo) intent.getSerializableExtra("value");
			updateAccountInfo(accountInfo);
		}
	}

	@Override
	public Loader<TbAccountInfo> onCreateLoader(int id, Bundle args)
	{
		// An id other than the two loader constants yields a null loader.
		TaskLoader<TbAccountInfo> loader = null;
		switch(id)
		{
		case LOADER_LOAD_ACCOUNT_INFO:
			loader = new TaskLoader<TbAccountInfo>(this, new Callable<TbAccountInfo>()
			{
				@Override
				public TbAccountInfo call() throws Exception
				{
					return DbHelper.queryAccountInfo(AppConfig.getInst().mMy.pin);
				}
			});
			break;
		case LOADER_SAVE_ACCOUNT_INFO:
			loader = new TaskLoader<TbAccountInfo>(this, new Callable<TbAccountInfo>()
			{
				@Override
				public TbAccountInfo call() throws Exception
				{
					// Writes the shared in-memory account and returns that same object, so
					// onLoadFinished redraws with the saved values.
					DbHelper.saveAccountInfo(AppConfig.getInst().mAccountInfo);
					return AppConfig.getInst().mAccountInfo;
				}
			});
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<TbAccountInfo> loader, TbAccountInfo result)
	{
		if(result != null)
		{
			updateAccountInfo(result);
		}
	}

	@Override
	public void onLoaderReset(Loader<TbAccountInfo> loader)
	{
	}

	private void updateAccountInfo(TbAccountInfo accountInfo)
	{
		// Also reached from the account_info_loaded notification, so broadcasts from elsewhere
		// refresh this screen too.
		mAvatarItem.setEnabled(true);
		
		mNickname.setText(accountInfo.nickname);
		mNicknameItem.setEnabled(true);
		
		mSignture.setText(accountInfo.signature);
		mSigntureItem.setEnabled(true);
		
		ImageLoader.getInstance().displayImage(mAvatar, accountInfo.avatar, R.drawable.ic_default_avatar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case CODE_PICK_IMAGE:
				if(data != null)
				{
					@SuppressWarnings("unchecked")
					ArrayList<Image> pathes = (ArrayList<Image>) data.getSerializableExtra("ImagePathes");
					// Only the first picked image is used.
					if(pathes != null && pathes.size() > 0)
					{
						// The preview changes at once, before the upload finishes; on upload error
						// it stays although the avatar was not changed.
						ImageLoader.getInstance().displayImage(mAvatar, pathes.get(0).thumbnailPath);
						showRequestDialog();
						HttpManager.UploadBitmapMessage(this, pathes.get(0).thumbnailPath, "", new TBitmapUploader.TBitMapUploaderListener()
						{
							@Override
							public void onError(String file, String desc, String msgId)
							{
								dismissRequestDialog();
								showMyMsg(false, getString(R.string.notification_image_upload_error));
							}
							
							@Override
							public void onCompleted(String file, String urlTail, String msgId)
							{
								// The request dialog stays up through the second step and is
								// closed by mSetAvatarListener.
								mSetAvatar.avatar = urlTail;
								mSetAvatar.execute();
							}
						});
					}
				}
				break;
			case CODE_CAPTURE:
				// Wraps the camera shot as a single Image and sends it through ActivityImageSelect
				// with CODE_PICK_IMAGE, so its result follows the gallery branch above.
				ArrayList<Image> pathes = new ArrayList<Image>();
				Image path = new Image();
				path.path = mPhotoPath;
				pathes.add(path);
				startActivityForResult(ActivityImageSelect.getIntent(this, pathes), CODE_PICK_IMAGE);
				break;
			}
		}
	}
}
