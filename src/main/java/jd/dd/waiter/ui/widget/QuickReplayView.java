/*
 * Shows a user's quick-reply phrases, grouped in an expandable list, in one of three states: a
 * sync prompt, an add prompt, or the list itself, with a progress bar during a sync. On
 * construction, a per-user preference flag decides whether phrases load from the local database or
 * the sync prompt appears. Long-press menus lead to edit and delete dialogs, which run HTTP tasks
 * registered with a BaseHelper. Each task's EventLister callback writes a successful result into
 * the database and sends a local refresh notification. A refresh notification handled by
 * onLocalLightweightNotify reloads the phrase list held in AppConfig and pushes it into the
 * adapter.
 */
package jd.dd.waiter.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.protocol.TDeleteAPhase;
import jd.dd.waiter.http.protocol.TDeleteAPhaseGroup;
import jd.dd.waiter.http.protocol.TGetAllPhase;
import jd.dd.waiter.http.protocol.TUpdateAPhase;
import jd.dd.waiter.http.protocol.TUpdateAPhaseGroup;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.adapter.QuickReplyAdapter;
import jd.dd.waiter.ui.base.BaseHelpInterface;
import jd.dd.waiter.ui.base.BaseHelper;
import jd.dd.waiter.ui.temp.EditDialog;
import jd.dd.waiter.ui.temp.ListDialog;
import jd.dd.waiter.ui.util.DialogClickListener;
import jd.dd.waiter.util.DensityUtil;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.InputMethodUtils;

/**
 * 快捷短语界面（同步快捷短语）
 *
 */
public class QuickReplayView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        BaseHelpInterface{

    /**
     * Request codes: each EventLister carries one so that onFinished knows which task's result it
     * is handling, so the five values must stay distinct.
     */
    private static final int WHAT_SYN_GROUP = 0X001;
    private static final int WHAT_UPDATE_GROUP = 0X002;
    private static final int WHAT_DELETE_GROUP = 0X003;
    private static final int WHAT_UPDATE_PHASE = 0X004;
    private static final int WHAT_DELETE_PHASE = 0X005;

    /**
     * Created in init with the hosting Activity and this view as its callback target; it tracks
     * the HTTP tasks, shows and dismisses the request dialog and shows messages.
     */
    private BaseHelper mBaseHelper;

    /**
     * Empty-state pane, holding the tip text plus either the sync button or the add button; the
     * three show* methods switch between this pane, the list pane and the progress bar.
     */
    private View mQuickReplyFirstLl;
    private View mQuickReplyDataLl;
    private TextView mQuickReplayTip;
    private TextView mQuickReplayAddBtn;
    private Button mQuickReplySyncBtn;
    private ExpandableListView mQuickReplyExlv;
    private ProgressBar mQuickReplySyncPb;
    private TextView mBtLeft, mBtRight;

    private String TAG = getClass().getSimpleName();

    /**
     * True when this user has completed a sync before (preference key is uid + "quickreply"), or
     * when no uid is known; it decides the initial state in init.
     */
    private boolean isSync;
    private QuickReplyAdapter mListAdapter;

    private View mXmlView;

    /**
     * Each request field holds only the latest task of its kind; onFinished reads results from
     * these fields rather than from the callback message, so a newer request of the same kind
     * replaces the one whose result is read.
     */
    private TGetAllPhase mTGetAllPhase;

    private TUpdateAPhaseGroup mTUpdateAPhaseGroup;

    private TDeleteAPhaseGroup mTDeleteAPhaseGroup;

    private TUpdateAPhase mTUpdateAPhase;

    private TDeleteAPhase mTDeleteAPhase;

    /**
     * Optional; when set, child row clicks are forwarded to it and otherwise ignored.
     */
    private QuickReplyAdapter.OnPhaseItemClickListener mOnChildClickListener;

    /**
     * Held weakly so this view does not keep the delegate alive; dispatchViewClickEvent clears it
     * once the listener has been collected.
     */
    private WeakReference<View.OnClickListener> mDelagateRef;

    /**
     * Every constructor runs init, which casts the context to Activity, so the view must be
     * created with an Activity context or a ClassCastException is thrown.
     */
    public QuickReplayView(Context context) {
        super(context);
        init();
    }

    public QuickReplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickReplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnChildClickListener(QuickReplyAdapter.OnPhaseItemClickListener listener){
        this.mOnChildClickListener = listener;
    }

    /**
     * The helper is created only in init, so after detaching it is destroyed and not rebuilt if
     * the same view instance is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBaseHelper.destroy();
    }

    /**
     * Lookups and listeners must be set before initQuickReply at the end, because that call
     * changes the visibility of the panes, the button and the progress bar found here.
     */
    private void init() {
        //初始化架包
        mBaseHelper = new BaseHelper((Activity) getContext(), this);
        //初始化布局
        mXmlView = inflate(getContext(), R.layout.quick_reply_layout, null);
        // findViewById on this view can reach the inflated children only after the inflated tree
        // has been added as a child.
        addView(mXmlView);
        setId(R.id.quick_reply_view);
        //处理全局View引用
        mQuickReplyFirstLl = findViewById(R.id.quick_reply_first_ll);
        mQuickReplayTip = (TextView) findViewById(R.id.quick_reply_tip);
        mQuickReplayAddBtn = (Button) findViewById(R.id.quick_reply_add_btn);
        mQuickReplayAddBtn.setOnClickListener(this);
        // The add button stays hidden until showQuickReplayFirstLlAddBtn reveals it for an empty
        // synced list.
        mQuickReplayAddBtn.setVisibility(View.GONE);
        mQuickReplySyncBtn = (Button) findViewById(R.id.quick_reply_sync_btn);
        mQuickReplySyncBtn.setOnClickListener(this);
        //快捷回复数据列表
        mQuickReplyDataLl = findViewById(R.id.quick_reply_data_ll);
        mQuickReplyExlv = (ExpandableListView) findViewById(R.id.quick_reply_exlv);
        // The adapter starts with whatever list AppConfig holds now; initQuickReply may replace
        // that list and then hands the new one over through putGroupData.
        mListAdapter = new QuickReplyAdapter(getContext(), mQuickReplyExlv, AppConfig.getInst().mQuickReplylist);
        mQuickReplyExlv.setAdapter(mListAdapter);
        mQuickReplyExlv.setOnChildClickListener(this);
        mQuickReplyExlv.setOnGroupClickListener(this);
        mQuickReplyExlv.setOnItemLongClickListener(this);

        mBtLeft = (TextView) findViewById(R.id.tv_left);
        mBtLeft.setOnClickListener(this);
        mBtRight = (TextView) findViewById(R.id.tv_right);
        mBtRight.setOnClickListener(this);

        mQuickReplySyncPb = (ProgressBar) findViewById(R.id.quick_reply_sync_pb);
        // Example: uid "u1" reads the boolean stored under "u1quickreply"; true loads from the
        // database, false shows the sync prompt. An empty uid skips the preference and loads from
        // the database.
        String pin = AppConfig.getInst().getUid();
        if (!TextUtils.isEmpty(pin)) {
            isSync = AppPreference.getBoolean(getContext(), pin + "quickreply");
        } else {
            isSync = true;
        }
        initQuickReply(isSync);
    }

    /**
     * False until setCanEdit(true) is called; it switches the button actions and enables the
     * long-press menus.
     */
    private boolean mCanEdit;

    /**
     * Edit mode fills the parent and labels the buttons as add-group and add-phrase. Otherwise the
     * view is 300dp tall, converted to pixels for the device density, and the buttons read update
     * and settings.
     */
    public void setCanEdit(boolean canEdit) {
        this.mCanEdit = canEdit;
        if (mCanEdit) {
            mXmlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            mXmlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 300)));
        }
        mBtRight.setText(mCanEdit ? R.string.add_quick_reply : R.string.title_setting);
        mBtLeft.setText(mCanEdit ? R.string.add_quick_reply_group : R.string.update);
    }

    /**
     * Passing null removes the delegate; tv_left clicks in edit mode then do nothing.
     */
    public void setButtonClickListener(OnClickListener l) {
        if(l == null)
            mDelagateRef = null;
        else {
            mDelagateRef = new WeakReference<OnClickListener>(l);
        }
    }

    /**
     * Forwards the click only while the delegate is still reachable, and drops the stale reference
     * once it has been collected.
     */
    private void dispatchViewClickEvent(View v) {
        if(mDelagateRef != null) {
            View.OnClickListener l = mDelagateRef.get();
            if(l == null) {
                mDelagateRef = null;
            } else {
                l.onClick(v);
            }
        }
    }

    /**
     * When synced, the list is reloaded from the database: a non-empty result shows the list and
     * refreshes the adapter, while null or empty shows the add prompt. When not synced, the
     * database is not read and the sync prompt is shown.
     */
    private void initQuickReply(boolean isSync) {
        if (isSync) {
            AppConfig.getInst().mQuickReplylist = DbHelper.queryAllPhases();
            if (AppConfig.getInst().mQuickReplylist != null && AppConfig.getInst().mQuickReplylist.size() != 0) {
                showQuickReplayData();
                mListAdapter.putGroupData(AppConfig.getInst().mQuickReplylist);
            } else {
                showQuickReplayFirstLlAddBtn();
            }
        } else {
            showQuickReplayFirstLlSynbtn();
        }
    }

    /**
     * The two bottom buttons change meaning with mCanEdit. In edit mode tv_left goes to the
     * external delegate and tv_right opens the add screen; otherwise tv_left starts a sync and
     * tv_right opens the settings (edit) screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //"同步或更新"快捷回复语
            case R.id.tv_left:
                if (mCanEdit) {
                    dispatchViewClickEvent(view);
                } else {
                    getSynPhases();
                }
                break;
            // "添加或设置"回复语
            case R.id.tv_right:
                if (mCanEdit) {
                    UIHelper.openAddQuickReplayActivity(getContext());
                } else {
                    UIHelper.openEditQuickReplayActivity(getContext());
                }
                break;
            //同步快捷回复语
            case R.id.quick_reply_sync_btn:
                getSynPhases();
                break;
            //设置快捷回复语
            case R.id.quick_reply_add_btn:
                UIHelper.openAddQuickReplayActivity(getContext());
            default:
                break;
        }

    }

    /**
     * 获取快捷回复语
     */
    private void getSynPhases() {
        // Registers the task with the helper and attaches its listener before execute, so the
        // completion callback has somewhere to go. Both content panes are hidden behind the
        // progress bar, and every outcome of the sync branch in onFinished picks a pane again and
        // hides the bar.
        mTGetAllPhase = new TGetAllPhase();
        mBaseHelper.addAutoFinishTasker(mTGetAllPhase);
        mTGetAllPhase.setOnEventListener(new EventLister(WHAT_SYN_GROUP));
        mTGetAllPhase.execute();
        mQuickReplySyncPb.setVisibility(VISIBLE);
        mQuickReplyFirstLl.setVisibility(GONE);
        mQuickReplyDataLl.setVisibility(GONE);
    }

    /**
     * 更新快捷回复语分组
     */
    private void updateAPhaseGroup(int groupid, String groupName) {
        mTUpdateAPhaseGroup = new TUpdateAPhaseGroup();
        mBaseHelper.addAutoFinishTasker(mTUpdateAPhaseGroup);
        mTUpdateAPhaseGroup.setParam(groupid, groupName);
        mTUpdateAPhaseGroup.setOnEventListener(new EventLister(WHAT_UPDATE_GROUP));
        mTUpdateAPhaseGroup.execute();
        mBaseHelper.showRequestDialog(null, true);
    }

    /**
     * 删除快捷回复语分组
     */
    private void deleteAPhaseGroup(int groupid) {
        mTDeleteAPhaseGroup = new TDeleteAPhaseGroup();
        mBaseHelper.addAutoFinishTasker(mTDeleteAPhaseGroup);
        mTDeleteAPhaseGroup.setParam(groupid);
        mTDeleteAPhaseGroup.setOnEventListener(new EventLister(WHAT_DELETE_GROUP));
        mTDeleteAPhaseGroup.execute();
        mBaseHelper.showRequestDialog(null, true);
    }

    /**
     * 更新快捷回复语
     */
    private void updateAPhase(int groupid, int phasid, String groupName) {
        mTUpdateAPhase = new TUpdateAPhase();
        mBaseHelper.addAutoFinishTasker(mTUpdateAPhase);
        mTUpdateAPhase.setParam(groupid, phasid, groupName);
        mTUpdateAPhase.setOnEventListener(new EventLister(WHAT_UPDATE_PHASE));
        mTUpdateAPhase.execute();
        mBaseHelper.showRequestDialog(null, true);
    }

    /**
     * 删除快捷回复语
     */
    private void deleteAPhase(int groupid, int phaseid) {
        mTDeleteAPhase = new TDeleteAPhase();
        mBaseHelper.addAutoFinishTasker(mTDeleteAPhase);
        mTDeleteAPhase.setParam(groupid, phaseid);
        mTDeleteAPhase.setOnEventListener(new EventLister(WHAT_DELETE_PHASE));
        mTDeleteAPhase.execute();
        mBaseHelper.showRequestDialog(null, true);
    }

    /**
     * Returns false, so the click is reported as not handled after any forwarding.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        if(mOnChildClickListener != null){
            mOnChildClickListener.onItemClick(expandableListView, view, groupPosition , childPosition, id);
        }
        return false;
    }

    /**
     * Toggles the expand flag on the model object at groupPosition and saves it to the database,
     * so the AppConfig list must be in the same order as the adapter's groups. Returning false
     * lets ExpandableListView perform its own expand or collapse.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        IeqAllPhases.Group  mCurrentGroup =  AppConfig.getInst().mQuickReplylist.get(groupPosition);
        mCurrentGroup.isExpandGroup = !mCurrentGroup.isExpandGroup;
        ImageView icon = (ImageView) view.findViewById(R.id.chatting_bottom_quick_reply_item_icon);
        if(icon != null){
            icon.setSelected(mCurrentGroup.isExpandGroup);
        }
        DbHelper.updateAGroupIsExpand(mCurrentGroup.groupid, mCurrentGroup.isExpandGroup);
        return false;
    }

    /**
     * Long presses do nothing unless mCanEdit is true. The id is read as a packed position: type 0
     * is a group row and type 1 a child row, and anything else returns false. A group with groupid
     * 0 gets no menu but still consumes the press. Ids and names come from tags on the row view,
     * and a missing Integer tag would fail when unboxed to int.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!mCanEdit)
            return false;

        if (ExpandableListView.getPackedPositionType(id) == 0) {
            IeqAllPhases.Group group = (IeqAllPhases.Group) adapterView.getItemAtPosition(position);
            if (group.groupid != 0) {
                onGroupLongClick(view, (Integer) view.getTag(R.id.quick_reply_group_id), (String) view.getTag(R.id.quick_reply_group_name));
            }
            return true;
        } else if (ExpandableListView.getPackedPositionType(id) == 1) {
            onChildLongClick(view, (Integer) view.getTag(R.id.quick_reply_group_id),
                    (Integer) view.getTag(R.id.quick_reply_phase_id),
                    (String) view.getTag(R.id.quick_reply_phase_name));
            return true;
        }
        return false;
    }

    /**
     * Builds a two-entry menu whose order must match the switch: index 0 opens the phrase editor
     * with the current text, index 1 asks to confirm deletion.
     */
    public void onChildLongClick(View view, final int groupid, final int childid, final String content) {
        ArrayList<Object> list = new ArrayList<Object>();
        ListDialog.Data object1 = new ListDialog.Data();
        object1.content = "编辑";
        object1.resourceId = R.drawable.menu_icon_mark;
        list.add(object1);
        ListDialog.Data object2 = new ListDialog.Data();
        object2.content = "删除";
        object2.resourceId = R.drawable.dialog_delete_icon;
        list.add(object2);
        ListDialog dialog = new ListDialog(getContext(), new ListDialog.ListItemClick() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        showEditePhasedialog(content, groupid, childid);
                        break;
                    case 1:
                        showDeletePhasedialog(groupid, childid);
                        break;
                }

            }
        });
        dialog.setListData(list);
        dialog.show();
    }

    /**
     * Same menu as onChildLongClick, but its actions edit or delete the whole group.
     */
    public void onGroupLongClick(View view, final int groupid, final String groupName) {
        ArrayList<Object> list = new ArrayList<Object>();
        ListDialog.Data object1 = new ListDialog.Data();
        object1.content = "编辑";
        object1.resourceId = R.drawable.menu_icon_mark;
        list.add(object1);
        ListDialog.Data object2 = new ListDialog.Data();
        object2.content = "删除";
        object2.resourceId = R.drawable.dialog_delete_icon;
        list.add(object2);
        ListDialog dialog = new ListDialog(getContext(), new ListDialog.ListItemClick() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        showEditeGroupdialog(groupName, groupid);
                        break;
                    case 1:
                        showDeleteGroupdialog(groupid);
                        break;
                }
            }
        });
        dialog.setListData(list);
        dialog.show();
    }

    /**
     * The entered name is trimmed before the empty check, so "   " becomes "" and only shows a
     * prompt, while " abc " is sent as "abc". Input is limited to 20 characters, and the cursor is
     * placed at the end of the current name. The keyboard is hidden on a successful commit or on
     * cancel, but not when the prompt is shown.
     */
    private void showEditeGroupdialog(String text, final int groupid) {
        final EditDialog dialog = new EditDialog(getContext());
        dialog.setOnClickListener(new DialogClickListener() {
            @Override
            public void onCommitClick(String message) {
                if (!TextUtils.isEmpty(message)) {
                    message = message.trim();
                }
                if (!TextUtils.isEmpty(message)) {
                    updateAPhaseGroup(groupid, message);
                    InputMethodUtils.hideImm(getContext(), dialog.getCurrentFocus());
                } else {
                    mBaseHelper.showMsg("请输入分组名称");
                }
            }

            @Override
            public void onCancleClick() {
                InputMethodUtils.hideImm(getContext(), dialog.getCurrentFocus());
            }
        });
        dialog.setEditEms(20);
        dialog.setMaxCount(20);
        dialog.setEditMaxCount(20);
        dialog.setMessage(text);
        dialog.setCurrentPosition(TextUtils.isEmpty(text) ? 0 : text.length());
        dialog.setTitleText("编辑分组");
        dialog.setEditHint("请输入分组名称");
        dialog.show();
    }

    /**
     * Confirm starts deleteAPhaseGroup and cancel does nothing; setCancelable(false) stops the
     * back key from dismissing the dialog, so one of the two buttons must be pressed.
     */
    private void showDeleteGroupdialog(final int groupid) {
        DialogUtil.showDialogWithOkCancel(getContext(), "确定要删除此分组?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAPhaseGroup(groupid);
            }
        }, getResources().getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, getResources().getString(R.string.button_cancel)).setCancelable(false);
    }

    /**
     * Phrase text is checked only for emptiness and is not trimmed, so whatever is typed is sent
     * as is. Input is limited to 700 characters, and the cursor starts at the end of the existing
     * text.
     */
    private void showEditePhasedialog(String text, final int groupid, final int phaseid) {
        final EditDialog dialog = new EditDialog(getContext());
        dialog.setOnClickListener(new DialogClickListener() {

            @Override
            public void onCommitClick(String message) {
                if (!TextUtils.isEmpty(message)) {
                    updateAPhase(groupid, phaseid, message);
                    InputMethodUtils.hideImm(getContext(), dialog.getCurrentFocus());
                } else {
                    mBaseHelper.showMsg("请输入新编辑的快捷短语");
                }
            }

            @Override
            public void onCancleClick() {
                InputMethodUtils.hideImm(getContext(), dialog.getCurrentFocus());
            }
        });
        dialog.setEditEms(700);
        dialog.setMaxCount(700);
        dialog.setEditMaxCount(700);
        dialog.setMessage(text);
        dialog.setCurrentPosition(TextUtils.isEmpty(text) ? 0 : text.length());
        dialog.setTitleText("编辑快捷短语");
        dialog.setEditHint("请输入新编辑的快捷短语");
        dialog.show();
    }

    /**
     * show the delete phase confirmation dialog
     */
    private void showDeletePhasedialog(final int groupid, final int phaseid) {
        // Confirm calls deleteAPhase with the ids captured from the long-pressed row; the dialog
        // cannot be dismissed with the back key.
        DialogUtil.showDialogWithOkCancel(getContext(), "确定要删除此快捷短语?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAPhase(groupid, phaseid);
                    }
                }, getResources().getString(R.string.button_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, getResources().getString(R.string.button_cancel)).setCancelable(false);
    }

    /**
     * Every show* method sets the progress bar and both panes, so exactly one state is visible
     * after any call. This one shows the no-content tip with the add button.
     */
    private void showQuickReplayFirstLlAddBtn() {
        mQuickReplySyncPb.setVisibility(GONE);
        mQuickReplyFirstLl.setVisibility(VISIBLE);
        mQuickReplayTip.setText(R.string.quick_replay_at_no_content_tip);
        mQuickReplySyncBtn.setVisibility(GONE);
        mQuickReplayAddBtn.setVisibility(VISIBLE);
        mQuickReplyDataLl.setVisibility(GONE);
    }

    /**
     * Sync-prompt state: the tip asks for a sync and the sync button replaces the add button.
     */
    private void showQuickReplayFirstLlSynbtn() {
        mQuickReplySyncPb.setVisibility(GONE);
        mQuickReplyFirstLl.setVisibility(VISIBLE);
        mQuickReplayTip.setText(R.string.quick_replay_at_syn_tip);
        mQuickReplySyncBtn.setVisibility(VISIBLE);
        mQuickReplayAddBtn.setVisibility(GONE);
        mQuickReplyDataLl.setVisibility(GONE);
    }

    /**
     * The tip and buttons are left as they are, because their whole pane is hidden.
     */
    private void showQuickReplayData() {
        mQuickReplySyncPb.setVisibility(GONE);
        mQuickReplyFirstLl.setVisibility(GONE);
        mQuickReplyDataLl.setVisibility(VISIBLE);
    }

    /**
     * These interface callbacks are empty; of the BaseHelpInterface callbacks, this view acts only
     * on onLocalLightweightNotify.
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
    }

    @Override
    public void onServiceSentPacket(BaseMessage packet) {
    }

    @Override
    public void onServiceCommand(int what, Object arg0, Object arg1) {
    }

    @Override
    public void onRequestDialogCancel() {

    }

    /**
     * Reacts only to the "refresh_quick_reply" key and repeats the synced branch of
     * initQuickReply: reload from the database, then show the list or the add prompt.
     */
    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String key = intent.getStringExtra("key");
        if (key.equals("refresh_quick_reply")) {
            AppConfig.getInst().mQuickReplylist = DbHelper.queryAllPhases();
            if (AppConfig.getInst().mQuickReplylist != null && AppConfig.getInst().mQuickReplylist.size() != 0) {
                showQuickReplayData();
                mListAdapter.putGroupData(AppConfig.getInst().mQuickReplylist);
            } else {
                showQuickReplayFirstLlAddBtn();
            }
        }
    }

    /**
     * A new instance is made for each request, tagged with one request code, so a single class can
     * handle all five task kinds.
     */
    public class EventLister implements HttpTaskRunner.IEventListener {

        private int what;

        public EventLister(int what) {
            this.what = what;
        }

        @Override
        public void onFinished(Message msg) {
            // Dismissed for every kind, including sync, which shows the progress bar instead of
            // the request dialog.
            mBaseHelper.dismissRequestDialog();
            switch (what) {
                case WHAT_SYN_GROUP:
                    // A sync counts only when the request succeeds, code is 1 and groups is
                    // non-empty. Then the database is cleared before saving, so it holds exactly
                    // the server's groups, and the flag is stored for later constructions. The
                    // adapter receives the new data once the refresh notification is handled. Any
                    // other successful request shows the no-phrases message and the add prompt.
                    if (mTGetAllPhase != null && mTGetAllPhase.requestSuccess()) {
                        IeqAllPhases ieqAllPhases = mTGetAllPhase.mData;
                        boolean isSaveGroup = false;
                        if (mTGetAllPhase.code == 1) {
                            if (ieqAllPhases != null) {
                                mBaseHelper.showMsg("同步快捷回复语成功");
                                if (ieqAllPhases.groups != null && ieqAllPhases.groups.size() > 0) {
                                    DbHelper.deleteAllPhases();
                                    DbHelper.saveAllPhases(ieqAllPhases.groups);
                                    isSaveGroup = true;
                                    AppPreference.putBoolean(getContext(), AppConfig.getInst().getUid() + "quickreply", true);
                                    showQuickReplayData();
                                    BCLocaLightweight.notifyRefreshQuickReplay(getContext());
                                }
                            }
                        }
                        if (!isSaveGroup) {
                            mBaseHelper.showMsg("您还未设置任何快捷短语");
                            showQuickReplayFirstLlAddBtn();
                        }
                    } else {
                        // On a failed request the view falls back to whatever list is already in
                        // memory, or to the add prompt if there is none.
                        mBaseHelper.showMsg("同步快捷短语失败");
                        if(AppConfig.getInst().mQuickReplylist != null && AppConfig.getInst().mQuickReplylist.size() != 0){
                            showQuickReplayData();
                        } else {
                            showQuickReplayFirstLlAddBtn();
                        }
                    }
                    break;
                case WHAT_UPDATE_GROUP:
                    // Code 1 mirrors the change into the database and sends a refresh
                    // notification; the server's msg is shown for any code, and a fixed failure
                    // text only when the request itself failed.
                    if (mTUpdateAPhaseGroup != null && mTUpdateAPhaseGroup.requestSuccess()) {
                        if (mTUpdateAPhaseGroup.code == 1) {
                            DbHelper.updateAPhaseGroup(mTUpdateAPhaseGroup.getGroupid(), mTUpdateAPhaseGroup.getGroupName());
                            BCLocaLightweight.notifyRefreshQuickReplay(getContext());
                        }
                        mBaseHelper.showMsg(mTUpdateAPhaseGroup.msg);
                    } else {
                        mBaseHelper.showMsg("更新分组失败");
                    }
                    break;
                case WHAT_DELETE_GROUP:
                    if (mTDeleteAPhaseGroup != null && mTDeleteAPhaseGroup.requestSuccess()) {
                        if (mTDeleteAPhaseGroup.code == 1) {
                            DbHelper.deleteAPhaseGroup(mTDeleteAPhaseGroup.getGroupid());
                            BCLocaLightweight.notifyRefreshQuickReplay(getContext());
                        }
                        mBaseHelper.showMsg(mTDeleteAPhaseGroup.msg);
                    } else {
                        mBaseHelper.showMsg("删除分组失败");
                    }
                    break;
                case WHAT_UPDATE_PHASE:
                    if (mTUpdateAPhase != null && mTUpdateAPhase.requestSuccess()) {
                        if (mTUpdateAPhase.code == 1) {
                            DbHelper.updateAPhase(mTUpdateAPhase.getGroupid(), mTUpdateAPhase.getPhaseid(), mTUpdateAPhase.getContent());
                            BCLocaLightweight.notifyRefreshQuickReplay(getContext());
                        }
                        mBaseHelper.showMsg(mTUpdateAPhase.msg);
                    } else {
                        mBaseHelper.showMsg("更新快捷短语失败");
                    }
                    break;
                case WHAT_DELETE_PHASE:
                    if (mTDeleteAPhase != null && mTDeleteAPhase.requestSuccess()) {
                        if (mTDeleteAPhase.code == 1) {
                            DbHelper.deleteAPhase(mTDeleteAPhase.getGroupid(), mTDeleteAPhase.getPhaseid());
                            BCLocaLightweight.notifyRefreshQuickReplay(getContext());
                        }
                        mBaseHelper.showMsg(mTDeleteAPhase.msg);
                    } else {
                        mBaseHelper.showMsg("删除快捷短语失败");
                    }
                    break;
            }

            // Afterwards, the task carried in the message loses its listener and the message its
            // task, so the finished task no longer links back to this listener and, through it, to
            // the view.
            if (msg != null && msg.obj != null && msg.obj instanceof TBaseProtocol) {
                TBaseProtocol pro = (TBaseProtocol) msg.obj;
                pro.setOnEventListener(null);
                msg.obj = null;
            }
        }
    }

}
