package jd.dd.seller.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.db.dbtable.TbLastMessage;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepLastMsgtList;
import jd.dd.seller.http.protocol.TGetUserInfo;
import jd.dd.seller.http.protocol.TSetChatListMark;
import jd.dd.seller.http.protocol.TShopSlGet;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.TcpConstant;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.down.broadcast;
import jd.dd.seller.tcp.protocol.down.broadcast_status;
import jd.dd.seller.tcp.protocol.down.down_status_sub;
import jd.dd.seller.tcp.protocol.down.down_transfer_old_msg;
import jd.dd.seller.tcp.protocol.down.msg_read_ack;
import jd.dd.seller.tcp.protocol.down.shop_message_ack;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.tcp.protocol.up.send_sts_msg;
import jd.dd.seller.tcp.protocol.up.status_sub;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.ui.adapter.MessageAdapter;
import jd.dd.seller.ui.base.BaseFragment;
import jd.dd.seller.ui.temp.ListDialog;
import jd.dd.seller.ui.temp.OverflowPopWindow;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.LogUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * Conversation list screen: shows one TbLastMessage row per contact or group, keeps rows in step
 * with socket packets and local broadcasts, and lets the user filter, search, mark, delete or mark
 * everything read.
 */
public class FragmentChatList extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<Object>, TextView.OnEditorActionListener {

    private static final int LOADER_LOAD_LOCAL_LAST_MESSAGE_LIST = 0;
    private OverflowPopWindow mLeftMenu;
    private View mLeftAll;
    private View mLeftStar;
    private View mLeftComplete;
    private View mLeftNone;
    /**
     * Filter values are compared against TbLastMessage.filter and sent to DbHelper.getLastMsgList;
     * FILTER_ALL (-1) is the value meaning no filter.
     */
    private static final int FILTER_ALL = -1;
    private static final int FILTER_UNMARK = 0;
    private static final int FILTER_MARK = 1;
    private static final int FILTER_COMPLETE = 2;
    private int mFilter = FILTER_ALL;
    /**
     * A single worker thread, so packet handling, read-all and roaming saves run one at a time in
     * arrival order; UI changes from these tasks are posted back with runOnUiThread.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private OverflowPopWindow mRightMenu;
    private View mRightChat;
    private View mRightAll;
    private View mRightClear;
    private ListView mListView;
    private MessageAdapter mAdapter;
    private EditText mSearchEdit;
    private ImageButton mSearchDelete;
    private View mNoneMessgaeView;
    private String mKeywords;
    private TShopSlGet mTShopSlGet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 监听应用内广播
        registerLocalNotifyReceiver();
        registServiceNotifyBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            ViewGroup navigationBar, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    public void initActionBar(View container) {
        final NavigationBar bar = this.getNavigationBar();
        bar.setDisplayOptions(4);
        bar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(
                bar.newNavigationBarItem(R.id.filter, 0,
                        R.drawable.bg_title_left_btn_icon,
                        3));
        bar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(
                bar.newNavigationBarItem(R.id.add, 0,
                        R.drawable.bg_title_right_btn_icon,
                        5));
        bar.setTitle(R.string.title_chat_list);// 设置标题内容
    }

    private void initView(View view) {
        initActionBar(view);
        mSearchDelete = (ImageButton) view.findViewById(R.id.clear);
        mSearchDelete.setOnClickListener(this);
        mSearchEdit = (EditText) view.findViewById(R.id.search);
        mSearchEdit.setHint("搜索联系人, 群");
        mSearchEdit.addTextChangedListener(new MyTextWatcher());
        mSearchEdit.setOnEditorActionListener(this);
        mNoneMessgaeView = view.findViewById(R.id.empty);
        mListView = (ListView) view.findViewById(R.id.activity_messages_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mAdapter = new MessageAdapter(getActivity());
        initPopMenu();
    }

    private void initPopMenu() {
        View actionflow = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_message_left_overflow_item, null,
                false);
        mLeftAll = actionflow
                .findViewById(R.id.layout_messages_left_overflow_item_all_layout);
        mLeftAll.setOnClickListener(this);
        mLeftStar = actionflow
                .findViewById(R.id.layout_messages_left_overflow_item_star_layout);
        mLeftStar.setOnClickListener(this);
        mLeftComplete = actionflow
                .findViewById(R.id.layout_messages_left_overflow_item_complete_layout);
        mLeftComplete.setOnClickListener(this);
        mLeftNone = actionflow
                .findViewById(R.id.layout_messages_left_overflow_item_none_layout);
        mLeftNone.setOnClickListener(this);
        mLeftMenu = new OverflowPopWindow(getActivity(), actionflow,
                R.style.AnimationPreview_Left);

        View rightflow = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_message_right_overflow_item, null,
                false);
        mRightChat = rightflow
                .findViewById(R.id.layout_messages_right_overflow_item_chat_layout);
        mRightChat.setOnClickListener(this);
        mRightAll = rightflow
                .findViewById(R.id.layout_messages_right_overflow_item_readed_layout);
        mRightAll.setOnClickListener(this);
        mRightClear = rightflow
                .findViewById(R.id.layout_messages_right_overflow_item_clear_layout);
        mRightClear.setOnClickListener(this);

        mRightMenu = new OverflowPopWindow(getActivity(), rightflow,
                R.style.AnimationPreview_Right);
    }

    @Override
    public void onStart() {
        super.onStart();
        load();
    }

    private void showLeftMenu(View v) {
        mLeftMenu.showPopupWindow(v);
    }

    private void showRightMenu(View v) {
        mRightMenu.showPopupWindow(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_messages_left_overflow_item_all_layout:
                mFilter = FILTER_ALL;
                ArrayList<TbLastMessage> list = DbHelper.getLastMsgList(FILTER_ALL);
                if(list != null){
                    mAdapter.setItems(new ArrayList<Object>(list));
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_left_overflow_item_star_layout:
                mFilter = FILTER_MARK;
                ArrayList<TbLastMessage> list2 = DbHelper.getLastMsgList(FILTER_MARK);
                if(list2 != null){
                    mAdapter.setItems(new ArrayList<Object>(list2));
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_left_overflow_item_complete_layout:
                mFilter = FILTER_COMPLETE;
                ArrayList<TbLastMessage> list3 = DbHelper.getLastMsgList(FILTER_COMPLETE);
                if(list3 != null){
                    mAdapter.setItems(new ArrayList<Object>(list3));
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_left_overflow_item_none_layout:
                mFilter = FILTER_UNMARK;
                ArrayList<TbLastMessage> list4 = DbHelper.getLastMsgList(FILTER_UNMARK);
                if(list4 != null){
                    mAdapter.setItems(new ArrayList<Object>(list4));
                }
                mLeftMenu.dismiss();
                break;
            case R.id.layout_messages_right_overflow_item_chat_layout:
                // Opens the chat screen with the literal pin "demo_contact".
                UIHelper.showChatActivity(mHostActivity, "demo_contact", true);
                mRightMenu.dismiss();
                break;
            case R.id.layout_messages_right_overflow_item_readed_layout:
                ReadAll();
                mRightMenu.dismiss();
                break;
            case R.id.layout_messages_right_overflow_item_clear_layout:
                String mypin = AppConfig.getInst().mMy.pin;
                // Clears the stored list for this account and empties the adapter, then has the
                // unread badge recount.
                DbHelper.clearLastMsgList(mypin);
                if (mAdapter != null) {
                    mAdapter.removeAll();
                }
                mRightMenu.dismiss();
                BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                break;
            case R.id.clear:
                // Clearing the text also triggers the text watcher, which filters again with empty
                // keywords.
                mSearchEdit.setText("");
                // 恢复列表内容
                showNoneMessage();

                break;
            default:
                break;
        }
    }

    private void ReadAll() {
        mExecutorService.execute(new Runnable() {
            
            @Override
            public void run() {
                //更新未读消息状态
                DbHelper.markAsReadAllMsgList();
                //上行未读消息
                SendUnReadMsg();
            }
        });
        // The adapter and the local counter update right away; the database marking and the read
        // receipts run later on the worker thread.
        mAdapter.updateAllRead();
        if(DbHelper.updateAllMsgRead(AppConfig.getInst().mMy.pin)){
            BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
        }
    }

    /**
     * 按接待行上行按最大mid上行未读消息,从数据库查出每个联系人的sender，并查出此sender最大的mid
     */
    private void SendUnReadMsg() {
        // One read receipt is sent per sender carrying that sender's highest unread mid, e.g.
        // unread mids 10, 12 and 15 from one sender give a single receipt for 15. Entries with mid
        // <= 0 are skipped.
        ArrayList<DbHelper.MaxMidItem> list = DbHelper.getUnReadMsgByMaxMid(AppConfig
                .getInst().mMy.pin);
        if (list != null) {
            for (final DbHelper.MaxMidItem item : list) {
                if (item.mid > 0) {
                    final ArrayList<msg_read_ack.BodyRead> bodys = new ArrayList<msg_read_ack.BodyRead>();
                    final msg_read_ack.BodyRead body = new msg_read_ack.BodyRead();
                    body.sender = item.sender;
                    body.mid = item.mid;
                    bodys.add(body);
                    // Sending is posted to the UI thread, one packet per sender.
                    mHostActivity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ServiceManager.getInstance()
                            .sendReadMsgNotifyPacket(bodys);
                        }
                    });
                    
                }
            }
        }

    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.filter:
                showLeftMenu(item.getView());
                break;
            case R.id.add:
                showRightMenu(item.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceReceivedPacket(final BaseMessage packet) {

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The conversation key is the group id when gid is present. Otherwise it is the
                // other party, which is the receiver when this account is the sender and the
                // sender when it is not.
                if (packet.type.equals("send_web_msg")) {//售前聊天消息
                    if (packet instanceof TcpDownMessageChat) {
                        TcpDownMessageChat downMsg = (TcpDownMessageChat) packet;
                        TcpDownMessageChat.Body mBody = (TcpDownMessageChat.Body) downMsg.mBody;
                        // 群消息跟单聊消息，根据字段格式
                        String pin = null;
                        if (TextUtils.isEmpty(downMsg.gid)) {
                            if (downMsg.from.pin.equals(AppConfig.getInst().mMy.pin)) {
                                pin = downMsg.to.pin;
                            }
                            else {
                                pin = downMsg.from.pin;
                            }

                        }
                        else {
                            pin = downMsg.gid;
                        }
                        // Type 1 means a single chat and type 2 means a group, both here and in
                        // every other getLastMsg call in this class.
                        TbLastMessage lastMsg = DbHelper.getLastMsg(pin, TextUtils.isEmpty(downMsg.gid) ? 1 : 2);
                        final TbLastMessage laMessage = lastMsg;
                        mHostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.updateLastMsg(laMessage);
                                mAdapter.sort();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else if (packet.type.equals("shop_message_ack")) {
                    shop_message_ack result = (shop_message_ack) packet;
                    if (result.mBody == null) {

                    } else {
                        shop_message_ack.Body body = (shop_message_ack.Body) result.mBody;
                        // 消息发送状态确认
                        if ("chat".equals(body.type)
                                || "send_sts_msg".equals(body.type)) {
                            String uid = null;
                            // Here the group test is gid == null, not isEmpty, so an empty gid is
                            // treated as a group.
                            if (result.gid == null) {
                                uid = result.from.pin;
                            } else {
                                uid = result.gid;
                            }

                            int chatType;
                            if (result.gid == null) {
                                chatType = 1;
                            } else {
                                chatType = 2;
                            }

                            List<Object> msgs = mAdapter.items();
                            TbLastMessage msg = null;
                            TbLastMessage matched = null;
                            // Visible positions are read on the worker thread, and the UI task
                            // only refreshes rows that were on screen at that moment. Off-screen
                            // rows are changed in memory only.
                            int firstVisiblePosition = mListView
                                    .getFirstVisiblePosition();
                            int lastVisiblePosition = mListView
                                    .getLastVisiblePosition();
                            // Single chats match on lastMsgTarget and take the packet's datetime
                            // with state 3. Groups match on groupId and take the body's datetime
                            // with state 4.
                            if (chatType == 1) {
                                for (int i = 0; i < msgs.size(); i++) {
                                    msg = (TbLastMessage) msgs.get(i);
                                    if (msg != null) {
                                        if (msg.lastMsgTarget.equals(uid)) {
                                            matched = msg;
                                            msg.lastMsgMid = body.mid;

                                            msg.lastMsgTime = result.datetime;
                                            msg.state = 3;
                                            msg.isSent = true;
                                            msg.visible = 1;


                                            boolean shouldRefresh = firstVisiblePosition <= i
                                                    && i <= lastVisiblePosition;
                                            if (shouldRefresh) {
                                                final int index = i;
                                                final int firstIndex = firstVisiblePosition;
                                                final TbLastMessage updateLastMsg = msg;
                                                getActivity().runOnUiThread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                View view = mListView
                                                                        .getChildAt(index
                                                                                - firstIndex);
                                                                if (view != null) {
                                                                    MessageAdapter.VHMore vhMore = (MessageAdapter.VHMore) view
                                                                            .getTag();
                                                                    vhMore.fillViewItem(
                                                                            updateLastMsg,
                                                                            index);
                                                                    mAdapter.sort();
                                                                    mAdapter.notifyDataSetChanged();

                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            } else if (chatType == 2) {
                                for (int i = 0; i < msgs.size(); i++) {
                                    msg = (TbLastMessage) msgs.get(i);
                                    if (msg != null) {
                                        if (uid.equals(msg.groupId)) {
                                            matched = msg;
                                            msg.lastMsgMid = body.mid;

                                            msg.lastMsgTime = body.datetime;
                                            msg.state = 4;
                                            msg.isSent = true;
                                            msg.visible = 1;

                                            boolean shouldRefresh = firstVisiblePosition <= i
                                                    && i <= lastVisiblePosition;
                                            if (shouldRefresh) {
                                                final TbLastMessage updateMsg = msg;
                                                getActivity().runOnUiThread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                mAdapter.updateLastMsg(updateMsg);
                                                                mAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }

                            }
                            // The last row that matched uid is written; nothing is written if
                            // no row matched.
                            if (matched != null) {
                                DbHelper.updateLastMessage(matched, "lastMsgMid",
                                        "lastMsgTime", "state");
                            }

                        }
                    }
                } else if (packet.type.equals("send_sts_msg")) {
                    if (packet instanceof send_sts_msg) {
                        send_sts_msg stMsg = (send_sts_msg) packet;
                        if(stMsg.body == null){
                            return;
                        }
                        send_sts_msg.Body body = stMsg.body;
                        // 群消息跟单聊消息，根据字段格式;包括客户端自己的消息
                        String pin = null;
                        if (TextUtils.isEmpty(stMsg.gid)) {
                            if (AppConfig.getInst().mMy.pin
                                    .equals(stMsg.from.pin)) {
                                pin = stMsg.to.pin;
                            }
                            else {
                                pin = stMsg.from.pin;
                            }
                        }
                        else {
                            pin = stMsg.gid;
                        }

                        final TbLastMessage lastMsg = DbHelper.getLastMsg(pin, TextUtils.isEmpty(stMsg.gid) ? 1 : 2);
                        // As in the other cases, the adapter is updated and sorted on the UI
                        // thread.
                        mHostActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mAdapter.updateLastMsg(lastMsg);
                                // 消息新排序
                                mAdapter.sort();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else if (packet.type.equals("msg_read_ack")) {// 已读回执
                    msg_read_ack entity = (msg_read_ack) packet;
                    if (entity.mBody != null) {
                        msg_read_ack.Body body2 = (msg_read_ack.Body) entity.mBody;
                        for (final msg_read_ack.BodyRead body : body2.body) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    mAdapter.updateUnReadCount(body.sender);
                                    BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                                }
                            });
                        }
                    }
                } else if ("broadcast_status"
                        .equals(packet.type)) {
                    // 卖家状态变更消息
                    final broadcast_status.Body body = (broadcast_status.Body) packet.mBody;
                    mAdapter.updateContactState(body.pin, body.status);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (packet.type.equals("broadcast")) {
                    // 客户或同事的状态变更消息
                    if (packet.mBody != null
                            && packet.mBody instanceof broadcast.Body) {
                        broadcast.Body body = (broadcast.Body) packet.mBody;

                        // For a customer (type 2) reported as hidden, a message within LEAVE_TIME
                        // keeps it shown as chatting. The status is changed before both the
                        // adapter and the customer cache are updated.
                        if (2 == body.type && "hide".equals(body.customerStatus)) {// 五分钟内有过消息的隐身客户按会话中处理
                            if(isInMinute(body.pin)){
                                body.customerStatus = "chat";
                            }

                        }
                        mAdapter.updateContactState(body.pin, body.waiterStatus,
                                body.customerStatus);//处理客户和联系人状态
                        ChangeStatus(body);

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                mAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                } else if (packet.type.equals("transfer_old_msg")) {
                    if (packet instanceof down_transfer_old_msg) {
                        down_transfer_old_msg transfer_old_msg = (down_transfer_old_msg) packet;
                        if (transfer_old_msg.mBody instanceof down_transfer_old_msg.Body) {
                            down_transfer_old_msg.Body msgBody = (down_transfer_old_msg.Body) transfer_old_msg.mBody;
                            long count = 0;
                            // Unread count from offline messages: the adapter gets only the new
                            // batch size, while the database gets the batch plus the existing
                            // unread count, e.g. a batch of 3 on top of 2 stored gives 5.
                            if (msgBody.body.size() > 0) {
                                count = msgBody.body.size();
                            }
                            // 离线消息数量
                            mAdapter.updateUnReadCount(packet.from.pin,
                                    (int) count);
                            TbLastMessage msg = DbHelper
                                    .getLastMsg(transfer_old_msg.from.pin, 1);
                            if (msg != null) {
                                count += msg.unreadMsgCount;
                            }
                            DbHelper.updateLastMsgUnReadCount(
                                    AppConfig.getInst().mMy.pin,
                                    transfer_old_msg.from.pin, count);
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                    BCLocaLightweight
                                            .notifyRefreshAllUnreadMsgCount(
                                                    mHostActivity, null);
                                }
                            });
                        }
                    }

                } else if (packet.type.equals("status_sub")) {
                    if (packet instanceof down_status_sub) {
                        down_status_sub entity = (down_status_sub) packet;
                        if (entity.mBody != null
                                && entity.mBody instanceof down_status_sub.Body) {
                            down_status_sub.Body body = (down_status_sub.Body) entity.mBody;
                            if (body.body != null) {
                                for (down_status_sub.status_sub_item item : body.body) {
                                    // Type 1 is a workmate, whose presence comes from wpre. Any
                                    // other type is a customer, who is created and saved when not
                                    // yet cached.
                                    if (1 == item.type) {
                                        // 卖家信息
                                        TbContact contact = AppConfig.getInst()
                                                .getMyContact(item.uid);
                                        if (contact != null) {
                                            contact.presence = item.wpre;
                                        }
                                    } else {

                                        // 客户信息
                                        TbCustomer customer = AppConfig.getInst()
                                                .getMyCustomer(item.uid);
                                        if (customer == null) {
                                            customer = new TbCustomer();
                                            customer.pin = item.uid;
                                            customer.mypin = AppConfig.getInst().mMy.pin;
                                            AppConfig.getInst().putMyCustomer(customer);
                                            DbHelper.saveCustomer(customer);
                                        }

                                        // 只保留当前设备的状态，其余两种设备状态清空
                                        if ("off".equals(item.cpre)) {
                                            customer.pcStatus = "off";
                                            customer.mobileStatus = null;
                                            customer.webStatus = null;
                                        } else if ("pc".equals(item.ap)) {
                                            customer.pcStatus = item.cpre;
                                            customer.mobileStatus = null;
                                            customer.webStatus = null;
                                        } else if ("comet".equals(item.ap)) {
                                            customer.webStatus = item.cpre;
                                            customer.pcStatus = null;
                                            customer.mobileStatus = null;
                                        } else {
                                            customer.mobileStatus = item.cpre;
                                            customer.pcStatus = null;
                                            customer.webStatus = null;
                                        }
                                        DbHelper.updateCustomerStatus(item.uid,
                                                customer.pcStatus,
                                                customer.mobileStatus,
                                                customer.webStatus);
                                    }
                                    // The adapter is updated and a UI refresh is posted for each
                                    // item, so a packet with many items posts many refreshes.
                                    mAdapter.updateContactState(item.uid, item.wpre,
                                            item.cpre);
                                    mHostActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else if ("chat".equals(packet.type)) {
                    fillChatUpMessage(packet);
                }
                // Runs after every packet type, so the empty-list view always follows the adapter
                // contents. Early returns inside the task skip it.
                mHostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showNoneMessage();
                    }
                });
            }

        });
	}

	/**
	 * Puts a broadcast status onto the cached customer or workmate. A customer keeps only the
	 * status of the device named by pcIn: pc, android/ios as mobile, anything else as web.
	 */
	private void ChangeStatus(final broadcast.Body body) {
		if (2 == body.type) {
			TbCustomer customer = AppConfig.getInst().getMyCustomer(body.pin);
			if (customer != null) {
                if ("pc".equals(body.pcIn)) {
                    customer.pcStatus = body.customerStatus;
                    customer.mobileStatus = null;
                    customer.webStatus = null;
                } else if ("android".equals(body.pcIn)
                        || "ios".equals(body.pcIn)) {
                    customer.mobileStatus = body.customerStatus;
                    customer.pcStatus = null;
                    customer.webStatus = null;
                } else {
                    customer.webStatus = body.customerStatus;
                    customer.pcStatus = null;
                    customer.mobileStatus = null;
                }

                DbHelper.updateCustomerStatus(body.pin, customer.pcStatus,
                        customer.mobileStatus, customer.webStatus);
            } else {
                // A customer not yet cached is created with only the reporting device's status and
                // saved; unlike the status_sub path, mypin is not set.
                customer = new TbCustomer();
                customer.pin = body.pin;
                if ("pc".equals(body.pcIn)) {
                    customer.pcStatus = body.customerStatus;
                } else if ("android".equals(body.pcIn) || "ios".equals(body.pcIn)) {
                    customer.mobileStatus = body.customerStatus;
                } else {
                    customer.webStatus = body.customerStatus;
                }
                AppConfig.getInst().putMyCustomer(customer);
                DbHelper.saveCustomer(customer);
            }
        } else {

            TbContact contact = AppConfig.getInst().getMyContact(body.pin);
            if (contact != null) {
                contact.presence = body.waiterStatus;
            }
        }
    }

    /**
     * Sent packets are handled on the calling thread, not on mExecutorService, so their database
     * writes can run alongside queued incoming packets.
     */
    @Override
    public void onServiceSentPacket(final BaseMessage packet) {
        
        if (packet == null) {
            return;
        }
        if (packet.type.equals("chat")) {
            fillChatUpMessage(packet);
        } else if (packet.type.equals("send_sts_msg")) {// 内部消息
            if (packet instanceof send_sts_msg) {
                send_sts_msg upMsg = (send_sts_msg) packet;
                send_sts_msg.Body msgBody = upMsg.body;
                // Looked up by to.pin even for a group message, while the row is keyed by gid
                // below.
                TbLastMessage lastMsg = DbHelper.getLastMsg(upMsg.to.pin,
                        TextUtils.isEmpty(upMsg.gid) ? 1
                                : 2);
                if (lastMsg == null) {
                    lastMsg = new TbLastMessage();
                }
                if (TextUtils.isEmpty(upMsg.gid)) {
                    lastMsg.lastMsgTarget = upMsg.to.pin;
                    lastMsg.nickname = upMsg.to.pin;
                } else {
                    lastMsg.groupId = upMsg.gid;
                    lastMsg.nickname = upMsg.gid;
                }
                lastMsg.chatType = TextUtils.isEmpty(upMsg.gid) ? 1
                        : 2;
                lastMsg.lastMsgContent = msgBody.msg.d;
                lastMsg.lastMsgKind = 1;
                lastMsg.lastMsgMid = upMsg.mid;
                lastMsg.lastMsgTime = upMsg.datetime;
                lastMsg.lastMsgType = upMsg.type;
                lastMsg.mypin = AppConfig.getInst().mMy.pin;
                lastMsg.isSent = true;
                lastMsg.isWorkMate = true;
                final TbContact contact = AppConfig.getInst().getMyContact(
                        upMsg.to.pin);
                if (contact != null) {
                    lastMsg.presence = contact.presence;
                } else {
                    lastMsg.presence = 0;
                }
                lastMsg.state = upMsg.sendState;
                DbHelper.putLastMessage(lastMsg);
                final TbLastMessage tmpUPdate = lastMsg;
                mHostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.updateLastMsg(tmpUPdate);
                        mAdapter.sort();
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        }
    }

    /**
     * Only TcpUpMessageChat packets are handled. The row is saved before presence and nickname are
     * filled, so those two values reach the adapter but not this database write.
     */
    private void fillChatUpMessage(final BaseMessage packet) {
        if (packet instanceof TcpUpMessageChat) {
            TcpUpMessageChat upMsg = (TcpUpMessageChat) packet;
            TcpUpMessageChat.Body msgBody = upMsg.body;
            String pin;
            if (TextUtils.isEmpty(upMsg.gid)) {
                pin = upMsg.to.pin;
            } else {
                pin = upMsg.gid;
            }
            TbLastMessage lastMsg = DbHelper.getLastMsg(pin, TextUtils.isEmpty(upMsg.gid) ? 1
                    : 2);
            if (lastMsg == null) {
                lastMsg = new TbLastMessage();
            }
            lastMsg.lastMsgTarget = pin;
            lastMsg.chatType = TextUtils.isEmpty(upMsg.gid) ? 1
                    : 2;
            lastMsg.lastMsgContent = msgBody.msgtext;
            lastMsg.lastMsgKind = 1;
            lastMsg.lastMsgMid = upMsg.mid;
            lastMsg.lastMsgTime = upMsg.datetime;
            lastMsg.lastMsgType = upMsg.type;
            lastMsg.mypin = AppConfig.getInst().mMy.pin;
            lastMsg.isSent = true;
            lastMsg.state = upMsg.sendState;
            DbHelper.putLastMessage(lastMsg);
            final TbLastMessage tmpLastMsg = lastMsg;
            TbCustomer customer = AppConfig.getInst().getMyCustomer(
                    upMsg.to.pin);
            // Presence prefers pc, then mobile, then web status; if none is set, or the customer
            // is unknown, it falls back to 1. Unknown customers are then fetched over HTTP on the
            // UI thread.
            if (customer != null) {
                if (!TextUtils.isEmpty(customer.pcStatus)) {
                    lastMsg.presence = CommonUtil
                            .formatCustomerStatus(customer.pcStatus);
                } else if (!TextUtils.isEmpty(customer.mobileStatus)) {
                    lastMsg.presence = CommonUtil
                            .formatCustomerStatus(customer.mobileStatus);
                } else if (!TextUtils.isEmpty(customer.webStatus)) {
                    lastMsg.presence = CommonUtil
                            .formatCustomerStatus(customer.webStatus);
                } else {
                    lastMsg.presence = 1;
                }

                lastMsg.nickname = customer.nickname;
            } else {
                lastMsg.presence = 1;

                final String s1 = pin;
                mHostActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        getCustumerInfo(s1);
                    }
                });
            }
            mHostActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.updateLastMsg(tmpLastMsg);
                    mAdapter.sort();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        // Broadcasts can arrive after the host has gone. isDestroyed exists only from API 17, so
        // older devices check only for a null host.
        if(mHostActivity == null || (Build.VERSION.SDK_INT >= 17 && mHostActivity.isDestroyed())){//如果宿主为null 直接返回
            return ;
        }
        
        super.onLocalLightweightNotify(intent);
        final String action = intent.getStringExtra("key");
        if (action.equals("update_chatlist_with_draft")) {
            String uid = intent
                    .getStringExtra("value");

            TbLastMessage item = mAdapter.getContactByPin(uid);

            // A draft for a pin that is not yet in the list triggers a customer-status
            // subscription, so the new row gets its presence. The row itself is then loaded from
            // the database as a single chat.
            if (item == null) {

                ArrayList<status_sub.Body> uids = new ArrayList<status_sub.Body>();

                status_sub.Body body = new status_sub.Body();
                body.uid = uid;
                body.type = 2;
                uids.add(body);
                ServiceManager.getInstance().sendStatusSub(
                        AppConfig.getInst().mMy.pin, uids);
            }
            TbLastMessage tmpLastMsg = DbHelper.getLastMsg(uid,
                    1);
            mAdapter.updateLastMsg(tmpLastMsg);
            mAdapter.sort();
            mAdapter.notifyDataSetChanged();
        } else if (action.equals("update_chatlist_unread_count")) {
            String uid = intent
                    .getStringExtra("value");
            int chatType = intent.getIntExtra("value2",
                    1);
            TbLastMessage tmpLastMsg = DbHelper.getLastMsg(uid, chatType);
            mAdapter.updateLastMsg(tmpLastMsg);
            mAdapter.sort();
            mAdapter.notifyDataSetChanged();
        } else if (action.equals("chat_list_cleared")) {
            if (mAdapter != null) {
                mAdapter.removeAll();
                showNoneMessage();
            }
        } else if (action.equals("empty_all_msg")) {
            //清除所有聊天内容
            DbHelper.updateAllMsgRead(AppConfig.getInst().mMy.pin);
            DbHelper.updateAllLastMsgContent(AppConfig.getInst().mMy.pin);
            mAdapter.updateAllContentNull();
        } 
         else if (action
                .equals("update_contact_info")) {
            mAdapter.updateWrokmateInfo();
            mAdapter.notifyDataSetChanged();
        } else if (action
                .equals("chat_message_cleared")) {//仅清除某一个会话的聊天内容
            String pin = intent.getStringExtra("value");
            // This clear only ever looks up a single-chat row (type 1); it blanks both the content
            // and the unread count in the database and in the adapter.
            TbLastMessage msg = DbHelper.getLastMsg(pin, 1);
            if (msg != null) {
                msg.lastMsgContent = "";
                msg.unreadMsgCount = 0;
                DbHelper.updateLastMessage(msg, "lastMsgContent", "unreadMsgCount");
                mAdapter.updateContentNull(pin);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        TbLastMessage lastMsg = (TbLastMessage) mAdapter.getItem(position);
        // Only single chats with a target open a chat screen; group rows and rows with a null
        // target do nothing on a tap.
        if (lastMsg == null || lastMsg.lastMsgTarget == null) {
            if (lastMsg == null || lastMsg.groupId == null) {

            } else {//群聊
            }
        } else {
            UIHelper.showChatActivity(mHostActivity, lastMsg.lastMsgTarget,
                    lastMsg.isWorkMate);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final TbLastMessage msg = (TbLastMessage) mAdapter.getItem(position);
        final int itemPosition = position;
        if (msg == null) {

        } else {
            ArrayList<Object> list = new ArrayList<Object>();
            ListDialog.Data deleteItem = new ListDialog.Data();
            deleteItem.content = getResources().getString(
                    R.string.delete_conversation);
            deleteItem.resourceId = R.drawable.dialog_delete_icon;
            list.add(deleteItem);
            // FILTER_ALL falls through into FILTER_UNMARK on purpose, so a row with no mark gets
            // the same star and tick options as an unmarked one.
            switch (msg.filter) {
                case FILTER_ALL:

                case FILTER_UNMARK:
                    ListDialog.Data firstItem = new ListDialog.Data();
                    firstItem.content = getResources().getString(
                            R.string.mark_star);
                    firstItem.resourceId = R.drawable.menu_icon_mark;
                    list.add(firstItem);
                    ListDialog.Data secondItem = new ListDialog.Data();
                    secondItem.content = getResources().getString(
                            R.string.mark_tick);
                    secondItem.resourceId = R.drawable.menu_icon_complete;
                    list.add(secondItem);
                    break;
                case FILTER_MARK:
                    ListDialog.Data firstItem2 = new ListDialog.Data();
                    firstItem2.content = getResources().getString(
                            R.string.unmark_start);
                    firstItem2.resourceId = R.drawable.menu_icon_unmark;
                    list.add(firstItem2);
                    ListDialog.Data secondItem2 = new ListDialog.Data();
                    secondItem2.content = getResources().getString(
                            R.string.mark_tick);
                    secondItem2.resourceId = R.drawable.menu_icon_complete;
                    list.add(secondItem2);
                    break;
                case FILTER_COMPLETE:
                    ListDialog.Data firstItem3 = new ListDialog.Data();
                    firstItem3.content = getResources().getString(
                            R.string.mark_star);
                    firstItem3.resourceId = R.drawable.menu_icon_mark;
                    list.add(firstItem3);
                    ListDialog.Data secondItem3 = new ListDialog.Data();
                    secondItem3.content = getResources().getString(
                            R.string.unmark_tick);
                    secondItem3.resourceId = R.drawable.menu_icon_unmark;
                    list.add(secondItem3);
                    break;
                default:
                    break;
            }

            ListDialog dialog = new ListDialog(getActivity(),
                    new ListDialog.ListItemClick() {
                        @Override
                        public void onItemClick(int position) {
                            if (msg == null) {

                            } else {
                                switch (position) {
                                    case 0:// 删除会话
                                        // Rows are deleted by lastMsgTarget for single chats (1)
                                        // and by groupId for groups (2). Only the single-chat
                                        // branch refreshes the empty view.
                                        switch (msg.chatType) {
                                            case 1:
                                                DbHelper.deleteLastMsgList(
                                                        msg.lastMsgTarget,
                                                        msg.chatType);
                                                mAdapter.remove(msg);// 当前选中的
                                                showNoneMessage();
                                                break;
                                            case 2:
                                                DbHelper.deleteLastMsgList(
                                                        msg.groupId,
                                                        msg.chatType);
                                                mAdapter.remove(msg);
                                                break;
                                        }
                                       
                                        //调整图标状态
                                        BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, null);
                                        break;
                                    case 1:// 标记联系人
                                        TbLastMessage message = msg;
                                        // Option 1 toggles the star: an unmarked row becomes
                                        // starred, a starred row becomes unmarked, and a completed
                                        // row becomes starred. It is computed from msg's old
                                        // filter, and the new value is written to msg.
                                        if (msg.filter == FILTER_UNMARK) {
                                            message.filter = FILTER_MARK;
                                        } else if (msg.filter == FILTER_MARK) {
                                            message.filter = FILTER_UNMARK;
                                        } else if (msg.filter == FILTER_COMPLETE) {
                                            message.filter = FILTER_MARK;
                                        }
                                        // When a specific filter is showing and the row's new mark
                                        // no longer matches it, the row is taken off the screen.
                                        // Under FILTER_ALL the row stays.
                                        if (message.filter != mFilter
                                                && mFilter != FILTER_ALL) {
                                            mAdapter.remove(msg);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        // The new mark is saved to the local database and also
                                        // sent to the server. The server request uses
                                        // lastMsgTarget, so for a group row it sends that row's
                                        // target field rather than its groupId.
                                        DbHelper.updateLastMessage(message,
                                                "filter");
                                        setListItemMark(message.filter,
                                                message.lastMsgTarget);
                                        break;
                                    case 2:// 标记为已处理 orunmark
                                        TbLastMessage message2 = msg;
                                        // Option 2 marks unmarked or starred rows as complete, and
                                        // turns a complete row back to unmarked.
                                        if (msg.filter == FILTER_UNMARK) {
                                            message2.filter = FILTER_COMPLETE;
                                        } else if (msg.filter == FILTER_MARK) {
                                            message2.filter = FILTER_COMPLETE;
                                        } else if (msg.filter == FILTER_COMPLETE) {
                                            message2.filter = FILTER_UNMARK;
                                        }
                                        if (message2.filter != mFilter
                                                && mFilter != FILTER_ALL) {
                                            mAdapter.remove(msg);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        DbHelper.updateLastMessage(message2,
                                                "filter");
                                        setListItemMark(message2.filter, message2.lastMsgTarget);
                                        break;
                                }
                            }
                        }
                    });
            if (TextUtils.isEmpty(msg.nickname)) {
                dialog.setTitleText(msg.lastMsgTarget);
            } else {
                dialog.setTitleText(msg.nickname);
            }
            dialog.setListData(list);

            // The dialog is built for every row but shown only for customers, never for workmates.
            if (!msg.isWorkMate) {
                dialog.show();
            }
        }

        return true;
    }

    private void performFilter() {
        if (mAdapter != null) {
            // The adapter filter receives "filter,keywords" in a single string, e.g. "1,abc" for
            // starred rows that match abc. If no text has been typed, mKeywords is null, which
            // formats as "null".
            mAdapter.getFilter().filter(
                    String.format("%s,%s", String.valueOf(mFilter), mKeywords));
            showNoneMessage();
        }
    }

    /**
     * restartLoader, not initLoader, so every onStart rereads the list from the database instead
     * of reusing the last result.
     */
    private void load() {
        getLoaderManager().restartLoader(LOADER_LOAD_LOCAL_LAST_MESSAGE_LIST,
                null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int loaderId, Bundle args) {
        TaskLoader<?> loader = null;
        switch (loaderId) {
            case LOADER_LOAD_LOCAL_LAST_MESSAGE_LIST:
                loader = new TaskLoader<ArrayList<TbLastMessage>>(mHostActivity,
                        new Callable<ArrayList<TbLastMessage>>() {

                            @Override
                            public ArrayList<TbLastMessage> call()
                                    throws Exception {
                                // Always loads with -1 (FILTER_ALL), whatever mFilter holds; the
                                // active filter is not reapplied after a reload.
                                return DbHelper.getLastMsgList(-1);
                            }
                        });

                break;

            default:
                break;
        }

        // Any loader id other than the list id returns null.
        return (Loader<Object>) loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case LOADER_LOAD_LOCAL_LAST_MESSAGE_LIST:
                ArrayList<Object> messages = new ArrayList<Object>();
                ArrayList<TbLastMessage> tempList = (ArrayList<TbLastMessage>) data;
                ArrayList<TbLastMessage> realList = new ArrayList<TbLastMessage>();
                // A null result from the loader is treated as an empty list, so the adapter is
                // still set and the empty view is still updated.
                if (tempList == null) {
                    tempList = new ArrayList<TbLastMessage>();
                }

                ArrayList<status_sub.Body> uids = new ArrayList<status_sub.Body>();
                for (TbLastMessage lastMessage : tempList) {
                    if (lastMessage != null) {
                        // Customer rows (send_web_msg) take their avatar and nickname from the
                        // customer cache and are queued for a status subscription; any other row
                        // is treated as a workmate contact, with its presence copied from the
                        // cache.
                        if ("send_web_msg".equals(lastMessage.lastMsgType)) {
                            TbCustomer customer = AppConfig.getInst()
                                    .getMyCustomer(lastMessage.lastMsgTarget);
                            if (customer != null) {
                                lastMessage.avatar = customer.avatar;
                                lastMessage.nickname = customer.nickname;
                            }
                            // 获取客户状态
                            status_sub.Body body = new status_sub.Body();
                            body.uid = lastMessage.lastMsgTarget;
                            body.type = 2;// 表示联系人
                            uids.add(body);
                        }
                        else {
                            TbContact contact = AppConfig.getInst()
                                    .getMyContact(lastMessage.lastMsgTarget);
                            if (contact != null) {
                                lastMessage.avatar = contact.avatar;
                                lastMessage.nickname = contact.nickname;
                                lastMessage.presence = contact.presence;
                            }
                        }
                        // Only rows with visible == 1 reach the adapter, although the avatar,
                        // nickname and presence are still filled for hidden rows.
                        if (1 == lastMessage.visible) {
                            realList.add(lastMessage);
                        }
                    }

                }
                messages.addAll(realList);
                mAdapter.setItems(messages);
                // The adapter is attached only here, after the first load, so earlier calls to
                // setItems only fill the adapter's data.
                mListView.setAdapter(mAdapter);
                // With message roaming on, the status subscription and unread-count refresh are
                // left to getLastMsgList once the server list arrives; otherwise they happen here
                // from local data.
                if (AppConfig.getInst().mMySetting != null
                        && AppConfig.getInst().mMySetting.msg_roaming) {
                    getLastMsgList();
                }
                else {
                    showNoneMessage();
                    if (!uids.isEmpty()) {
                        LogUtils.d("-------------------sendStatusSub4");
                        ServiceManager.getInstance().sendStatusSub(
                                AppConfig.getInst().mMy.pin, uids);
                    }
                    BCLocaLightweight.notifyRefreshAllUnreadMsgCount(
                            mHostActivity, null);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {}

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getCustumerInfo(final String pin) {
        final TGetUserInfo tGetUserInfo = new TGetUserInfo();
        tGetUserInfo.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                dismissRequestDialog();
                if (tGetUserInfo.responseSuccess()) {
                    if (tGetUserInfo.userInfo != null) {
                        // 防止略有差别存在两个相同的pin
                        tGetUserInfo.userInfo.pin = tGetUserInfo.userInfo.pin
                                .toLowerCase();

                        final TbLastMessage lastMsg = mAdapter
                                .getContactByPin(tGetUserInfo.userInfo.pin);
                        if (lastMsg != null) {
                            if (tGetUserInfo.userInfo.avatar != null) {// 更新头像
                                lastMsg.avatar = tGetUserInfo.userInfo.avatar;
                            }
                            if (!TextUtils
                                    .isEmpty(tGetUserInfo.userInfo.nickname)) {// 更新昵称
                                lastMsg.nickname = tGetUserInfo.userInfo.nickname;
                            }
                            mAdapter.notifyDataSetChanged();
                            // The database writes run on a new thread, separate from
                            // mExecutorService, after the in-memory row is already updated.
                            new Thread(new Runnable() {
                                public void run() {
                                    DbHelper.updateCustomerInfo(tGetUserInfo.userInfo);
                                    DbHelper.updateLastMessage(lastMsg, "avatar",
                                            "nickname");
                                }
                            }).start();
                        }

                    }
                } else {
                    if (!TextUtils.isEmpty(tGetUserInfo.msg)) {
                        showMsg(tGetUserInfo.msg);
                    }
                }
            }
        });
        tGetUserInfo.userId = pin;
        addAutoFinishTasker(tGetUserInfo);
        tGetUserInfo.execute();
    }

    public void setListItemMark(final int mark, final String customer) {
        final TSetChatListMark tMark = new TSetChatListMark();
        tMark.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                // Success requires both a successful response and code 1; anything else shows the
                // failure message.
                if (tMark.responseSuccess() && 1 == tMark.code) {
                    showMsg("设置成功！");
                } else {
                    showMsg("设置失败，请重新尝试");
                }
            }
        });
        tMark.aid = AppConfig.getInst().mMy.aid;
        tMark.uid = AppConfig.getInst().mMy.pin;
        tMark.waiter = AppConfig.getInst().mMy.pin;
        tMark.mark = mark;
        tMark.customer = customer;

        addAutoFinishTasker(tMark);
        tMark.execute();
    }

    public void getLastMsgList() {
        // The TShopSlGet task is created once and reused; each call replaces its listener before
        // running it again.
        if (mTShopSlGet == null) {
            mTShopSlGet = new TShopSlGet();
        }
        mTShopSlGet.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                if (mTShopSlGet.responseSuccess() == true
                        && mTShopSlGet.mIepLastMsg != null
                        && mTShopSlGet.mIepLastMsg.body != null) {
                    final ArrayList<TbChatMessages> tbChatMessages = new ArrayList<TbChatMessages>();
                    final ArrayList<TbLastMessage> tbLastMessages = new ArrayList<TbLastMessage>();
                    for (IepLastMsgtList.LastMsg message : mTShopSlGet.mIepLastMsg.body) {

                        // Server pins are lowercased before comparing, so only entries whose
                        // waiter is this account are kept.
                        if (!TextUtils.isEmpty(message.waiter)
                                && message.waiter.toLowerCase().equals(
                                        AppConfig.getInst().mMy.pin)) {// 判定是自己
                            TbChatMessages saveMsg = new TbChatMessages();
                            saveMsg.fillListMsgChat(message);
                            TbLastMessage lastMessage = DbHelper.getLastMsg(
                                    saveMsg.reserve1,
                                    1);
                            // Rows are taken only when the mid is positive and either no local row
                            // exists, the local visible row holds an older mid, or the server mark
                            // differs from the local filter. The last test dereferences
                            // lastMessage, but it is only reached when lastMessage is non-null,
                            // because the null case already short-circuits to true.
                            if (saveMsg.mid > 0
                                    && (lastMessage == null
                                            || (lastMessage != null
                                                    && 1 == lastMessage.visible && lastMessage.lastMsgMid < saveMsg
                                                    .mid) || lastMessage.filter != message.mark)) {
                                
                                TbLastMessage updateMsg = mAdapter
                                        .updateLastMsg(message);
                                if (updateMsg != null) {
                                    TbCustomer customer = AppConfig.getInst()
                                            .getMyCustomer(message.customer);
                                    if (customer == null) {
                                        getCustumerInfo(message.customer);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                tbChatMessages.add(saveMsg);
                                // tbChatMessages and tbLastMessages are filled in pairs so the
                                // save loop below can pair them by index; updateMsg may be null
                                // here and is still added, keeping the two lists the same length.
                                tbLastMessages.add(updateMsg);
                            }
                        }
                    }
                    // The database writes run on the single worker, so they queue behind any
                    // packets still being handled; the lists are cleared only after every pair is
                    // written.
                    mExecutorService.execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            int size = tbChatMessages.size();
                            for (int i = 0; i < size; i++) {
                                DbHelper.saveChatMessage(
                                        AppConfig.getInst().mMy.pin,
                                        tbChatMessages.get(i));
                                DbHelper.putLastMessage(tbLastMessages.get(i));
                            }
                            tbChatMessages.clear();
                            tbLastMessages.clear();
                        }
                    });
                                        

                    // 获取客户状态
                    ArrayList<status_sub.Body> uids = new ArrayList<status_sub.Body>();
                    // Every adapter row is subscribed, so the cast assumes the adapter holds only
                    // TbLastMessage items. Workmates are sent as type 1 and customers as type 2.
                    for (Object object : mAdapter.items()) {
                        TbLastMessage tmpmsg = (TbLastMessage) object;
                        status_sub.Body body = new status_sub.Body();
                        body.uid = tmpmsg.lastMsgTarget;
                        if (tmpmsg.isWorkMate) {
                            body.type = 1;// 表示工作区成员
                        } else {
                            body.type = 2;// 表示联系人
                        }
                        uids.add(body);
                    }
                    mAdapter.sort();
                    mAdapter.notifyDataSetChanged();
                    showNoneMessage();

                    if (!uids.isEmpty()) {
                        ServiceManager.getInstance().sendStatusSub(
                                AppConfig.getInst().mMy.pin, uids);
                    }
                    BCLocaLightweight.notifyRefreshAllUnreadMsgCount(
                            mHostActivity, null);
                }

            }
        });

        addAutoFinishTasker(mTShopSlGet);
        mTShopSlGet.execute();
    }

    private void showNoneMessage() {
        if (mAdapter.items().isEmpty()) {
            mNoneMessgaeView.setVisibility(View.VISIBLE);
        } else {
            mNoneMessgaeView.setVisibility(View.GONE);
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Every keystroke filters right away; the search action on the keyboard runs the same
            // filter again.
            mKeywords = s.toString();
            performFilter();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                mSearchDelete.setVisibility(View.VISIBLE);
            } else {
                mSearchDelete.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performFilter();
        }
        return false;
    }

    @Override
    public void onServiceCommand(int what, Object object1, Object object2) {
        // Command 1024 resubscribes the status of every listed row, workmates as type 1 and
        // customers as type 2.
        if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == what) {
            ArrayList<status_sub.Body> uids = new ArrayList<status_sub.Body>();
            for (Object object : mAdapter.items()) {
                TbLastMessage msg = (TbLastMessage) object;
                status_sub.Body body = new status_sub.Body();
                body.uid = msg.lastMsgTarget;
                if (msg.isWorkMate) {
                    body.type = 1;// 表示工作区成员
                } else {
                    body.type = 2;// 表示联系人
                }
                uids.add(body);
            }
            if (!uids.isEmpty()) {
                LogUtils.d("-------------------sendStatusSub3");
                ServiceManager.getInstance().sendStatusSub(
                        AppConfig.getInst().mMy.pin, uids);
            }
        }
    }

    /**
     * True only when a single-chat row exists for the pin and its last message is less than
     * LEAVE_TIME old, measured against the synchronized server time rather than the device clock.
     */
    private boolean isInMinute(String pin){
        TbLastMessage lastMessage = DbHelper.getLastMsg(pin, 1);
        if (lastMessage == null) {
            return false;
        }
        long msgTime = DateUtils.convertDateTime2TimeMsec(lastMessage.lastMsgTime);
        long currentTime = DateUtils.convertDateTime2TimeMsec(AppConfig.getInst().getSynchronizedTime());

        // Time gap in milliseconds; with LEAVE_TIME at 300000, a last message sent 299 seconds ago
        // counts, one sent 300 seconds ago does not.
        return (currentTime - msgTime) < LEAVE_TIME;
    }

    /**
     * 1000 * 60 * 5 = 300000 ms, i.e. five minutes.
     */
    private final long LEAVE_TIME = 1000 * 60 * 5;//5分钟


}
