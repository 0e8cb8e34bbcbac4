/*
 * Lets the user add a quick-reply phrase under a chosen group, or create a new group, and syncs
 * all phrases from the server when the screen opens. Setting the layout in onCreate leads to
 * onContentChanged, which binds the views and calls initData; initData fills the group spinner
 * from the local database and then starts the sync request. Each request (sync, add group, add
 * phrase) is kept in a field, registered with addAutoFinishTasker and given an EventLister tagged
 * with a WHAT_ code. On completion the listener reads the stored request back and updates the
 * database and spinner, then broadcasts a refresh. The selected group position is static, so it
 * carries over to the next instance of this screen.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbPhase;
import jd.cdyjy.jimcore.http.entities.IepAddAPhase;
import jd.cdyjy.jimcore.http.entities.IepAddAPhaseGroup;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.protocol.TAddAPhase;
import jd.dd.waiter.http.protocol.TAddAPhaseGroup;
import jd.dd.waiter.http.protocol.TGetAllPhase;
import jd.dd.waiter.ui.adapter.GroupPickListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.InputDialog;
import jd.dd.waiter.ui.util.AllSelectableSpinner;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class ActivityAddQuickReplay extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Request kind codes; EventLister switches on them to choose which stored request to read.
     */
    private static final int WHAT_ADD_GROUP = 1;
    private static final int WHAT_ADD_PHASE = 2;
    private static final int WHAT_SYN_GROUP = 3;
    private Context mContext;
    private EditText mEtv;
    private TextView mCountTv;
    private TAddAPhaseGroup mTAddGroup;
    private TAddAPhase mTAddPhase;
    private TGetAllPhase mTGetAllPhase;
    private AllSelectableSpinner mGroupSpinner;
    private TextView mAddGroupTv;
    /**
     * Static, so every instance shares it; initGroupData reapplies it only when the list is long
     * enough.
     */
    private static int mGroupSelectePos = 0;
    private GroupPickListAdapter mAdapter;
    /**
     * Handed to the adapter as its item list; initGroupData reads its size to bound the restored
     * selection.
     */
    private ArrayList<Object> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quick_replay);
        mContext = this;
    }

    private void initNavigationBar() {
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(4);

        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.back, 0, R.drawable.ic_back,
                        3));

        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.save, R.string.quick_replay_at_save,
                        R.drawable.bg_state_cancle_button_corners, 5));

        navigationBar.setTitle(R.string.quick_replay_at_title);
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem navigationBarItem) {
        int id = navigationBarItem.getId();
        switch (id) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.save: {
                // Nothing is sent unless a real group is selected and the text is non-blank.
                if (checkInput()) {
                    addNewPhase();
                }
                break;
            }
        }
    }

    private boolean checkInput() {
        boolean isContent = true;
        // -1 is returned both when nothing is selected and for the "no group" placeholder that
        // toggleGroupSpinner inserts, so either case blocks saving.
        if (getGroupId() == -1) {
            showMsg("请选择分组!");
            isContent = false;
        } else {
            // Text is trimmed only for this check, so whitespace-only input such as "   " becomes
            // empty and is rejected. getContent still sends the untrimmed text.
            String str = TextUtils.isEmpty(mEtv.getText()) ? null : mEtv.getText().toString();
            str = TextUtils.isEmpty(str) ? null : str.trim();
            if (!TextUtils.isEmpty(str) && str.length() > 0) {
            } else {
                showMsg("请输入快捷短语内容!");
                isContent = false;
            }
        }
        return isContent;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initNavigationBar();
        mEtv = (EditText) findViewById(R.id.content);
        mEtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Caps the text at 700 characters by deleting the excess and shows how many remain.
            // Pasting 750 characters deletes the last 50 and shows 0; 120 characters shows 580.
            public void afterTextChanged(Editable s) {
                if (s.length() > 700) {
                    s.delete(700, s.length());
                }
                mCountTv.setText((700 - s.length()) + "");
            }
        });
        // mCountTv is looked up after the watcher is added; that works because the watcher only
        // fires on later edits.
        mCountTv = (TextView) findViewById(R.id.count);
        mGroupSpinner = (AllSelectableSpinner) findViewById(R.id.group);
        mGroupSpinner.setOnItemSelectedListener(this);
        mAddGroupTv = (TextView) findViewById(R.id.add_group);
        mAddGroupTv.setOnClickListener(this);
        // Must run after the spinner and adapter views are bound, since initData uses them.
        initData();
    }

    private void initData() {
        mList = new ArrayList<>();
        mAdapter = new GroupPickListAdapter(this);
        mAdapter.setItems(mList);
        mGroupSpinner.setAdapter(mAdapter);
        // Local groups are shown first; the sync started next may replace them when it returns.
        initGroupData();
        getSynPhases();
    }

    /**
     * An empty adapter gets a placeholder row with groupid -1 and the spinner is disabled. A
     * disabled spinner later tells UIAndDbChangeForGroup that only the placeholder is present.
     */
    private void toggleGroupSpinner() {
        if (mAdapter.isEmpty()) {
            TbPhase phase = new TbPhase();
            phase.groupid = -1;
            phase.group_name = App.string(R.string.no_group);
            mAdapter.add(phase);
            mGroupSpinner.setClickable(false);
            mGroupSpinner.setEnabled(false);
        } else {
            mGroupSpinner.setClickable(true);
            mGroupSpinner.setEnabled(true);
        }
    }

    /**
     * Rows come one per stored phrase, so a group can repeat. Only the first row of each run of
     * equal groupid is kept, and null rows are skipped. Groupids 1,1,2,2,3 give three entries
     * (1,2,3), but 1,2,1 gives three entries because the duplicates are not adjacent.
     */
    private void initGroupData() {
        List<TbPhase> phaseGroups = DbHelper.queryPhaseGroups();
        int lastGroupid = -1;
        mAdapter.items().clear();
        for (TbPhase phase : phaseGroups) {
            if (phase != null) {
                if (phase.groupid != lastGroupid) {
                    mAdapter.add(phase);
                    lastGroupid = phase.groupid;
                }
            }
        }
        // Restores the last position only if it exists in the reloaded list; otherwise the
        // spinner's default stays.
        if (mList.size() > mGroupSelectePos) {
            mGroupSpinner.setSelection(mGroupSelectePos);
        }
        toggleGroupSpinner();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTasker();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stored in the static field, so the next instance of this screen starts on the same
        // position.
        mGroupSelectePos = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_group:
                showAddGroupdialog();
                break;

            default:
                break;
        }
    }

    private void showAddGroupdialog() {
        // The group name is limited to 20 characters and trimmed. A blank name shows a prompt
        // instead of sending a request.
        final InputDialog dialog = new InputDialog(this, R.style.CustomInputDialog);
        dialog.setOnInputListener(new InputDialog.OnInputListener() {

            @Override
            public void onInput(CharSequence str) {
                String groupName = str.toString().trim();
                if (!TextUtils.isEmpty(groupName)) {
                    addNewGroup(groupName, true);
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

    // 同步短语
    private void getSynPhases() {
        // Sync always shows the progress dialog; onFinished dismisses it for every request kind.
        mTGetAllPhase = new TGetAllPhase();
        addAutoFinishTasker(mTGetAllPhase);
        mTGetAllPhase.setOnEventListener(new EventLister(WHAT_SYN_GROUP));
        mTGetAllPhase.execute();
        showRequestDialog();
    }

    private void addNewGroup(String msString, boolean isShowdialog) {
        mTAddGroup = new TAddAPhaseGroup();
        mTAddGroup.setParam(msString);
        addAutoFinishTasker(mTAddGroup);
        mTAddGroup.setOnEventListener(new EventLister(WHAT_ADD_GROUP));
        mTAddGroup.execute();
        // The only caller shown passes true, so a progress dialog always appears for a new group.
        if (isShowdialog) {
            showRequestDialog();
        }
    }

    private void addNewPhase() {
        mTAddPhase = new TAddAPhase();
        // The group id is read from the spinner at save time; the content is sent as typed,
        // without trimming.
        mTAddPhase.setParam(getGroupId(), getContent());
        addAutoFinishTasker(mTAddPhase);
        mTAddPhase.setOnEventListener(new EventLister(WHAT_ADD_PHASE));
        mTAddPhase.execute();
        showRequestDialog();
    }

    private int getGroupId() {
        TbPhase o = (TbPhase) mGroupSpinner.getSelectedItem();
        return o != null ? o.groupid : -1;
    }

    private String getGroupIdName() {
        TbPhase o = (TbPhase) mGroupSpinner.getSelectedItem();
        return o.group_name;
    }

    private String getContent() {
        return mEtv.getText().toString();
    }

    /**
     * One instance is made per request and carries its WHAT_ code, because the callback itself
     * only receives a Message.
     */
    public class EventLister implements HttpTaskRunner.IEventListener {
        private int what;

        public EventLister(int what) {
            this.what = what;
        }

        @Override
        public void onFinished(Message msg) {
            dismissRequestDialog();
            switch (what) {
                case WHAT_ADD_GROUP: {
                    // A failed request shows a fixed error. After a successful request the
                    // server's msg is always shown, but the UI and database change only when data
                    // is present and code equals 1.
                    if (mTAddGroup == null || !mTAddGroup.requestSuccess()) {
                        showMsg("添加新分组失败");
                        break;
                    }
                    IepAddAPhaseGroup data = mTAddGroup.mData;
                    if (data != null) {
                        if (mTAddGroup.code == 1) {
                            UIAndDbChangeForGroup(data.groupid, mTAddGroup.getGroupName());
                        }
                    }
                    showMsg(mTAddGroup.msg);
                    break;
                }
                case WHAT_ADD_PHASE: {
                    if (mTAddPhase == null || !mTAddPhase.requestSuccess()) {
                        showMsg("添加快捷短語失敗!");
                        break;
                    }
                    IepAddAPhase data = mTAddPhase.mData;
                    if (data != null) {
                        if (mTAddPhase.code == 1) {
                            // Group id and name are read from the spinner when the reply arrives,
                            // so the phrase is saved under whatever group is selected at that
                            // moment.
                            UIAndDbChangeForPhase(getGroupId(), getGroupIdName(), data.phaseid,
                                    data.order, mTAddPhase.getContent());
                        }
                    }
                    showMsg(mTAddPhase.msg);
                    break;
                }
                case WHAT_SYN_GROUP: {
                    // A failed sync is silent and leaves the local groups as they were.
                    if (mTGetAllPhase == null || !mTGetAllPhase.requestSuccess()) {
                        break;
                    }
                    IeqAllPhases data = mTGetAllPhase.mData;
                    if (mTGetAllPhase.code == 1) {
                        if (data != null) {
                            // Sets a flag in preferences under a per-user key, the uid followed by
                            // "quickreply".
                            AppPreference.putBoolean(mContext, AppConfig.getInst().getUid()
                                    + "quickreply", true);
                            // Local phrases are replaced only if the server returned at least one
                            // group, so an empty result never wipes the database.
                            if (data.groups != null && data.groups.size() > 0) {
                                DbHelper.deleteAllPhases();
                                DbHelper.saveAllPhases(data.groups);
                                initGroupData();
                                BCLocaLightweight.notifyRefreshQuickReplay(mContext);
                            }
                        }
                    }
                    break;
                }
            }

            // Detaches the listener from the finished protocol and clears msg.obj so the message
            // no longer references it.
            if (msg != null && msg.obj != null && msg.obj instanceof TBaseProtocol) {
                TBaseProtocol obj = (TBaseProtocol) msg.obj;
                obj.setOnEventListener(null);
                msg.obj = null;
            }
        }
    }

    private void UIAndDbChangeForGroup(int groupid, String group_name) {
        // A disabled spinner means the adapter holds only the placeholder, which is removed before
        // the real group is added.
        if (!mGroupSpinner.isClickable()) {
            mAdapter.items().clear();
            mAdapter.notifyDataSetChanged();
        }
        TbPhase phase = new TbPhase();
        phase.groupid = groupid;
        phase.group_name = group_name;
        mAdapter.add(phase);
        toggleGroupSpinner();
        // Selects the group just appended, which is the last item.
        mGroupSpinner.setSelection(mAdapter.getCount() - 1);
        DbHelper.saveAPhaseGroup(phase);
        BCLocaLightweight.notifyRefreshQuickReplay(this);
    }

    private void UIAndDbChangeForPhase(int groupid, String group_name, int phaseid,
            int phase_order, String phase_name) {
        // Builds a full row (group plus phrase) and saves it, broadcasts a refresh, then closes
        // the screen.
        TbPhase phase = new TbPhase();
        phase.groupid = groupid;
        phase.group_name = group_name;
        phase.phaseid = phaseid;
        phase.phase_order = phase_order;
        phase.phase_name = phase_name;
        DbHelper.saveAPhaseGroup(phase);
        BCLocaLightweight.notifyRefreshQuickReplay(this);
        finish();
    }
}
