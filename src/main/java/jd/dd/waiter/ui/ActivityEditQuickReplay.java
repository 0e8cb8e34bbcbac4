/*
 * Shows the quick-reply list in edit mode and handles adding a phrase group. Setting the content
 * view triggers onContentChanged, where the navigation bar and QuickReplayView are wired, and the
 * view reports its buttons back through onClick. A new group name goes from the input dialog to a
 * TAddAPhaseGroup request, and only when the server accepts it is the group stored locally and a
 * refresh broadcast sent so the quick-reply lists reload.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbPhase;
import jd.cdyjy.jimcore.http.entities.IepAddAPhaseGroup;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.protocol.TAddAPhaseGroup;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.InputDialog;
import jd.dd.waiter.ui.widget.QuickReplayView;
import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * Quick-reply settings: the phrase list in edit mode. Its right button adds a phrase, its left
 * button adds a group here, and a long press renames or deletes through the view itself.
 */
public class ActivityEditQuickReplay extends BaseActivity implements View.OnClickListener {

    private QuickReplayView mQuickReplayView;
    private TAddAPhaseGroup mTAddGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_quick_replay);
    }

    @Override
    public void onContentChanged() {
        // Runs as a result of setContentView in onCreate, so the views looked up here already
        // exist.
        super.onContentChanged();
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.back, 0, R.drawable.ic_back, 3));
        navigationBar.setTitle(R.string.title_setting);
        mQuickReplayView = (QuickReplayView) findViewById(R.id.quick_reply_view);
        // Edit mode plus this activity as button listener is what turns the shared list view into
        // the settings screen.
        mQuickReplayView.setCanEdit(true);
        mQuickReplayView.setButtonClickListener(this);
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem navigationBarItem) {
        if (navigationBarItem.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled here; clicks on other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_left:
                showAddGroupdialog();
                break;
            default:
                break;
        }
    }

    private void showAddGroupdialog() {
        final InputDialog dialog = new InputDialog(this, R.style.CustomInputDialog);
        dialog.setOnInputListener(new InputDialog.OnInputListener() {

            @Override
            public void onInput(CharSequence str) {
                // The name is trimmed, so a name of only spaces is refused with a prompt instead
                // of being sent.
                String groupName = str.toString().trim();
                if (!TextUtils.isEmpty(groupName)) {
                    addNewGroup(groupName);
                } else {
                    showMsg("请输入分组名称");
                }
            }
        });
        dialog.setMaxLength(20);
        dialog.setTitle("添加分组");
        dialog.setInputHint("请输入分组名称");
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.show();
    }

    private void addNewGroup(String groupName) {
        mTAddGroup = new TAddAPhaseGroup();
        mTAddGroup.setParam(groupName);
        // The task is handed to the activity before it runs; the listener set below is what reacts
        // when it ends.
        addAutoFinishTasker(mTAddGroup);
        mTAddGroup.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                dismissRequestDialog();
                // A failed request only shows the failure text; nothing is stored.
                if (mTAddGroup == null || !mTAddGroup.requestSuccess()) {
                    showMsg("添加新分组失败");
                    return;
                }
                IepAddAPhaseGroup data = mTAddGroup.mData;
                // Code 1 with a body is the accepted case: the group gets the server's groupid and
                // the name the task was sent with, is saved in the phrase table, and the broadcast
                // tells the quick-reply views to reload.
                if (data != null && mTAddGroup.code == 1) {
                    TbPhase phase = new TbPhase();
                    phase.groupid = data.groupid;
                    phase.group_name = mTAddGroup.getGroupName();
                    DbHelper.saveAPhaseGroup(phase);
                    BCLocaLightweight.notifyRefreshQuickReplay(ActivityEditQuickReplay.this);
                }
                // The server's message is shown in the accepted case and also when the code is not
                // 1.
                showMsg(mTAddGroup.msg);
            }
        });
        mTAddGroup.execute();
        // The waiting dialog is closed first thing in onFinished, whatever the outcome.
        showRequestDialog();
    }
}
