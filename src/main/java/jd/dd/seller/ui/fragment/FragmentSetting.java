/*
 * Settings screen that shows the signed-in account's nickname, account id and avatar, and routes
 * taps on each row to another screen. Account data reaches the header by two paths. A loader
 * started in onActivityCreated reads the row for the current pin from the local database.
 * onLocalLightweightNotify receives an "account_info_loaded" push carrying a TbAccountInfo. Both
 * paths end in updateAccountInfo, which ignores null data and a detached fragment. The update row
 * raises a progress dialog that stays up until an "ieq_version_control" notification arrives, and
 * logout clears the stored gesture password before leaving for the login screen.
 */
package jd.dd.seller.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.http.HttpManager;
import jd.dd.seller.ui.ActivitySafeSetting;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.ui.base.BaseFragment;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.ImageLoader;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 设置界面
 */

public class FragmentSetting extends BaseFragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<TbAccountInfo> {

	private View mHeadLine, // 头像的线
			mUpdateLine, // 更新的线
			mAboutLine, // 关于的线
			mMessageSetLine, // 消息设置的线
			mChatSetLine, // 聊天设置的线
			mWaiterSetLine, // 客服设置的线
			mFeedBackLine; // 问题反馈的线

	/**
	 * Last account delivered by notification. The loader result is displayed but not stored here,
	 * so onAttach redraws only what a notification delivered and does nothing while this is still
	 * null.
	 */
	private TbAccountInfo mAccountInfo;

	private TextView mNickName, // 用户昵称
			mPin;// 用户账号

	private Button mLoginOutBtn;// 注销用户

	private ImageView mAvatar;// 用户头像

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		updateAccountInfo(mAccountInfo);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			ViewGroup navigationBar, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NavigationBar navigationBar = getNavigationBar();
		navigationBar.setTitle(R.string.title_setting);
		navigationBar.setDisplayOptions(4);
		mHeadLine = view.findViewById(R.id.activity_setting_head_line);
		mNickName = (TextView) view.findViewById(R.id.activity_setting_nick_name);
		mPin = (TextView) view.findViewById(R.id.activity_setting_pin);
		mMessageSetLine = view.findViewById(R.id.activity_setting_message_set_line);
		mChatSetLine = view.findViewById(R.id.activity_setting_chat_set_line);
		mWaiterSetLine = view.findViewById(R.id.activity_setting_waiter_set_line);
		// Hidden at first; only an account notification with a type other than 3 makes it visible,
		// and the loader path never shows it.
		mWaiterSetLine.setVisibility(View.GONE);
		mFeedBackLine = view.findViewById(R.id.activity_setting_feedback_line);
		mUpdateLine = view.findViewById(R.id.activity_setting_update_line);
		mAboutLine = view.findViewById(R.id.activity_setting_about_line);
		mLoginOutBtn = (Button) view.findViewById(R.id.activity_setting_loginout_btn);
		mAvatar = (ImageView) view.findViewById(R.id.activity_setting_head_img);

		// listener
		mHeadLine.setOnClickListener(this);
		mMessageSetLine.setOnClickListener(this);
		mChatSetLine.setOnClickListener(this);
		mWaiterSetLine.setOnClickListener(this);
		// The safety-settings row is looked up inline and not kept in a field; onClick matches it
		// by its id.
		view.findViewById(R.id.safeSetting).setOnClickListener(this);
		mFeedBackLine.setOnClickListener(this);
		mUpdateLine.setOnClickListener(this);
		mAboutLine.setOnClickListener(this);
		mLoginOutBtn.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initData() {
		// restartLoader drops any earlier loader with id 0, unlike initLoader, so every activity
		// creation runs a fresh database query instead of reusing a cached result.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_setting_head_line:// 点击头像栏
			UIHelper.StartActivityUserInfo(getActivity());
			break;

		case R.id.activity_setting_message_set_line:// 点击消息设置
			UIHelper.StartActivityMessageSetting(getActivity());
			break;

		case R.id.activity_setting_chat_set_line:// 点击聊天设置
			UIHelper.StartActivityChatSetting(getActivity());
			break;

		case R.id.safeSetting:
			startActivity(ActivitySafeSetting.getIntent(getActivity()));
			break;	
		case R.id.activity_setting_waiter_set_line:// 点击客服设置
			UIHelper.StartActivityWaiterSetting(getActivity());
			break;

		case R.id.activity_setting_feedback_line:// 点击意见反馈
			UIHelper.StartActivityFeedBack(getActivity());
			break;

		case R.id.activity_setting_update_line:// 点击更新
			// The dialog is not closed after this call; onLocalLightweightNotify closes it when
			// the "ieq_version_control" key arrives.
			showRequestDialog(getString(R.string.label_checking_update));
			HttpManager.upDate(mHostActivity, true);
			break;

		case R.id.activity_setting_about_line:// 点击关于
			UIHelper.StartActivityAbout(getActivity());
			break;

		case R.id.activity_setting_loginout_btn:// 点击登出
			DialogUtil.showDialogWithOkCancel(getActivity(), "退出", getString(R.string.ui_msg_quit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cleared gesture password is written to the database before
							// finish and quitSelf tear the session down, and the login screen is
							// opened last from the finishing host.
							TbMySetting setting=AppConfig.getInst().mMySetting;
							setting.gesture_password=null;
							DbHelper.saveMySetting(setting);
							mHostActivity.finish();
							App.getInst().quitSelf();
							UIHelper.showLoginActivity(mHostActivity,false);
						}
					});
			break;
		default:
			break;
		}
	}	

	@Override
	public void onLocalLightweightNotify(Intent remoteIntent) {
		String key = remoteIntent.getStringExtra("key");

		if("account_info_loaded".equals(key)) {
			TbAccountInfo accountInfo = (TbAccountInfo) remoteIntent.getSerializableExtra("value");
			mAccountInfo = accountInfo;
			updateAccountInfo(mAccountInfo);
			// A null account or type 3 leaves the row's visibility as it is, so once shown it is
			// not hidden again here.
			if(accountInfo != null && accountInfo.type != 3) {
				mWaiterSetLine.setVisibility(View.VISIBLE);
			}
		} else if("ieq_version_control".equals(key)) {
			dismissRequestDialog();
		}
	}
	
	@Override
	public Loader<TbAccountInfo> onCreateLoader(int id, Bundle args) {
		return new TaskLoader<TbAccountInfo>(getActivity(), new Callable<TbAccountInfo>(){
			@Override
			public TbAccountInfo call() throws Exception {
				// Called by TaskLoader to produce the result, keyed by the current user's pin; a
				// null result is skipped by onLoadFinished.
				return DbHelper.queryAccountInfo(AppConfig.getInst().mMy.pin);
			}});
	}

	@Override
	public void onLoadFinished(Loader<TbAccountInfo> loader, TbAccountInfo data) {
		if(data != null) {
			updateAccountInfo(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<TbAccountInfo> loader) {
	}

	private void updateAccountInfo(TbAccountInfo info) {
		// getString needs an attached fragment, so a detached fragment or null info leaves the
		// header untouched. The account line formats userId into R.string.label_account, and the
		// avatar falls back to the default drawable.
		if (getActivity() != null && info != null) {
			mNickName.setText(info.nickname);
			mPin.setText(getString(R.string.label_account, info.userId));
			ImageLoader.getInstance().displayImage(mAvatar, info.avatar, R.drawable.ic_default_avatar);
		}
	}
}
