/*
 * Shows the list of recent conversations, one row per last message, and keeps it current from TCP
 * packets, service commands and local broadcasts. The rows live in one MessageAdapter, created
 * once and kept when the view is re-created. A LastMessageTask runs background work chosen by a
 * numeric id and reports back through onTaskFinish, where the id decides how the adapter changes.
 * The left popup reloads rows for a filter from AppConfig, and the long-click dialog deletes,
 * stars or completes a conversation in the database, the AppConfig cache and on the server. After
 * most changes the adapter is sorted or notified, and showNoneMessage toggles the empty
 * placeholder.
 */
package jd.dd.waiter.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_card;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.down.down_set_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.message_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tcp.protocol.up.set_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.up.status_sub;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.ActivityRecentChattingSearch;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.adapter.MessageAdapter;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.task.LastMessageTask;
import jd.dd.waiter.ui.temp.ListDialog;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.ui.widget.log.JLogSender;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.ViewUtils;
import jd.dd.waiter.util.worktask.BaseWorkTask;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * Acts as a BaseWorkInterface, so LastMessageTask results come back to onTaskFinish. As an
 * IFragmentPageSelectedListener it forwards page selection to a child fragment.
 */
public class FragmentChatList extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        BaseWorkTask.BaseWorkInterface, IFragmentPageSelectedListener {
    private static final String TAG = FragmentChatList.class.getSimpleName();
    // 左邊菜单項
    public static final int FILTER_ALL = -1;
    public static final int FILTER_UNMARK = 0;
    public static final int FILTER_MARK = 1;
    public static final int FILTER_COMPLETE = 2;
    /**
     * The filter now on screen. When it is -1, rows stay in the list after their flag changes in
     * the long-click dialog; any other value removes rows that stop matching.
     */
    private int mFilter = -1;

    /**
     * Kept across view re-creation, so onCreateView inflates the layout only the first time.
     */
    private View mRootView;
    private View mSearchBox;
    private ListView mListView;
    /**
     * Placeholder that showNoneMessage shows while the adapter has no items.
     */
    private View mNoneMessgaeView;
    private MessageAdapter mAdapter;

    /**
     * Both popups are built in initPopMenu: the left one picks a filter and the right one holds
     * bulk actions. Their clicks reach onClick.
     */
    private OverflowPopWindow mLeftMenu;
    private OverflowPopWindow mRightMenu;

    private View mLeftAll;
    private View mLeftStar;
    private View mLeftComplete;
    private View mLeftNone;
    /**
     * 更新操作
     */
    private LastMessageTask mLastMessageTask;

    /**
     * A single worker thread, so ReadAll's database updates and read receipts run in submission
     * order and off the UI thread.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * 判断最近消息的时间范围（5分钟）
     */
    final private long LEAVE_TIME = 5 * 60 * 1000;
    /**
     * Given to MessageAdapter. Any message it receives only re-checks the empty placeholder.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNoneMessage();
        }
    };
    /**
     * Lets updateLastMsg post notifyDataSetChanged to the looper of the thread that constructed
     * this fragment, rather than calling it directly.
     */
    private Handler mViewRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both receivers are registered here, before any view exists, so their callbacks can fire
        // as soon as the fragment is created.
        super.onCreate(savedInstanceState);
        // ------- 注册本地广播，接受UI刷新指令 --------
        registerLocalNotifyReceiver();
        // ------ 注册tcp消息收发广播 ---------
        registServiceNotifyBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, Bundle savedInstanceState) {
        // Reusing the inflated root keeps the list view and its state when the fragment's view is
        // torn down and rebuilt.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_messages, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The task and the first load happen once per fragment instance. This runs after
        // onViewCreated, so initView has already built mAdapter, which load needs.
        if (mLastMessageTask == null) {
            mLastMessageTask = new LastMessageTask(getActivity(), this, 1);
            load();
        }
    }

    public void initActionBar() {
        NavigationBar navigationBar = getNavigationBar();
        // The ids R.id.filter, R.id.contactList and R.id.add are the cases handled in
        // onNavigationItemClick.
        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.filter, 0, R.drawable.icon_filter, 3));
        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.contactList, 0, R.drawable.tab_contacts, 5));
        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.add, 0, R.drawable.icon_more, 5));
        initActionBarAtCustomerView(R.layout.title_simple, R.string.title_chat_list);
    }

    private void initView(View view) {
        initActionBar();
        // Each view creation wires the listeners again and attaches the existing adapter to the
        // new ListView.
        mSearchBox = (View) view.findViewById(R.id.searchBox);
        mSearchBox.setOnClickListener(this);
        mNoneMessgaeView = view.findViewById(R.id.empty);
        mListView = (ListView) view.findViewById(R.id.activity_messages_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // A re-created view keeps the adapter and its rows; the load runs only once.
        if (mAdapter == null) {
            mAdapter = new MessageAdapter(getActivity(), mHandler);
        }
        mListView.setAdapter(mAdapter);
        // The popups are rebuilt on every view creation, so they always inflate against the
        // current activity.
        initPopMenu();
    }

    private void initPopMenu() {
        // left
        View actionflow = LayoutInflater.from(getActivity()).inflate(R.layout.layout_message_left_overflow_item, null, false);
        // Each of the four left entries sets mFilter to one FILTER constant in onClick.
        mLeftAll = actionflow.findViewById(R.id.layout_messages_left_overflow_item_all_layout);
        mLeftAll.setOnClickListener(this);
        mLeftStar = actionflow.findViewById(R.id.layout_messages_left_overflow_item_star_layout);
        mLeftStar.setOnClickListener(this);
        mLeftComplete = actionflow.findViewById(R.id.layout_messages_left_overflow_item_complete_layout);
        mLeftComplete.setOnClickListener(this);
        mLeftNone = actionflow.findViewById(R.id.layout_messages_left_overflow_item_none_layout);
        mLeftNone.setOnClickListener(this);
        mLeftMenu = new OverflowPopWindow(getActivity(), actionflow, R.style.Scorpio_Animation_Top);
        // right
        View rightflow = LayoutInflater.from(getActivity()).inflate(R.layout.layout_message_right_overflow_item, null, false);
        // The four right entries share this fragment as their click listener; onClick tells them
        // apart by view id.
        List<View> mButtons = ViewUtils.findViewsById(rightflow,
                R.id.layout_messages_right_overflow_item_chat_layout,
                R.id.layout_messages_right_overflow_item_readed_layout,
                R.id.layout_messages_right_overflow_item_clear_layout,
                R.id.layout_messages_right_overflow_item_scan_layout);
        ViewUtils.setViewsClickListener(this, mButtons);
        mRightMenu = new OverflowPopWindow(getActivity(), rightflow, R.style.Scorpio_Animation_Top);
    }

    private void showLeftMenu(View v) {
        mLeftMenu.showPopupWindow(v);
    }

    private void showRightMenu(View v) {
        mRightMenu.showPopupWindow(v);
    }

    //主要处理备注名以及头像更新
    private void fillContactItem(ArrayList<TbLastMessage> list) {
        // Changes the given rows in place. For workmates, the contact is looked up by
        // lastMsgTarget; for other rows it is looked up by app_pin, and rows without an app_pin
        // are skipped. A nickname or avatar is only overwritten with a non-empty value, so a
        // missing or blank cache entry keeps the row's own data.
        if (list != null && !list.isEmpty()) {
            TbContactUser contactUser;
            for (TbLastMessage lastMessage : list) {
                if (lastMessage.isWorkMate) {
                    contactUser = AppConfig.getInst().getContactInfo(lastMessage.lastMsgTarget);
                    if (contactUser != null) {
                        if (!TextUtils.isEmpty(contactUser.nickname)) {
                            lastMessage.nickname = contactUser.nickname;
                        }
                        if (!TextUtils.isEmpty(contactUser.avatar)) {
                            lastMessage.avatar = contactUser.avatar;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(lastMessage.app_pin)) {
                        TbCustomer customer = AppConfig.getInst().getMyCustomer(lastMessage.app_pin);
                        if (customer != null) {
                            if (!TextUtils.isEmpty(customer.nickname)) {
                                lastMessage.nickname = customer.nickname;
                            }
                            if (!TextUtils.isEmpty(customer.avatar)) {
                                lastMessage.avatar = customer.avatar;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both popups and the search box. Every popup branch dismisses its popup, even
        // when the cached list is null.
        switch (v.getId()) {
            case R.id.layout_messages_left_overflow_item_all_layout:
                // 我的全部聊天列表
                mFilter = FILTER_ALL;
                // The cached list is copied before the adapter gets it, so later adapter changes
                // do not touch the AppConfig list. A null result leaves the current rows in place
                // while mFilter still changes.
                ArrayList<TbLastMessage> list_all = AppConfig.getInst().getLastMessages(FILTER_ALL);
                if (list_all != null) {
                    // This call does not refresh the UI; toggleEmptyViewAfterSort then sorts,
                    // notifies and updates the placeholder.
                    mAdapter.addAllNoNotifyUI(new ArrayList(list_all));
                    toggleEmptyViewAfterSort();
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_left_overflow_item_star_layout:
                // 显示标星的item
                mFilter = FILTER_MARK;
                ArrayList<TbLastMessage> list = AppConfig.getInst().getLastMessages(FILTER_MARK);
                if (list != null) {
                    mAdapter.addAllNoNotifyUI(new ArrayList(list));
                    toggleEmptyViewAfterSort();
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_left_overflow_item_complete_layout:
                // 显示完成的item
                mFilter = FILTER_COMPLETE;
                ArrayList<TbLastMessage> list_complete = AppConfig.getInst().getLastMessages(FILTER_COMPLETE);
                if (list_complete != null) {
                    mAdapter.addAllNoNotifyUI(new ArrayList(list_complete));
                    toggleEmptyViewAfterSort();
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_left_overflow_item_none_layout:
                // 显示默认的item
                mFilter = FILTER_UNMARK;
                ArrayList<TbLastMessage> list_unmark = AppConfig.getInst().getLastMessages(FILTER_UNMARK);
                if (list_unmark != null) {
                    // Only the unmarked branch refreshes names and avatars first, and it replaces
                    // the rows through setItems instead of addAllNoNotifyUI.
                    fillContactItem(list_unmark);
                    mAdapter.setItems(new ArrayList<TbLastMessage>(list_unmark));
                    toggleEmptyViewAfterSort();
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_right_overflow_item_chat_layout:
                mRightMenu.dismiss();
                break;
            case R.id.layout_messages_right_overflow_item_readed_layout:
                // 全部已读
                ReadAll();
                mRightMenu.dismiss();
                JLogSender.sendSessionLongClickLog("readAll");
                break;
            case R.id.layout_messages_right_overflow_item_clear_layout:
                // 清空所有聊天
                mRightMenu.dismiss();
                // Nothing is cleared unless the positive button is pressed. Then the database is
                // cleared first, then the adapter is emptied, then the unread badge counts are
                // recomputed through the broadcast.
                DialogUtil.showDialogWithOkCancel(getContext(), App.string(R.string.dialog_content_clear_session), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //清除列表的数据,同时清除所有会话记录
                            String mypin = AppConfig.getInst().getUid();
                            DbHelper.clearLastMsgList(mypin);
                            DbHelper.updateAllMsgRead(mypin);//清除未读
                            // 更新界面
                            if (mAdapter != null) {
                                mAdapter.removeAll();
                            }
                            // 通知红点较正信息
                            BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                        }

                    }
                });
                JLogSender.sendSessionLongClickLog("clear");
                break;
            case R.id.layout_messages_right_overflow_item_scan_layout:
                // 扫一扫服务编码
                mRightMenu.dismiss();
                UIHelper.startZxing(getContext(), 0);
                break;
            case R.id.searchBox:
                // Tapping the search box opens the recent-chat search screen.
                Intent intent = new Intent(getActivity(), ActivityRecentChattingSearch.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * The adapter shows everything as read at once. The database work and the read receipts follow
     * on the executor thread, and the badge broadcast is sent only when
     * updateAllMsgReadOnlyForUnreadState returns true.
     */
    private void ReadAll() {
        mAdapter.updateAllRead();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                DbHelper.markAsReadAllMsgList();
                // The receipts are gathered between markAsReadAllMsgList and
                // updateAllMsgReadOnlyForUnreadState, so the receipt query runs before that second
                // update.
                SendUnReadMsg();
                if (DbHelper.updateAllMsgReadOnlyForUnreadState(AppConfig.getInst().getUid())) {
                    // 通知红点较正信息
                    BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                }
            }
        });
    }

    /**
     * Runs on the executor thread. It builds one receipt for each item whose mid is above 0. For
     * example, items with mids 120, 0 and 87 give two receipts. A null list sends nothing.
     */
    private void SendUnReadMsg() {
        //发送未读消息的已读回执
        ArrayList<DbHelper.MaxMidItem> list = DbHelper.getUnReadMsgByMaxMid(AppConfig.getInst().getUid());
        if (list != null) {
            final ArrayList<msg_read_ack.BodyRead> bodys = new ArrayList<>();
            for (DbHelper.MaxMidItem item : list) {
                if (item.mid > 0) {
                    msg_read_ack.BodyRead body = new msg_read_ack.BodyRead();
                    body.sender = item.sender;
                    body.mid = item.mid;
                    bodys.add(body);
                }
            }
            // The packet is sent from the UI thread, and only if at least one receipt was built;
            // mHostActivity must still be set when this runs.
            mHostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!bodys.isEmpty())
                        ServiceManager.getInstance().sendReadMsgNotifyPacket(bodys);
                }
            });

        }
    }


    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        // Both menu items anchor their popup to the navigation item's own view.
        switch (item.getId()) {
            case R.id.filter:
                // 左侧标记有弹窗按钮
                showLeftMenu(item.getView());
                break;
            case R.id.contactList:
                // 通讯录按钮
                UIHelper.showOrganizationListActivity(mHostActivity, null, false, true);
                break;
            case R.id.add:
                // 右侧加号
                showRightMenu(item.getView());
                break;
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {

        // Chat and staff messages do nothing here apart from the final showNoneMessage.
        if (packet.type.equals("chat_message") || packet.type.equals("staff_message")) {
            // 收到的聊天消息不在此处理
        } else if (packet.type.equals("ack") && packet instanceof message_ack) {
            // The ack goes to task id 2 with the live item list. onTaskFinish has no branch for id
            // 2.
            mLastMessageTask.startWorkById(2, packet, mAdapter.items());
        } else if (packet.type.equals("msg_read_ack")) {
            // Each receipt body becomes an app_pin key from its sender and app. That row's unread
            // count is updated, the list refreshed, and the badge broadcast sent once per body.
            msg_read_ack entity = (msg_read_ack) packet;
            if (entity.body != null) {
                for (msg_read_ack.BodyRead body : entity.body) {
                    String app_pin = CommonUtil.formatAppPin(body.sender, body.app);
                    mAdapter.updateUnReadCount(app_pin);
                    toggleEmptyView();
                    //通知红点较正信息
                    BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                }
            }
        } else if (packet.type.equals("failure")) {
            // A failure without a body returns early, which also skips the closing
            // showNoneMessage.
            failure result = (failure) packet;
            if (result.body == null) {
                return;
            }
            // Failures with a body go to task 14, whose finish only refreshes the list.
            mLastMessageTask.startWorkById(14, packet, mAdapter.items());
        } else if (packet.type.equals("get_customer_starred_flag")) {
            // The instanceof check means a packet of this type but another class is ignored.
            if (packet instanceof down_get_customer_starred_flag) {
                down_get_customer_starred_flag flag = (down_get_customer_starred_flag) packet;
                if (flag.body != null) {
                    mAdapter.updateCustomerFlag(flag.body);
                    toggleEmptyView();
                }
            }
        } else if ("get_card".equals(packet.type)) {
            down_get_card result = (down_get_card) packet;
            // The card body goes to task 7 together with the adapter itself; the finish for id 7
            // only refreshes the list.
            mLastMessageTask.startWorkById(7, result.body, mAdapter);
        } else if ("set_customer_starred_flag".equals(packet.type)) {
            down_set_customer_starred_flag.Body body = ((down_set_customer_starred_flag) packet).body;
            // A resultCode of 1 shows the success toast; any other value shows the retry message.
            if (1 == body.resultCode) {
                showMsg("设置成功！");
            } else {
                showMsg("设置失败，请重新尝试");
            }
        }
        // Every path except a failure without a body ends by re-checking the placeholder.
        showNoneMessage();
    }

    @Override
    public void onServiceSentPacket(BaseMessage _packet) {
        // Only outgoing chat and staff messages start task 1. Its result is merged in the case 1
        // branch of onTaskFinish.
        if (_packet != null && (_packet.type.equals("chat_message") || _packet.type.equals("staff_message"))) {
            mLastMessageTask.startWorkById(1, _packet);
        }
    }

    // 本地广播，处理 通知 和 UI刷新命令
    @Override
    public void onLocalLightweightNotify(Intent intent) {
        // Broadcasts are dropped once the host activity is gone. isDestroyed exists from API 17,
        // so older devices only check for null.
        if (mHostActivity == null || (Build.VERSION.SDK_INT >= 17) && mHostActivity.isDestroyed()) {
            return;
        }
        super.onLocalLightweightNotify(intent);
        // The key extra picks the action. The meaning of the value extras depends on the action:
        // for drafts, value3 is the app; for unread counts, value4 is the app and value3 is the
        // count.
        final String action = intent.getStringExtra("key");
        // 更新聊天列表信息
        if (action.equals("update_chatlist_with_draft")) {
            String uid = intent.getStringExtra("value");
            String app = intent.getStringExtra("value3");
            String app_pin = CommonUtil.formatAppPin(uid, app);
            TbLastMessage tmpLastMsg = null;
            // A conversation that is not yet in the adapter gets a presence subscription before
            // its row is merged in.
            if (mAdapter.getContactByPin(app_pin) == null) {
                getStatus(uid, app);
            }
            // The row comes from the AppConfig cache, not from the intent. A workmate's avatar and
            // nickname are refreshed from contact info only when the new value is non-empty and
            // different. If the cache has no entry, nothing changes.
            tmpLastMsg = AppConfig.getInst().getLastMessage(app_pin);
            if (tmpLastMsg != null) {
                if (tmpLastMsg.isWorkMate) {
                    TbContactUser contact = AppConfig.getInst().getContactInfo(tmpLastMsg.lastMsgTarget);
                    if (contact != null) {
                        if (!TextUtils.isEmpty(contact.avatar) && 
                                !contact.avatar.equals(tmpLastMsg.avatar)) {
                            tmpLastMsg.avatar = contact.avatar;
                        }
                        if (!TextUtils.isEmpty(contact.nickname) && 
                                !contact.nickname.equals(tmpLastMsg.nickname)) {
                            tmpLastMsg.nickname = contact.nickname;
                        }
                    }
                }
                mAdapter.updateLastMsg(tmpLastMsg);
                toggleEmptyViewAfterSort();
            }

        } else if (action.equals("update_chatlist_unread_count")) {
            String uid = intent.getStringExtra("value");
            String app = intent.getStringExtra("value4");
            String app_pin = CommonUtil.formatAppPin(uid, app);
            // A missing count extra is read as 0.
            int count = intent.getIntExtra("value3", 0);
            mAdapter.updateLastMsgCount(app_pin, count);
            toggleEmptyViewAfterSort();
        } else if (action.equals("chat_list_cleared")) {
            if (mAdapter != null) {
                mAdapter.removeAll();
                toggleEmptyView();
            }
        } else if (action.equals("empty_all_msg")) {
            mAdapter.updateAllContentNull();
        } else if (action.equals("update_contact_info")) {
            mAdapter.updateWrokmateInfo();
            toggleEmptyView();
        } else if (action.equals("chat_message_cleared")) {
            String pin = intent.getStringExtra("value");
            String app = intent.getStringExtra("value3");
            String app_pin = CommonUtil.formatAppPin(pin, app);
            // Task 13 returns the app_pin, and the case 13 branch of onTaskFinish blanks that
            // row's displayed content.
            mLastMessageTask.startWorkById(13, app_pin);
        } else if (action.equals("presence_changed")) {
            toggleEmptyView();
        }
    }

    /**
     * Used after changes that can reorder rows, such as a new last message or a different unread
     * count.
     */
    private void toggleEmptyViewAfterSort() {
        mAdapter.sort();
        toggleEmptyView();
    }

    /**
     * Used when row contents change but their order does not.
     */
    private void toggleEmptyView() {
        mAdapter.notifyDataSetChanged();
        showNoneMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows with a lastMsgTarget open a chat; a row that has only a groupId does nothing
        // when tapped.
        TbLastMessage msg = (TbLastMessage) mAdapter.getItem(position);
        if (msg != null && msg.lastMsgTarget != null) {
            UIHelper.showChatActivity(mHostActivity, msg.lastMsgTarget, msg.app, msg.isWorkMate);
        } else if (msg != null && msg.groupId != null) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The row is captured as a final value, so the dialog callback works on this object even
        // if the list has changed since the long click.
        final TbLastMessage msg = (TbLastMessage) mAdapter.getItem(position);
        final int itemPosition = position;
        if (msg == null) {
            return true;
        }
        // The option order must match the positions in the callback: 0 deletes, 1 toggles the
        // star, 2 toggles completion. Workmate rows get only the delete entry, so positions 1 and
        // 2 never reach them.
        ArrayList<Object> list = new ArrayList<>();
        ListDialog.Data object = new ListDialog.Data();
        object.content = getResources().getString(R.string.delete_conversation);
        object.resourceId = R.drawable.dialog_delete_icon;
        list.add(object);

        // 添加标记选项
        if (!msg.isWorkMate) {
            // A filter value other than -1, 0, 1 or 2 adds no mark options, which leaves only
            // delete.
            switch (msg.filter) {
                case FILTER_UNMARK:
                // An unset filter of -1 gets the same options as unmarked. In the handler below,
                // -1 is treated as unmarked as well.
                case -1:
                    ListDialog.Data object1 = new ListDialog.Data();
                    object1.content = getResources().getString(R.string.mark_star);
                    object1.resourceId = R.drawable.menu_icon_mark;
                    list.add(object1);


                    ListDialog.Data object2 = new ListDialog.Data();
                    object2.content = getResources().getString(R.string.mark_tick);
                    object2.resourceId = R.drawable.menu_icon_complete;
                    list.add(object2);

                    break;
                case FILTER_MARK:

                    ListDialog.Data object1_mark = new ListDialog.Data();
                    object1_mark.content = getResources().getString(R.string.unmark_start);
                    object1_mark.resourceId = R.drawable.menu_icon_unmark;
                    list.add(object1_mark);

                    ListDialog.Data object2_mark = new ListDialog.Data();
                    object2_mark.content = getResources().getString(R.string.mark_tick);
                    object2_mark.resourceId = R.drawable.menu_icon_complete;
                    list.add(object2_mark);

                    break;
                case FILTER_COMPLETE:

                    ListDialog.Data object1_complete = new ListDialog.Data();
                    object1_complete.content = getResources().getString(R.string.mark_star);
                    object1_complete.resourceId = R.drawable.menu_icon_mark;
                    list.add(object1_complete);

                    ListDialog.Data object2_complete = new ListDialog.Data();
                    object2_complete.content = getResources().getString(R.string.unmark_tick);
                    object2_complete.resourceId = R.drawable.menu_icon_uncomplete;
                    list.add(object2_complete);
                    break;
            }
        }
        // The position here is the index in the option list built above.
        ListDialog dialog = new ListDialog(getActivity(), new ListDialog.ListItemClick() {
            @Override
            public void onItemClick(int position) {
                if (msg == null) {
                    return;
                }
                switch (position) {
                    case 0:
                        // 删除对话
                        // 删除数据库中最后一条记录
                        DbHelper.deleteLastMsgList(msg.app_pin,msg.chatType);
                        // 更新当前所有与该用户的消息状态为已读
                        DbHelper.updateAllMsgReadAtFrom(msg.mypin, msg.app_pin);
                        // The pressed row is removed wherever it has moved since the long click.
                        mAdapter.remove(msg);
                        // The conversation is also removed from the in-memory AppConfig copy, so
                        // it matches the deleted database row.
                        AppConfig.getInst().removeLastMessage(msg.app_pin);
                        // 更新null显示
                        showNoneMessage();
                        JLogSender.sendSessionLongClickLog("delete");
                        // 发送广播接收，刷新红点较正信息
                        BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                        break;
                    case 1:
                        // 切换标星
                        // The new flag is chosen from and written to the captured msg, wherever
                        // its row has moved since the long click.
                        if (msg.filter == FILTER_UNMARK || msg.filter == -1) {
                            // Star toggle: unmarked (0) or unset (-1) becomes 1, starred (1)
                            // becomes 0, and completed (2) becomes starred (1).
                            msg.filter = FILTER_MARK; // 标星
                        } else if (msg.filter == FILTER_MARK) {
                            msg.filter = FILTER_UNMARK; // 取消标星
                        } else if (msg.filter == FILTER_COMPLETE) {
                            msg.filter = FILTER_MARK; // 标星
                        }
                        // For example, while the starred filter (1) is shown, un-starring sets the
                        // filter to 0; since 0 differs from 1, the row leaves the list. With
                        // FILTER_ALL (-1), the row stays.
                        if (msg.filter != mFilter && mFilter != -1) {
                            // 不再符合当前过滤条件，从列表中移除
                            mAdapter.remove(msg);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The new flag is written to the database, the AppConfig cache and the
                        // server, the last through setListItemMark with the flag as status.
                        DbHelper.updateLastMessage(msg, "filter");
                        // 内存中相同
                        AppConfig.getInst().putLastMessage(msg);
                        if (msg.filter == FILTER_MARK) {
                            JLogSender.sendSessionLongClickLog("star");
                        } else {
                            JLogSender.sendSessionLongClickLog("starCancel");
                        }
                        setListItemMark(msg.filter, msg.lastMsgTarget, msg.app);
                        break;
                    case 2:
                        // 切换已完成
                        // Both unmarked and starred rows become completed, so the second option
                        // always reads as mark or unmark complete.
                        if (msg.filter == FILTER_UNMARK || msg.filter == -1) {
                            // Completion toggle: 0, -1 and 1 all become 2, and 2 becomes unmarked
                            // (0).
                            msg.filter = FILTER_COMPLETE; // 标记已完成
                        } else if (msg.filter == FILTER_MARK) {
                            // 从标星升级变成已完成
                            msg.filter = FILTER_COMPLETE; // 标记已完成
                        } else if (msg.filter == FILTER_COMPLETE) {
                            msg.filter = FILTER_UNMARK; // 取消标记已完成
                        }
                        // For example, while the completed filter (2) is shown, un-completing sets
                        // the filter to 0, so the row is removed; with FILTER_ALL, it stays.
                        if (msg.filter != mFilter && mFilter != -1) {
                            // 不再符合当前过滤条件，从列表中移除
                            mAdapter.remove(msg);
                        }
                        mAdapter.notifyDataSetChanged();
                        DbHelper.updateLastMessage(msg, "filter");
                        AppConfig.getInst().putLastMessage(msg);
                        if (msg.filter == FILTER_COMPLETE) {
                            JLogSender.sendSessionLongClickLog("complete");
                        } else {
                            JLogSender.sendSessionLongClickLog("completeCancel");
                        }
                        setListItemMark(msg.filter, msg.lastMsgTarget, msg.app);
                        break;
                    default:
                        break;
                }
            }
        });
        // 显示备注
        if (TextUtils.isEmpty(msg.nickname)) {
            // Without a nickname, the dialog title falls back to the raw lastMsgTarget.
            dialog.setTitleText(msg.lastMsgTarget);
        } else {
            dialog.setTitleText(msg.nickname);
        }
        dialog.setListData(list);
        dialog.show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }


    /**
     * initAdapterItems fills the rows at once from the AppConfig snapshot. When task 11 finishes,
     * its database rows replace them through setItems in onTaskFinish.
     */
    private void load() {
        // 取数据库中最后消息并显示在列表中
        mLastMessageTask.startWorkById(11);
        initAdapterItems();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageSelected() {
        // Page selection is passed on only to a child fragment in the R.id.connection container
        // that implements the same interface.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.connection);
        if (f instanceof IFragmentPageSelectedListener) {
            IFragmentPageSelectedListener l = (IFragmentPageSelectedListener) f;
            l.onPageSelected();
        }
    }

    /**
     * 获取名片
     */
    public static void getCustumerInfo(final String pin, final String app) {
        // Sends a get_card request for one pin and app. A reply packet of type get_card is routed
        // to task 7 in onServiceReceivedPacket.
        ArrayList<get_card.Body> users = new ArrayList<>();
        get_card.Body user = new get_card.Body();
        user.app = app;
        user.pin = pin;
        users.add(user);
        ServiceManager.getInstance().sendGetCard(users);
        LogUtils.e("TK", "-------------getCard---FragmentChatList---getCustumerInfo");
    }

    /**
     * 根据pin获取状态
     */
    public static void getStatus(final String uid, final String app) {
        // Subscribes to presence for one contact, on behalf of the logged-in uid from AppConfig.
        ArrayList<status_sub.Body> uids = new ArrayList<>();
        status_sub.Body body = new status_sub.Body();
        body.uid = uid;
        body.app = app;
        uids.add(body);
        ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), uids);
    }

    /**
     * 标记需要过滤的item
     *
     * @param mark
     * @param customer
     */
    public void setListItemMark(int mark, String customer, String app) {
        // The mark value becomes the server status. The set_customer_starred_flag reply shows a
        // success or failure toast in onServiceReceivedPacket.
        set_customer_starred_flag.Body body = new set_customer_starred_flag.Body();
        body.app = app;
        body.pin = customer;
        body.status = mark;
        ServiceManager.getInstance().sendSetCustomerStarredFlag(body);
    }

    /**
     * 请求服务端最近聊天记录列表
     */
    public void getLastMsgList() {
        // Called from the case 12 branch of onTaskFinish.
        ServiceManager.getInstance().sendChatSessionLog(true);
    }


    private void showNoneMessage() {
        // Touches a view, so callers must be on the UI thread. It reads the adapter's current
        // items and does not notify the adapter.
        if (mAdapter.items().isEmpty()) {
            mNoneMessgaeView.setVisibility(View.VISIBLE);
        } else {
            mNoneMessgaeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceCommand(int what, final Object object1, final Object object2) {
        // After login, presence is re-subscribed in batches of 10. For example, 23 rows send 10,
        // then 10, then the last 3. Nothing is sent when App.getPin is empty.
        if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == what) {
            // 按10个一组重新订阅列表中联系人的状态
            String pin = App.getPin();
            if (!TextUtils.isEmpty(pin)) {
                ArrayList<status_sub.Body> uids = new ArrayList<>();
                int count = 0;
                for (Object object : mAdapter.items()) {
                    TbLastMessage msg = (TbLastMessage) object;
                    status_sub.Body body = new status_sub.Body();
                    body.uid = msg.lastMsgTarget;
                    body.app = msg.app;
                    uids.add(body);
                    if (10 == ++count) {
                        // 需要获取状态 10个一组发送
                        ServiceManager.getInstance().sendStatusSub(pin, uids);

                        count = 0;
                        // The same list object is cleared and refilled for the next batch.
                        uids.clear();
                    }
                }
                //发送剩下的
                if (!uids.isEmpty()) {
                    LogUtils.d("-------------------sendStatusSub3");
                    ServiceManager.getInstance().sendStatusSub(pin, uids);
                }
            }
        } else if (TcpConstant.NOTIFY_UPDATE_PRESENCE_STATE == what) {
            //刷新界面
            toggleEmptyView();
        } else if (1153 == what) {
            LogUtils.d(TAG, "onServiceCommand-->>NOTIFY_INIT_RECENT_CONTACT_FINISHED");
            // The log text names this event. This branch and the next both rebuild the rows from
            // the AppConfig snapshot.
            initAdapterItems();
        } else if (1152 == what) {
            LogUtils.d(TAG, "onServiceCommand-->>NOTIFY_INIT_RECENT_CONTACT_ERROR");
            initAdapterItems();
        } else if (TcpConstant.NOTIFY_GET_RECENT_CONTACT == what) {
            // 更新最后一条消息
            initChatSessionLog();
        } else if (1155 == what) {
            // 更新聊天列表(历史最新消息)
            initChatSessionLog();
        } else if (1174 == what) {
            // 更新头像，备注
            if (object1 != null) {
                // object1 goes to task 4 together with the adapter, and the finish for id 4 only
                // refreshes the list. A null object1 starts nothing.
                mLastMessageTask.startWorkById(4, object1, mAdapter);
            }
        } else if (TcpConstant.NOTIFY_BATCH_INCOME_MSG_RECV == what) {
            // 撤回消息后更新对应会话的最后一条消息
            HashMap<String, TbLastMessage> lastMsgs = (HashMap<String, TbLastMessage>) object2;
            // object1 maps to TbChatMessages and object2 to TbLastMessage. The last messages are
            // looked up by each chat message's msgid, so both maps must share that key. The badge
            // broadcast is sent even when either map is null or empty.
            HashMap<String, TbChatMessages> localMsgs = (HashMap<String, TbChatMessages>) object1;
            TbLastMessage tmpLastMsg = null;
            if (localMsgs != null && !localMsgs.isEmpty() && lastMsgs != null) {
                for (TbChatMessages msg : localMsgs.values()) {
                    tmpLastMsg = lastMsgs.get(msg.msgid);
                    if (tmpLastMsg != null) {
                        updateLastMsg(tmpLastMsg, msg);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            BCLocaLightweight.notifyRefreshAllUnreadMsgCount(getActivity(), null);
        }
    }

    private void initAdapterItems() {
        // A null or empty snapshot keeps the current rows and only updates the placeholder and the
        // badge counts.
        Map<String, TbLastMessage> lastMessageMap = AppConfig.getInst().getLastMessageSnapshot();
        if (lastMessageMap != null && !lastMessageMap.isEmpty()) {
            mAdapter.setItems(lastMessageMap.values());
        }
        showNoneMessage();
        // 发送广播接收，刷新红点较正信息
        BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
    }

    private void initChatSessionLog() {
        // Task 0 gets the live item list. Its result list is merged row by row in the case 0
        // branch of onTaskFinish.
        mLastMessageTask.startWorkById(0, mAdapter.items());
    }

    /**
     * 以同步时间判断最近一条消息是否在5分钟内
     *
     * @param pin
     * @return
     */
    private boolean isInMinute(String pin) {
        // Both times are converted to milliseconds and compared with LEAVE_TIME (300,000 ms). For
        // example, a message 4 minutes before the synchronized time gives 240,000 and returns
        // true; exactly 5 minutes returns false.
        TbLastMessage lastMessage = DbHelper.getLastMsg(pin, 1);
        long msgTime = DateUtils.convertDateTime2TimeMsec(lastMessage.lastMsgTime);
        long currentTime = DateUtils
                .convertDateTime2TimeMsec(AppConfig.getInst().getSynchronizedTime());
        return (currentTime - msgTime) < LEAVE_TIME;
    }

    @Override
    public void onTaskFinish(int id, ArrayList<Object> object) {
        // Each result list carries its payload starting at index 0; ids without a case are
        // ignored.
        switch (id) {
            case 0:
                if (object != null && object.size() > 0) {
                    // Every returned message is merged first, and the list is then sorted once,
                    // not after each merge.
                    ArrayList<TbLastMessage> lastMessages = (ArrayList<TbLastMessage>) object.get(0);
                    if (lastMessages != null && lastMessages.size() > 0) {
                        for (TbLastMessage lastMessage : lastMessages) {
                            mAdapter.updateLastMsg(lastMessage);
                        }
                        //排序中调用了notifadapter
                        toggleEmptyViewAfterSort();
                        // 收到消息后更新红点提示
                        BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                    }
                }
                break;
            case 1:
                if (object != null && object.size() > 0) {
                    // 发送消息后，更新最新消息，时间，标星和备注信息
                    TbLastMessage lastMsg = (TbLastMessage) object.get(0);
                    // A conversation not yet in the adapter gets a presence subscription. A
                    // missing contact or customer entry triggers a get_card request, which is
                    // keyed by lastMsgTarget and app in both cases.
                    if (!mAdapter.HasUser(lastMsg.app_pin)) {
                        ArrayList<status_sub.Body> uids = new ArrayList<>();
                        status_sub.Body body = new status_sub.Body();
                        body.uid = lastMsg.lastMsgTarget;
                        body.app = lastMsg.app;
                        uids.add(body);
                        ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(),
                                uids);
                    }

                    if (lastMsg.isWorkMate) {
                        TbContactUser contactUser = AppConfig.getInst().getContactInfo(lastMsg.lastMsgTarget);
                        if (contactUser == null) {
                            getCustumerInfo(lastMsg.lastMsgTarget, lastMsg.app);
                        }
                    } else {
                        TbCustomer customer = AppConfig.getInst().getMyCustomer(lastMsg.app_pin);
                        if (customer == null) {
                            getCustumerInfo(lastMsg.lastMsgTarget, lastMsg.app);
                        }
                    }
                    mAdapter.updateLastMsg(lastMsg);
                    toggleEmptyViewAfterSort();
                }
                break;
            case 4:
            case 6:
            case 7:
                // These tasks report nothing to merge; the list is only refreshed.
                toggleEmptyView();
                break;
            case 8:
                if (object != null && object.size() > 0) {
                    // The payload must hold the pin at index 0 and the app at index 1.
                    String pin1 = (String) object.get(0);
                    String app1 = (String) object.get(1);
                    getCustumerInfo(pin1, app1);
                }
                break;
            case 9:
            case 10:
            case 14:
                toggleEmptyView();
                break;
            case 11:
                // 用数据库中的最后消息初始化列表
                if (object != null && object.size() > 0) {
                    ArrayList<TbLastMessage> lastMessages = (ArrayList<TbLastMessage>) object.get(0);
                    if (lastMessages != null) {
                        // A copy is handed over, so the adapter does not share the task's list.
                        mAdapter.setItems(new ArrayList<TbLastMessage>(lastMessages));
                    }
                }
                break;
            case 12:
                // 请求服务端最近聊天记录列表
                getLastMsgList();
                showNoneMessage();
                // 发送广播接收，刷新红点较正信息
                BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                break;
            case 13:

                if (object != null && object.size() > 0) {
                    String app_pin = (String) object.get(0);
                    // Only the row with this app_pin has its content blanked.
                    mAdapter.updateContentNull(app_pin);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending what-0 messages are removed before the handler reference is dropped, and the
        // task is shut down and released.
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }
        if (mLastMessageTask != null) {
            mLastMessageTask.shutDown();
            mLastMessageTask = null;
        }
    }


    /**
     * 更新会话的最后一条消息
     *
     * @param lastMsg
     */
    public void updateLastMsg(TbLastMessage lastMsg, TbChatMessages msg) {
        // An unknown conversation first gets presence and card requests. After the merge and sort,
        // the refresh is posted through mViewRefreshHandler and not called directly.
        if (mAdapter != null) {
            if (!mAdapter.HasUser(lastMsg.app_pin)) {
                // 发送uid，状态
                getStatus(lastMsg.lastMsgTarget, lastMsg.app);
                // 发送get_card
                getCustumerInfo(lastMsg.lastMsgTarget, lastMsg.app);
            }
            mAdapter.updateLastMsg(lastMsg);
            mAdapter.sort();
            mViewRefreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 拿缓存的LastMessage列表
     *
     * @return
     */
    public List<TbLastMessage> getCachedLastMessageList() {
        // Returns null until the adapter has been created in initView.
        List<TbLastMessage> result = null;
        if (mAdapter != null) {
            result = mAdapter.getCachedLastMessageList();
        }
        return result;
    }
}
