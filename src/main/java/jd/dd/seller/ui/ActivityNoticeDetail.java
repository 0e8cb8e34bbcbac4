/*
 * Shows one notice category's name, icon and summary, with a switch that turns that category on or
 * off in the signed-in user's settings and a button that deletes every stored notice of that
 * category. The settings object is held by the AppConfig singleton, loaded from the database by
 * the user's pin on first use, changed in memory by the switch and written back only in onDestroy.
 * Clearing runs through loader 0: a confirm dialog restarts it, the background task deletes by
 * type, and onLoadFinished reports success and broadcasts the change with this class name as
 * sender.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.temp.NoticeType;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.ui.util.WiperSwitch;
import jd.dd.seller.util.DialogUtil;

public class ActivityNoticeDetail extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener, LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Intent extra key holding the Serializable NoticeType; the list screen uses the same key
     * string.
     */
    private static final String EXTRA_MESSAGE_TYPE = "MessageType";

    private TextView mName;
    private TextView mSummary;
    private NoticeType mType;
    private WiperSwitch mMessageToggle;

    /**
     * The same instance as AppConfig's mMySetting, so switch changes are visible elsewhere before
     * onDestroy saves them.
     */
    private TbMySetting mSettings;

    /**
     * Builds the intent that opens this screen; the type must be set because onContentChanged
     * dereferences it without a null check.
     */
    public static Intent getIntent(Context context, NoticeType type) {
        Intent intent = new Intent(context, ActivityNoticeDetail.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
    }

    /**
     * Called when setContentView in onCreate installs the layout, so the views and the type are
     * bound here rather than in onCreate.
     */
    @Override
    public void onContentChanged() {
        // Loads the settings only if no other screen has loaded them, keeping one shared copy per
        // process.
        if (AppConfig.getInst().mMySetting == null) {
            AppConfig.getInst().mMySetting = DbHelper.getMySetting(AppConfig.getInst().mMy.pin);
        }
        mSettings = AppConfig.getInst().mMySetting;


        mType = (NoticeType) getIntent().getSerializableExtra(EXTRA_MESSAGE_TYPE);
        mName = (TextView) findViewById(R.id.name);
        mName.setText(mType.nameRes);
        mName.setCompoundDrawablesWithIntrinsicBounds(mType.iconRes, 0, 0, 0);

        mSummary = (TextView) findViewById(R.id.summary);
        // The summary string resource is inserted into the label_message_summary format.
        mSummary.setText(getString(R.string.label_message_summary, getString(mType.summaryRes)));

        mMessageToggle = (WiperSwitch) findViewById(R.id.messageToggle);
        // Picks the settings flag that matches the type; onChanged writes back to the same flag
        // for each case, and both switches must change together if a type is added.
        boolean isChecked = false;
        switch (mType) {
            case SYSTEM:
                isChecked = mSettings.systemNoticeEnable;
                break;
            case COMPLAINT:
                isChecked = mSettings.complaintNoticeEnable;
                break;
            case ORDER:
                isChecked = mSettings.orderNoticeEnable;
                break;
            case PRICE_ALERT:
                isChecked = mSettings.priceAlertNoticeEnable;
                break;
            case REWARD:
                isChecked = mSettings.rewardNoticeEnable;
                break;
            case SERVICE:
                isChecked = mSettings.serviceNoticeEnable;
                break;
            case OTHER:
                isChecked = mSettings.otherNoticeEnable;
                break;
        }
        // The listener is attached only after the stored state is applied, so restoring that value
        // never reaches onChanged.
        mMessageToggle.setChecked(isChecked);
        mMessageToggle.setOnChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearMessages:
                DialogUtil.showDialogWithOkCancel(this, getString(R.string.title_notify), getString(R.string.message_clear_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // restartLoader rather than initLoader, so every confirmation runs a new
                        // delete even if loader 0 has already delivered a result.
                        getSupportLoaderManager().restartLoader(0, null, ActivityNoticeDetail.this);
                    }
                });
                break;
        }
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        TaskLoader<Boolean> loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Notices are keyed by the enum ordinal, so the stored data depends on the
                // declaration order of NoticeType.
                DbHelper.deleteAllNoticeByType(AppConfig.getInst().mMy.pin, mType.ordinal());
                return true;
            }
        });

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        // The task returns true whenever it completes, so a non-null result means the delete ran.
        if (result != null) {
            showMyMsg(true, getString(R.string.notification_notice_delete_success));
            // Sends this class name as the sender; the list screen reloads only when the sender
            // differs from its own class name, so it refreshes after a clear.
            BCLocaLightweight.notifyNoticeChanged(this, getClass().getName());
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        // Changes only the in-memory flag; nothing is persisted until onDestroy.
        switch (mType) {
            case SYSTEM:
                mSettings.systemNoticeEnable = checkState;
                break;
            case COMPLAINT:
                mSettings.complaintNoticeEnable = checkState;
                break;
            case ORDER:
                mSettings.orderNoticeEnable = checkState;
                break;
            case PRICE_ALERT:
                mSettings.priceAlertNoticeEnable = checkState;
                break;
            case REWARD:
                mSettings.rewardNoticeEnable = checkState;
                break;
            case SERVICE:
                mSettings.serviceNoticeEnable = checkState;
                break;
            case OTHER:
                mSettings.otherNoticeEnable = checkState;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves after super.onDestroy, once per screen, storing every toggle made while it was
        // open.
        DbHelper.saveMySetting(mSettings);
    }
}
