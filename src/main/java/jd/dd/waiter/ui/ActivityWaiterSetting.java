/*
 * Edits two automatic replies, a first-contact reply and a leave reply, each shown as an on/off
 * switch with a text line. Settings come from the AutoReplyEntities cached in AppConfig. When
 * nothing is cached yet, the screen asks the service for the jd_shop_autoreply setting and shows a
 * waiting dialog. It fills the views once onServiceReceivedPacket sees the matching reply. Tapping
 * a text line, or turning on a switch that has no text, opens an edit dialog whose result flows
 * through onReplyContentChanged. Every accepted change ends in updataFile, which rebuilds the
 * entities, writes them to the pin's auto-reply file on a background executor and replaces the
 * cached copy.
 */
package jd.dd.waiter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_sys_setting;
import jd.cdyjy.jimcore.tcp.syssetting.SysSettingFactory;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.task.CommonExecutor;
import jd.dd.waiter.ui.temp.EditDialog;
import jd.dd.waiter.ui.util.DialogClickListener;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.JSONUtils;
import jd.dd.waiter.util.jss.autoreply.AutoReplyEntities;
import jd.dd.waiter.util.jss.autoreply.AutoReplyEntity;

public class ActivityWaiterSetting extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener {

    private static String TAG = ActivityWaiterSetting.class.getSimpleName();
    private WiperSwitch mFistConsultsSwitch;

    private TextView mFistConsultsText;

    private WiperSwitch mLeftsSwitch;
    private TextView mLeftsSwitchText;



    /**
     * No view shows or edits this entity; it exists only so the muteReplyMsg slot is written back
     * on each save.
     */
    private AutoReplyEntity mHangupEntity;

    private View mAutoAnswerContent;
    private View mLeftAutoAnswerContent;

    /**
     * These back the two editable lines and stay null until initViewData runs or a click, edit or
     * save creates an empty disabled one, so each method that uses them creates its own default
     * first.
     */
    private AutoReplyEntity mFistConsultsEntity;
    private AutoReplyEntity mLeftAutoAnswerEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiter_setting);
        initView();
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);
        if (AsyncUtils.checkInValid(this)) {
            return;
        }

        if (packet == null) {
            return;
        }

        String type = packet.type;
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // Only the sys-setting reply named jd_shop_autoreply is handled; other packet types and
        // setting names return without closing the waiting dialog.
        if ("get_sys_setting".equals(type) && packet instanceof down_get_sys_setting) {
            down_get_sys_setting.Body dragBody = ((down_get_sys_setting) packet).body;
            final String name = dragBody.name;
            if ("jd_shop_autoreply".equals(name)) {
                // the core has kept the server's rules in the pin's file
                AppConfig.getInst().mAutoReplyEntitys = JSONUtils.getObjectFromFileAndAssertsFile(SysSettingFactory.getPinAutoReplyFile(),
                        SysSettingFactory.VERSION_OLD, SysSettingFactory.VERSION, AutoReplyEntities.class);
                // The dialog opened in initView is closed only here, after the cache is refreshed,
                // and initdata then reads that refreshed cache.
                dismissRequestDialog();
                initdata();
            }
        }

    }

    /**
     * @desc 初始化控件
     */
    private void initView() {
        mAutoAnswerContent = findViewById(R.id.activity_waiter_setting_auto_answer_content_line);
        mLeftAutoAnswerContent = findViewById(R.id.activity_waiter_setting_left_content_line);

        // Both whole rows take clicks, not only their text, and both go to onClick.
        mAutoAnswerContent.setOnClickListener(this);
        mLeftAutoAnswerContent.setOnClickListener(this);

        mFistConsultsSwitch = (WiperSwitch) findViewById(R.id.activity_waiter_setting_auto_answer_fist_cb);
        mLeftsSwitch = (WiperSwitch) findViewById(R.id.activity_waiter_setting_left_auto_answer_cb);

        // Switch changes go to onChanged, which may open the edit dialog instead of saving.
        mFistConsultsSwitch.setOnChangedListener(this);
        mLeftsSwitch.setOnChangedListener(this);

        mFistConsultsText = (TextView) findViewById(R.id.activity_waiter_setting_content_text);
        mLeftsSwitchText = (TextView) findViewById(R.id.activity_waiter_setting_left_content_text);

        findViewById(R.id.activity_waiter_setting_quick_reply).setOnClickListener(this);
        // Entities may already be cached from an earlier visit; only a null cache triggers the
        // server request below.
        AutoReplyEntities entities = AppConfig.getInst().mAutoReplyEntitys;
        if (entities == null) {
            // 尚无配置时向服务端请求
            ServiceManager.getInstance().sendGetSysSettingMsg("jd_shop_autoreply");
            // This dialog stays up until onServiceReceivedPacket handles the jd_shop_autoreply
            // reply.
            showRequestDialog();
        } else {
            initdata();
        }

    }

    /**
     * Fills the views from whatever AppConfig holds now; a null cache leaves the views and entity
     * fields unchanged.
     */
    private void initdata() {
        initViewData(AppConfig.getInst().mAutoReplyEntitys);
    }

    /**
     * Opens a 500-character edit dialog for slot code 0 (first reply) or 1 (leave reply). Commit
     * passes the typed text, while the cancel button and a back-cancel both pass null.
     * onReplyContentChanged treats null as empty, so a switch with no saved text is turned back
     * off.
     */
    private void showEditDialog(final int code, String content, String hint) {
        EditDialog dialog = new EditDialog(this);
        dialog.setOnClickListener(new DialogClickListener() {

            @Override
            public void onCommitClick(String msg) {
                onReplyContentChanged(code, msg);
            }

            @Override
            public void onCancleClick() {
                onReplyContentChanged(code, null);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onReplyContentChanged(code, null);
            }
        });
        dialog.setEditHint(hint);
        dialog.setMessage(content);
        dialog.setTitleText(App.string(R.string.title_setting));
        dialog.setEditMaxCount(500);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_waiter_setting_quick_reply:
                UIHelper.openAddQuickReplayActivity(this);
                break;
            case R.id.activity_waiter_setting_auto_answer_content_line:// 首次自动应答
                // Creating an empty disabled entity first lets the dialog open even before
                // settings have loaded; the dialog then starts with empty content.
                if (mFistConsultsEntity == null) {
                    mFistConsultsEntity = new AutoReplyEntity("firstReplyMsg", false, "");
                }
                showEditDialog(0, mFistConsultsEntity.getContent(), App.string(R.string.hint_auto_reply_first));
                break;
            case R.id.activity_waiter_setting_left_content_line:// 自动离开
                if (mLeftAutoAnswerEntity == null) {
                    mLeftAutoAnswerEntity = new AutoReplyEntity("leaveReplyMsg", false, "");
                }
                showEditDialog(1, mLeftAutoAnswerEntity.getContent(), App.string(R.string.hint_auto_reply_hang));
                break;
        }
    }

    /**
     * 自动回复内容发生改变
     * @param requestCode 请求吗
     */
    private void onReplyContentChanged(int requestCode, String content) {
        // Empty or null text never overwrites a stored message; at most it switches the matching
        // toggle off. Example: cancelling the leave dialog with no leave text saved unchecks
        // mLeftsSwitch and saves nothing.
        if (TextUtils.isEmpty(content)) {
            onReplyContentIsEmpty(requestCode);
            return;
        }
        switch (requestCode) {
            case 0:
                mFistConsultsText.setText(content);
                if (mFistConsultsEntity == null) {
                    mFistConsultsEntity = new AutoReplyEntity("firstReplyMsg", false, "");
                }
                mFistConsultsEntity.setContent(content);
                // The enabled flag follows the switch as it is now, so saving text does not by
                // itself turn the reply on.
                mFistConsultsEntity.setEnable(mFistConsultsSwitch.isChecked());
                break;
            case 1:
                mLeftsSwitchText.setText(content);
                if (mLeftAutoAnswerEntity == null) {
                    mLeftAutoAnswerEntity = new AutoReplyEntity("leaveReplyMsg", false, "");
                }
                mLeftAutoAnswerEntity.setContent(content);
                mLeftAutoAnswerEntity.setEnable(mLeftsSwitch.isChecked());
                break;
            // Any code other than 0 or 1 returns before saving.
            default:
                return;
        }
        updataFile();
    }

    /**
     * 自动回复内容为空(删除内容)
     */
    private void onReplyContentIsEmpty(int code) {
        // Any code other than 0 selects the leave entity and switch, so an unknown code behaves
        // like 1 here.
        final AutoReplyEntity fistEntity = code == 0 ? mFistConsultsEntity
                : mLeftAutoAnswerEntity;
        final WiperSwitch fistSwitch = code == 0 ? mFistConsultsSwitch : mLeftsSwitch;
        // The switch is unchecked only when no text is stored; with existing text, both the old
        // message and the switch state stay.
        if ((fistEntity == null || TextUtils.isEmpty(fistEntity.getContent())) && fistSwitch != null) {
            fistSwitch.setChecked(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is reused as the slot code 0 or 1, and the text comes from the Shortcut
        // extra; a result with no data is ignored.
        if (data != null) {
            String content = data.getStringExtra("Shortcut");
            onReplyContentChanged(requestCode, content);
        }
    }

    /*
     * 滑动接口
     */
    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        // A switch with no text can't be enabled directly. The edit dialog opens and nothing is
        // saved, and a later cancel unchecks the switch again.
        AutoReplyEntity fistEntity;
        switch (wiperSwitch.getId()) {

            case R.id.activity_waiter_setting_auto_answer_fist_cb://首次回复
                fistEntity = mFistConsultsEntity;
                if (fistEntity == null || TextUtils.isEmpty(fistEntity.getContent())) {
                    showEditDialog(0, null, App.string(R.string.hint_auto_reply_first));
                    return;
                }
                // The switch's current checked state is stored, not the checkState argument.
                mFistConsultsEntity.setEnable(mFistConsultsSwitch.isChecked());
                break;
            case R.id.activity_waiter_setting_left_auto_answer_cb: //自动离开
                fistEntity = mLeftAutoAnswerEntity;
                if (fistEntity == null || TextUtils.isEmpty(fistEntity.getContent())) {
                    showEditDialog(1, null, App.string(R.string.hint_auto_reply_hang));
                    return;
                }
                mLeftAutoAnswerEntity.setEnable(mLeftsSwitch.isChecked());
                break;
            default:
                return;
        }
        updataFile();
    }

    /*
     * 对自动回复的entity进行初始化
     */
    public void initViewData(AutoReplyEntities mAutoReplyEntitys) {
        if (mAutoReplyEntitys != null) {

            // Missing slots become empty disabled entities, so after this block both edited
            // entities and mHangupEntity are non-null.
            mFistConsultsEntity = mAutoReplyEntitys.firstReplyMsg;
            if (mFistConsultsEntity == null) {
                mFistConsultsEntity = new AutoReplyEntity("firstReplyMsg", false, "");
            }
            mFistConsultsSwitch.setChecked(mFistConsultsEntity.isEnable());
            // Empty content leaves the text view's current text as it is.
            if (!TextUtils.isEmpty(mFistConsultsEntity.getContent())) {
                mFistConsultsText.setText(mFistConsultsEntity.getContent());
            }

            mLeftAutoAnswerEntity = mAutoReplyEntitys.leaveReplyMsg;
            if (mLeftAutoAnswerEntity == null) {
                mLeftAutoAnswerEntity = new AutoReplyEntity("leaveReplyMsg", false, "");
            }
            mLeftsSwitch.setChecked(mLeftAutoAnswerEntity.isEnable());
            if (!TextUtils.isEmpty(mLeftAutoAnswerEntity.getContent())) {
                mLeftsSwitchText.setText(mLeftAutoAnswerEntity.getContent());
            }

            // muteReplyMsg is loaded here, and updataFile copies it into the saved
            // entities.
            mHangupEntity = mAutoReplyEntitys.muteReplyMsg;
            if (mHangupEntity == null) {
                mHangupEntity = new AutoReplyEntity("muteReplyMsg", false, "");
            }
        }
    }

    /*
     * 更新文件
     */
    public void updataFile() {
        // Null entities here mean settings never loaded; empty disabled ones are saved in their
        // place.
        if (mFistConsultsEntity == null) {
            mFistConsultsEntity = new AutoReplyEntity("firstReplyMsg", false, "");
        }
        if (mLeftAutoAnswerEntity == null) {
            mLeftAutoAnswerEntity = new AutoReplyEntity("leaveReplyMsg", false, "");
        }
        AppConfig.getInst().mAutoReplyEntitys = null; // clear
        // The new container holds the same entity objects as the fields, so later edits to those
        // entities also change the cached copy.
        final AutoReplyEntities entities = new AutoReplyEntities();
        entities.firstReplyMsg = mFistConsultsEntity;
        entities.leaveReplyMsg = mLeftAutoAnswerEntity;
        entities.muteReplyMsg = mHangupEntity;
        // The file write runs on the shared executor so the UI thread doesn't wait; the cache
        // below is replaced at once, without waiting for the write.
        CommonExecutor.instance().submit(new Runnable() {

            @Override
            public void run() {
                JSONUtils.saveJsonToFile(entities, SysSettingFactory.getPinAutoReplyFile(), 1);

            }
        });

        AppConfig.getInst().mAutoReplyEntitys = entities;

    }

}
