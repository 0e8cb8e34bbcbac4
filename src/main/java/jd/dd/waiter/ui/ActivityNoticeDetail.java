/*
 * Shows one notice type, passed in the launching Intent by getIntent, with a switch that turns its
 * notifications on or off and a button that deletes all its stored notices. The switch edits the
 * matching entry in AppConfig.getInst().mNoticeTypes, and onDestroy saves that whole collection
 * through DbHelper.saveNoticeType. Deletion is confirmed in a dialog, run by a TaskLoader, and
 * announced with a local notice-changed broadcast that listeners such as ActivityNoticeList can
 * answer by reloading.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.ImageLoader;

/**
 * 单条信息免打扰设置
 */
public class ActivityNoticeDetail extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener, LoaderManager.LoaderCallbacks<Boolean> {
    /**
     * Extra key under which getIntent stores the TbNoticeType; onContentChanged reads it back with
     * getSerializableExtra.
     */
    private static final String EXTRA_MESSAGE_TYPE = "MessageType";
    private ImageView icon;
    private TextView mName;
    private TextView mSummary;
    private WiperSwitch mMessageToggle;
    private TbMySetting mSettings;
    private TbNoticeType mType;

    public static Intent getIntent(Context context, TbNoticeType type) {
        Intent intent = new Intent(context, ActivityNoticeDetail.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
    }

    @Override
    public void onContentChanged() {
        // Fills the shared settings from the database if they have not been loaded yet.
        if (MyInfo.mConfig == null) {
            MyInfo.mConfig = DbHelper.getMySetting();
        }
        mSettings = MyInfo.mConfig;

        mType = (TbNoticeType) getIntent().getSerializableExtra(EXTRA_MESSAGE_TYPE);

        icon = (ImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.name);
        mName.setText(mType.msgName);
        mSummary = (TextView) findViewById(R.id.summary);
        mSummary.setText(mType.subMsgName);
        mMessageToggle = (WiperSwitch) findViewById(R.id.messageToggle);
        ImageLoader.getInstance().displayImage(icon, mType.icon);
        // The switch starts from the AppConfig entry for this type, not from mType itself, so it
        // matches what onChanged writes and onDestroy saves.
        boolean isNoticeEnable = AppConfig.getInst().mNoticeTypes.get(mType.type).notify;
        mMessageToggle.setChecked(isNoticeEnable);
        mMessageToggle.setOnChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearMessages:
                DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify),
                        getString(R.string.message_clear_notice), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restarting loader 0 runs a fresh delete each time the user
                                // confirms, even if an earlier delete has already finished.
                                getSupportLoaderManager().restartLoader(0, null, ActivityNoticeDetail.this);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new TaskLoader<Boolean>(this, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Deletes every stored notice of this type for the current user; the result is
                // always true once the delete returns.
                DbHelper.deleteAllNoticeByType(AppConfig.getInst().getUid(), mType.type);
                return true;
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        // A null result gets no message. Otherwise a success message is shown and the change is
        // broadcast with this class name as producer.
        if (result != null) {
            showMyMsg(true, getString(R.string.notification_notice_delete_success));
            BCLocaLightweight.notifyNoticeChanged(this, getClass().getName());
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> arg0) {

    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        // Only the in-memory entry changes here; it reaches the database when onDestroy saves all
        // notice types.
        AppConfig.getInst().mNoticeTypes.get(mType.type).notify = checkState;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DbHelper.saveNoticeType(AppConfig.getInst().mNoticeTypes);
    }


}
