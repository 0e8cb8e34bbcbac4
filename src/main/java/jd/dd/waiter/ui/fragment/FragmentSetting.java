/*
 * Settings screen that shows the signed-in account and sends each settings row to its own screen.
 * Account details arrive two ways: a loader that reads the account row for the current uid from
 * the database, and an "account_info_loaded" local notification. Both paths end in
 * updateAccountInfo. Logging out runs in stages: the confirm dialog calls preQuit, which starts
 * the push logout with this fragment as listener. The listener callbacks then either close the
 * progress dialog on failure or call safeQuit to end the local session.
 */
package jd.dd.waiter.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.dd.compact.push.ILogoutListener;
import jd.dd.compact.push.PushCompact;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPrefernceUtils;
import jd.dd.waiter.R;
import jd.dd.waiter.http.HttpManager;
import jd.dd.waiter.ui.ActivitySafeSetting;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.ui.widget.RedDotTextView;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.LogUtils;

import me.evvedor.navigationbar.NavigationBar;

public class FragmentSetting extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<TbAccountInfo>, ILogoutListener {

    //账号
    private TextView mPin;

    //设置
    private View mHeadLine;
    /**
     * Rows that carry a red dot, each tied to its own preference key ("rdSettingMsg",
     * "rdSettingWpAddPlugins") in both onViewCreated and onClick.
     */
    private RedDotTextView mRedDotMsg;
    private RedDotTextView mRedDotMsgPlugin;
    private View mChatSetLine;
    private View mWaiterSetLine;
    private View mFeedBackLine;
    private View mUpdateLine;
    private View mAboutLine;
    private Button mLoginOutBtn;

    //用户信息
    private TextView mNickName;
    private ImageView mAvatar;
    /**
     * Last account received through the local notification, kept so onAttach can repaint it; the
     * loader path never sets it.
     */
    private TbAccountInfo mAccountInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Repaints the cached account; does nothing until a notification has stored one, because
        // updateAccountInfo returns on null.
        updateAccountInfo(mAccountInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavigationBar bar = getNavigationBar();
        bar.setTitle(R.string.title_setting);
        bar.setDisplayOptions(4);

        mHeadLine = view.findViewById(R.id.activity_setting_head_line);
        mNickName = (TextView) view.findViewById(R.id.activity_setting_nick_name);
        mPin = (TextView) view.findViewById(R.id.activity_setting_pin);

        mRedDotMsg = (RedDotTextView) view.findViewById(R.id.activity_setting_message_set_line);
        mRedDotMsgPlugin = (RedDotTextView) view.findViewById(R.id.workPlugSetting);
        // Shows each dot from the flag stored under its key; the matching onClick case clears it
        // with the same key, so the key strings must stay identical in both places.
        AppPrefernceUtils.onRedDotViewShowDot(mRedDotMsg, "rdSettingMsg");
        AppPrefernceUtils.onRedDotViewShowDot(mRedDotMsgPlugin, "rdSettingWpAddPlugins");

        mChatSetLine = view.findViewById(R.id.activity_setting_chat_set_line);
        mWaiterSetLine = view.findViewById(R.id.activity_setting_waiter_set_line);
        mFeedBackLine = view.findViewById(R.id.activity_setting_feedback_line);
        mUpdateLine = view.findViewById(R.id.activity_setting_update_line);
        mAboutLine = view.findViewById(R.id.activity_setting_about_line);
        mLoginOutBtn = ((Button) view.findViewById(R.id.activity_setting_loginout_btn));
        mAvatar = ((ImageView) view.findViewById(R.id.activity_setting_head_img));

        mHeadLine.setOnClickListener(this);
        mRedDotMsg.setOnClickListener(this);
        mChatSetLine.setOnClickListener(this);
        mWaiterSetLine.setOnClickListener(this);

        view.findViewById(R.id.safeSetting).setOnClickListener(this);
        view.findViewById(R.id.workDataSetting).setOnClickListener(this);
        mRedDotMsgPlugin.setOnClickListener(this);
        view.findViewById(R.id.chatPlugSetting).setOnClickListener(this);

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
        // restartLoader rather than initLoader, so each onActivityCreated drops any earlier result
        // and queries the database again; onCreateLoader ignores the id 0 and the null args.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_head_line:
                UIHelper.StartActivityUserInfo(getActivity());
                break;
            case R.id.activity_setting_message_set_line:
                UIHelper.StartActivityMessageSetting(getActivity());
                // Clears the dot after starting the screen, so the row stays marked only until its
                // first visit.
                AppPrefernceUtils.onRedDotViewDisableDot(mRedDotMsg, "rdSettingMsg");
                break;
            case R.id.activity_setting_chat_set_line:
                UIHelper.StartActivityChatSetting(getActivity());
                break;
            case R.id.activity_setting_waiter_set_line:
                UIHelper.StartActivityWaiterSetting(getActivity());
                break;
            case R.id.safeSetting:
                startActivity(ActivitySafeSetting.getIntent(getActivity()));
                break;
            case R.id.workDataSetting:
                UIHelper.openWorkDataSettingActivity(getActivity(), 6);
                break;
            case R.id.workPlugSetting:
                // The work and chat plugin rows open the same plugin screen and differ only by the
                // argument passed (1 here, 2 below).
                UIHelper.openPluginManageActivity(getActivity(), 1);
                AppPrefernceUtils.onRedDotViewDisableDot(mRedDotMsgPlugin, "rdSettingWpAddPlugins");
                break;
            case R.id.chatPlugSetting:
                UIHelper.openPluginManageActivity(getActivity(), 2);
                break;
            case R.id.activity_setting_feedback_line:
                UIHelper.StartActivityFeedBack(getActivity());
                break;
            case R.id.activity_setting_update_line:
                // The progress dialog stays up until the "ieq_version_control" notification
                // reaches onLocalLightweightNotify, which dismisses it.
                showRequestDialog(getString(R.string.label_checking_update));
                HttpManager.upDate(mHostActivity, true);
                break;
            case R.id.activity_setting_about_line:
                UIHelper.StartActivityAbout(getActivity());
                break;
            case R.id.activity_setting_loginout_btn:
                // Only the positive button does anything; it starts the logout through preQuit.
                DialogUtil.showDialogWithOkCancel(getActivity(), "退出", getString(R.string.ui_msg_quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preQuit();
                    }
                });
                break;
        }
    }

    @Override
    public void onLogout(int mode, int retcode) {
        // A zero retcode is ignored here, because completion is reported through onFulllyLogout or
        // onTimeout. On a non-zero retcode the dialog closes but safeQuit is not called, so the
        // session stays open.
        if (retcode != 0) {
            dismissRequestDialog();
            LogUtils.d("push logout fail at mode:" + mode);
        }
    }

    @Override
    public void onFulllyLogout() {
        dismissRequestDialog();
        LogUtils.d("push logout onFulllyLogout");
        safeQuit();
    }

    @Override
    public void onTimeout() {
        dismissRequestDialog();
        LogUtils.d("push logout onTimeout");
        // A timed-out push logout still ends the local session, exactly as a full logout does.
        safeQuit();
    }

    private void preQuit() {
        // Whichever logout callback fires closes the progress dialog shown here.
        showRequestDialog();
        PushCompact.logout(this);
    }

    private void safeQuit() {
        // Local teardown runs in this order: clear notifications, wipe the stored gesture
        // password, finish the host, release app state, then show the login screen.
        NotifyUtils.getInst().cancelAll();

        // Uses the in-memory config when it is present and falls back to the database copy when it
        // is null, then saves the cleared password back to the database.
        TbMySetting tbMySetting = MyInfo.mConfig;
        if (tbMySetting == null) {
            tbMySetting = DbHelper.getMySetting();
        }
        tbMySetting.gesture_password = null;
        DbHelper.saveMySetting(tbMySetting);

        mHostActivity.finish();

        AppConfig.getInst().quitSelf();
        UIHelper.showLoginActivity(mHostActivity, -1);
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String key = intent.getStringExtra("key");
        // Stores the account for onAttach, repaints, and shows the waiter settings row unless
        // mallType is 11; nothing here hides the row again.
        if ("account_info_loaded".equals(key)) {
            TbAccountInfo accountInfo = (TbAccountInfo) intent.getSerializableExtra("value");
            mAccountInfo = accountInfo;
            updateAccountInfo(accountInfo);
            if (accountInfo != null && 11 != accountInfo.mallType) {
                mWaiterSetLine.setVisibility(View.VISIBLE);
            }
        } else if ("ieq_version_control".equals(key)) {
            dismissRequestDialog();
        }
    }

    @Override
    public Loader<TbAccountInfo> onCreateLoader(int id, Bundle args) {
        // The uid is read when the callable runs in the loader, not when the loader is created.
        return new TaskLoader<>(getActivity(), new Callable<TbAccountInfo>() {
            @Override
            public TbAccountInfo call() throws Exception {
                return DbHelper.queryAccountInfo(AppConfig.getInst().getUid());
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<TbAccountInfo> loader, TbAccountInfo data) {
        // A null result leaves the labels and avatar as they were.
        if (data != null) {
            updateAccountInfo(data);
        }
    }

    /**
     * The loaded object is not kept in any field, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<TbAccountInfo> loader) {

    }

    private void updateAccountInfo(TbAccountInfo account) {
        // getString needs an attached fragment, hence the activity check; a null account keeps the
        // current display.
        if (getActivity() == null || account == null) {
            return;
        }
        // Shows the user id when nickname is null or empty; for example, a null nickname with
        // userId "abc" shows "abc".
        mNickName.setText(TextUtils.isEmpty(account.nickname) ? account.userId : account.nickname);
        mPin.setText(getString(R.string.label_account, account.userId));
        ImageLoader.getInstance().displayCircleImage(mAvatar, account.avatar, R.drawable.ic_default_avatar);
    }
}
