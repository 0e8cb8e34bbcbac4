/*
 * A custom LinearLayout that forms the chat screen's bottom bar: a text input with emoticon
 * support, plus three panels for file extensions, emoticons and quick-reply templates that the
 * buttons handled in onClick open and close. Emoticon grids from three SmilyPageAdapter instances
 * share one ViewPager and one page-indicator strip, and mCategory decides which indicator list a
 * page change updates. Picked emoticons are spliced into the input at the cursor and remembered in
 * the app-wide recent list. Quick-reply templates come from an XML file in app storage and are
 * cached in AppConfig's shared list; a sync request decides whether the template list or the sync
 * prompt is shown, and records the result in a per-user preference. Some actions post messages to
 * the chat handler held by AppConfig when one exists, and only the two-argument constructor
 * inflates and wires the views that the other methods use.
 */
package jd.dd.seller.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jd.dd.seller.AppConfig;
import jd.dd.seller.AppPreference;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.protocol.TQuickReplyRequest;
import jd.dd.seller.ui.adapter.QuickReplyExpandableListAdapter;
import jd.dd.seller.ui.adapter.SmilyPageAdapter;
import jd.dd.seller.ui.util.SmilyParser;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.jss.StringUtils;
import jd.dd.seller.util.jss.quickreply.FastReplyGroup;
import jd.dd.seller.util.jss.quickreply.PullQuickReplyParser;

/**
 * Listens for its own button clicks and for group and child clicks of the quick-reply
 * ExpandableListView, so all three handlers below are registered with this instance.
 */
public class ChattingBottomPanal extends LinearLayout implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Tag passed to LogUtils when the quick-reply file is read.
     */
    private String TAG = ChattingBottomPanal.class.getSimpleName();

    private Context mContext;
    /**
     * 文字输入控制视图
     */
    private ChattingInputControlView chattingInputControlView;

    /** 扩展面板视图 */
    private View fileExtensionPanalView, // 文件扩展View
            smileyPanalView, // 表情View
            quickReplyPanalView; // 快速回复模板面板
    /**
     * 快速回复模板同步数据
     */
    private View chatting_bottom_quick_reply_first_ll;// 用于是否同步模板的布局
    private View chatting_bottom_quick_reply_data_ll;// 用于显示同步的模板数据的布局
    private ExpandableListView chatting_bottom_quick_reply_elv; // 用于显示数据模板的控件
    private ProgressBar chatting_bottom_quick_reply_sync_pb; // 同步模板的进度条控件

    /** 扩展面板状态 */
    public Boolean isExtensionBarShowBoolean = false; // 文件扩展面板标记（显示状态）
    public boolean isKeySoftOut = false; // 软键盘弹出的标记

    private View viewExtGalleryLayout;
    private View viewExtCaptureLayout;
    private View viewExtFileLayout;

    private ImageButton smileyLeftImageButton; // 左边的表情面板切换按钮
    private ImageButton quickReplyLeftImageButton; // 左边快速回复模板按钮
    private ImageButton quickReplayBottomBtn; // 底部快速回复模板按钮

    private ImageButton keyboardLeftImageButton;
    private ImageButton extRightImageButton;
    private ImageButton sendRightImageButton; // 发送按钮
    private Button quickReplySyncImageButton; // 同步快速回复模板数据
    /**
     * 输入框
     */
    private EditeTextWithPastSmily editeTextWithPastSmily;

    private ViewPager mSmilyPager;
    private LinearLayout mSmilyPagerIndicator;
    private TextView mSmilyTabRecent, mSmilyTab01, mSmilyTab02;
    /**
     * Which emoticon set the pager is showing, one of the three index constants below;
     * onPageSelected reads it to pick the indicator list, so it has to change whenever the pager's
     * adapter is switched.
     */
    private int mCategory = 0;
    private ArrayList<ImageView> mSmilyRecentIndicatorList;
    private ArrayList<ImageView> mSmilyIndicatorList;
    private ArrayList<ImageView> mSmilyDongDongIndicatorList;
    private SmilyPageAdapter mSmilyRecentPageAdapter;
    private SmilyPageAdapter mSmilyPageAdapter;
    private SmilyPageAdapter mSmilyDongDongPageAdapter;
    private SmilyParser mSmilyParser;
    /**
     * These three values serve both as mCategory values and as arguments to switchSmilyCategory
     * and changeTabStatus.
     */
    private final int SMILY_RECENT_INDEX = 0;
    private final int SMILY_CLASSIC_INDEX = 1;
    private final int SMILY_DONGDONG_INDEX = 2;

    /**
     * 快速回复模版的适配器
     */
    QuickReplyExpandableListAdapter listAdapter;
    /**
     * 是否同步 快速回复
     */
    boolean isSync;
    /**
     * Highlights the indicator dot of the newly selected page and resets the rest, using the list
     * of the set named by mCategory; for example, selecting page 2 with five dots marks index 2
     * pressed and indices 0, 1, 3 and 4 normal.
     */
    private ViewPager.OnPageChangeListener mSmilyPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            ArrayList<ImageView> list = null;
            switch (mCategory) {
                case SMILY_RECENT_INDEX:// 最近使用
                    list = mSmilyRecentIndicatorList;
                    break;
                case SMILY_CLASSIC_INDEX:// 经典
                    list = mSmilyIndicatorList;
                    break;
                case SMILY_DONGDONG_INDEX:// 东东
                    list = mSmilyDongDongIndicatorList;
                    break;
            }
            for (int i = 0; i < list.size(); i++) {
                if (position != i) {
                    list.get(i).setImageResource(R.drawable.chatting_smily_page_tag_normol);
                }
                else {
                    list.get(i).setImageResource(R.drawable.chatting_smily_page_tag_pressed);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shared by all three emoticon adapters, so list is the data of whichever grid was tapped. The
     * last cell of a grid acts as a delete key; every other cell holds a SmilyParser.SmilyEntry to
     * insert.
     */
    private SmilyPageAdapter.GridViewItemSelected mSmilyPageGridViewItemSelectedListener = new SmilyPageAdapter.GridViewItemSelected() {

        @SuppressWarnings("unchecked")
        @Override
        public void onGridViewItemSelected(AdapterView<?> gridView, View v, int position, long id, List<Object> list) {

            if (position == list.size() - 1) {
                // Edits go to a copy of the input's text, which is then written back with setText,
                // so the cursor has to be placed again explicitly afterwards.
                Editable editable =
                        Editable.Factory.getInstance().newEditable(editeTextWithPastSmily.getEditableText());
                int index = editeTextWithPastSmily.getSelectionStart();
                // 删除光标前的表情或字符
                CharSequence cp =
                        mSmilyParser
                                .getSmileyLastMacher(editable.subSequence(0, index));
                // If the text before the cursor ends with an emoticon code, the whole code is
                // removed, otherwise one character. For example, with the cursor at 7 and a
                // 3-character match, the range 4 to 7 is deleted and the cursor goes to 4; without
                // a match only 6 to 7 goes and the cursor lands on 6. At index 0 nothing is
                // deleted.
                if (index > 0) {
                    if (cp != null) {
                        editable.delete(index - cp.length(), index);
                    }
                    else {
                        editable.delete(index - 1, index);
                    }
                }

                editeTextWithPastSmily.setText(editable);
                if (index > 0) {
                    if (cp != null) {
                        editeTextWithPastSmily.setSelection(index - cp.length(), index - cp.length());
                    }
                    else {
                        editeTextWithPastSmily.setSelection(index - 1, index - 1);
                    }
                }
            }
            else {
                // The entry's mText goes through addSmileySpans, and that result is what gets
                // inserted or forwarded below.
                SmilyParser.SmilyEntry map = (SmilyParser.SmilyEntry) list.get(position);
                String text = map.mText;
                Editable editable =
                        Editable.Factory.getInstance().newEditable(editeTextWithPastSmily.getEditableText());
                int start = editeTextWithPastSmily.getSelectionStart();
                int end = editeTextWithPastSmily.getSelectionEnd();
                CharSequence cs = SmilyParser.getInstance().addSmileySpans(text);
                // Results containing either marker are not inserted into the input: they are
                // posted to the chat handler as message 11 with the text as obj, nothing is sent
                // when no handler is registered, and they are not added to the recent list.
                if ((cs != null && cs.toString().contains("#E-j")) || cs.toString().contains("#E-b")) {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = cs.toString();
                    Handler handler = AppConfig.getInst().getChatHandler();
                    if (handler != null)
                        handler.sendMessage(msg);
                }
                else {
                    int cursor;
                    // With a selection that ends before the end of the text, the selection is
                    // replaced by the emoticon; when the cursor sits at the very end (end equals
                    // the length) or start is negative, the emoticon is appended, which puts the
                    // cursor at the new end.
                    if (start >= 0 && end < editeTextWithPastSmily.length()) {
                        editable.replace(start, end, cs);
                        cursor = start + cs.length();
                    }
                    else {
                        editable.append(cs);
                        cursor = editable.length();
                    }
                    editeTextWithPastSmily.setText(editable);
                    // The new cursor is placed right after the inserted emoticon. For example,
                    // start 5 and a 4-character span give cursor 9.
                    editeTextWithPastSmily.setSelection(cursor, cursor);

                    // An entry already in the recent list is not added again and keeps its place.
                    // Otherwise, when the list already holds as many entries as one recent page
                    // fits, the oldest at index 0 is dropped before appending; with a page size of
                    // 20 and 20 stored entries, a new pick removes the first and the list stays at
                    // 20.
                    if (!AppConfig.getInst().mSmilyRecentList.contains(map)) {
                        int listsize = mSmilyRecentPageAdapter.getRecentSmilyPageSize();
                        if (AppConfig.getInst().mSmilyRecentList.size() >= listsize)
                            AppConfig.getInst().mSmilyRecentList.remove(0);
                        AppConfig.getInst().mSmilyRecentList.add(map);
                    }
                }
            }
        }
    };
    /**
     * 快速回复模板数据的监听
     */
    public QuickReplyExpandableListAdapter.OnQuickReplyItemClickListener onQuickReplyItemClickListener = new QuickReplyExpandableListAdapter.OnQuickReplyItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> gridView, View v, int groupPosition, int childPosition, long id) {
            // The tapped template is looked up in the shared AppConfig list, so group and child
            // positions must match the data the adapter was given.
            FastReplyGroup.Message message =
                    AppConfig.getInst().mQuickReplylist.get(groupPosition).messsages.get(childPosition);
            Editable editable =
                    Editable.Factory.getInstance().newEditable(editeTextWithPastSmily.getEditableText());
            int index = editeTextWithPastSmily.getSelectionStart();
            // 删除光标前的表情或字符
            CharSequence cp =
                    mSmilyParser
                            .getSmileyLastMacher(editable.subSequence(0, index));
            if (index > 0) {
                if (cp != null) {
                    editable.delete(index - cp.length(), index);
                }
                else {
                    editable.delete(index - 1, index);
                }
            }

            // The whole input text is replaced by the template after StringUtils.parseSmily
            // processes its emoticon codes, and the cursor is set at an offset equal to the raw
            // template string's length.
            String content = message.message;
            editeTextWithPastSmily.setText(StringUtils.parseSmily(content));
            editeTextWithPastSmily.setSelection(content.length());
        }
    };

    /**
     * Used when the panel is inflated from XML. Only this constructor builds and wires the view
     * tree; the other two set just the context and the emoticon parser.
     */
    public ChattingBottomPanal(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        mSmilyParser = SmilyParser.getInstance();
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied before it is added to this panel.
        View view = LayoutInflater.from(context).inflate(R.layout.chatting_bottom_panal, null);
        // The inflated tree must be attached before initView, because several lookups there go
        // through this panel's findViewById rather than the inflated view's.
        this.addView(view);
        // Stored flag for whether the current user's quick replies were synced, keyed by the
        // user's pin followed by quickreply; the sync callback in onClick writes the same key.
        isSync = AppPreference.getBoolean(getContext(), AppConfig.getInst().mMy.pin + "quickreply");
        initView(view);
        initQuickReply(isSync);
    }

    /**
     * Calls SmilyParser.init before getInstance, which the other constructors do not do; it does
     * not inflate the layout either.
     */
    public ChattingBottomPanal(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        mContext = context;
        SmilyParser.init(context);
        mSmilyParser = SmilyParser.getInstance();
    }

    public ChattingBottomPanal(Context context) {

        super(context);
        mContext = context;
        mSmilyParser = SmilyParser.getInstance();
    }

    /** 初始化试图对象 */
    private void initView(View view) {

        /** 初始化扩展面板视图列表 */
        fileExtensionPanalView = view.findViewById(R.id.chatting_bottom_ext_file_ext_ll);
        smileyPanalView = view.findViewById(R.id.chatting_bottom_ext_smiley_ll);
        quickReplyPanalView = view.findViewById(R.id.chatting_bottom_quick_reply_ll);
        // 是否同步快速回复模板的view
        chatting_bottom_quick_reply_first_ll =
                view.findViewById(R.id.chatting_bottom_quick_reply_first_ll);
        chatting_bottom_quick_reply_data_ll = view.findViewById(R.id.chatting_bottom_quick_reply_data_ll);
        chatting_bottom_quick_reply_elv =
                (ExpandableListView) view.findViewById(R.id.chatting_bottom_quick_reply_elv);
        chatting_bottom_quick_reply_sync_pb =
                (ProgressBar) view.findViewById(R.id.chatting_bottom_quick_reply_sync_pb);
        /** 初始化扩展按钮的点击 */
        // 初始化左边的表情按钮
        smileyLeftImageButton = (ImageButton) view.findViewById(R.id.chatting_bar_left_smily_ib);
        // Each clickable control registered here reaches onClick, which dispatches on the view id.
        smileyLeftImageButton.setOnClickListener(this);
        // 左边的快速回复模板按钮
        quickReplyLeftImageButton = (ImageButton) view.findViewById(R.id.chatting_bar_left_quick_reply_ib);
        quickReplyLeftImageButton.setOnClickListener(this);
        // 底部的快速模板按钮
        quickReplayBottomBtn = (ImageButton) view.findViewById(R.id.chattong_bootm_quick_reply_button);
        quickReplayBottomBtn.setOnClickListener(this);
        // 初始化左边的键盘按钮
        keyboardLeftImageButton = (ImageButton) view.findViewById(R.id.chatting_bar_left_keyboard_ib);
        keyboardLeftImageButton.setOnClickListener(this);

        // 右边的扩展面板切换按钮
        extRightImageButton = (ImageButton) view.findViewById(R.id.chatting_bar_ext_ib);
        extRightImageButton.setOnClickListener(this);
        // 右边的发送按钮
        sendRightImageButton = (ImageButton) view.findViewById(R.id.chatting_bar_send_ib);
        // 同步快速回复模板按钮
        quickReplySyncImageButton =
                (Button) view.findViewById(R.id.chatting_bottom_quick_reply_start_sync_btn);
        quickReplySyncImageButton.setOnClickListener(this);
        /**
         * 文件扩展初始化文件扩展试图
         */
        viewExtGalleryLayout = findViewById(R.id.chatting_bar_ext_gallery_layout);
        viewExtCaptureLayout = findViewById(R.id.chatting_bar_ext_capture_layout);
        viewExtFileLayout = findViewById(R.id.chatting_bar_ext_file_layout);
        /** 输入控制视图的初始化 */
        chattingInputControlView =
                (ChattingInputControlView) view.findViewById(R.id.chatting_bottom_input_control_view);
        // Whenever the input control view reports text editing, all three panels close and the
        // emoticon button becomes visible again.
        chattingInputControlView.setOnTextEditHideExtViewLinstener(new ChattingInputControlView.OnTextEditHideExtViewLinstener() {

            @Override
            public void onHide() {

                // 影藏扩展，表情面板
                fileExtensionPanalView.setVisibility(GONE);
                smileyPanalView.setVisibility(GONE);
                quickReplyPanalView.setVisibility(GONE);
                smileyLeftImageButton.setVisibility(View.VISIBLE);
                AppConfig.getInst().getChatHandler();
            }
        });
        editeTextWithPastSmily = (EditeTextWithPastSmily) this.findViewById(R.id.chatting_custom_et);
        // A tap on the input is routed to onClick, which closes any open panel.
        editeTextWithPastSmily.setOnClickListener(this);

        /** 表情面板的初始化 */
        mSmilyPager = (ViewPager) findViewById(R.id.chatting_bottom_ext_smiley_vp);
        mSmilyPagerIndicator =
                (LinearLayout) findViewById(R.id.chatting_bottom_ext_smiley_show_ll);
        mSmilyTabRecent = (TextView) findViewById(R.id.chatting_bottom_ext_smiley_pager_recent);
        mSmilyTabRecent.setOnClickListener(this);
        mSmilyTab01 = (TextView) findViewById(R.id.chatting_bottom_ext_smiley_pager_tab1);
        mSmilyTab01.setOnClickListener(this);
        mSmilyTab02 = (TextView) findViewById(R.id.chatting_bottom_ext_smiley_pager_tab2);
        mSmilyTab02.setOnClickListener(this);

        // The emoticon adapters are built only after the pager, indicator strip and tabs are
        // found, since initSmilyData uses them directly.
        initSmilyData(0);
    }

    /**
     * Creates one adapter each for the recent, classic and getDongDongData sets over the shared
     * indicator strip, each with its own indicator list, and starts on the classic set with its
     * tab highlighted; sizeType is passed to every adapter unchanged.
     */
    private void initSmilyData(int sizeType) {

        mCategory = SMILY_CLASSIC_INDEX;

        // The three lists are always created together, so testing one for null covers all; on a
        // repeat call they are cleared in place and the same list objects are reused.
        if (mSmilyIndicatorList != null) {
            mSmilyRecentIndicatorList.clear();
            mSmilyIndicatorList.clear();
            mSmilyDongDongIndicatorList.clear();
        }
        else {
            mSmilyRecentIndicatorList = new ArrayList<ImageView>();
            mSmilyIndicatorList = new ArrayList<ImageView>();
            mSmilyDongDongIndicatorList = new ArrayList<ImageView>();
        }

        // The recent adapter is built over AppConfig's mSmilyRecentList itself, the same list the
        // grid item listener appends to.
        mSmilyRecentPageAdapter =
                new SmilyPageAdapter(mContext,
                        AppConfig.getInst().mSmilyRecentList,
                        mSmilyPagerIndicator,
                        mSmilyRecentIndicatorList,
                        sizeType);
        mSmilyRecentPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);

        mSmilyDongDongPageAdapter =
                new SmilyPageAdapter(mContext,
                        SmilyParser.getInstance().getDongDongData(),
                        mSmilyPagerIndicator,
                        mSmilyDongDongIndicatorList,
                        sizeType);
        mSmilyDongDongPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);

        mSmilyPageAdapter =
                new SmilyPageAdapter(mContext,
                        SmilyParser.getInstance().getSmilyData(),
                        mSmilyPagerIndicator,
                        mSmilyIndicatorList,
                        sizeType);
        mSmilyPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);

        // The classic adapter is shown first, matching mCategory and the tab highlighted below.
        mSmilyPager.setAdapter(mSmilyPageAdapter);
        mSmilyPager.setOnPageChangeListener(mSmilyPageChangeListener);

        changeTabStatus(SMILY_CLASSIC_INDEX);
    }

    /**
     * Swaps the pager's adapter and rebuilds the indicator strip from the chosen set's list,
     * marking the first dot pressed because a newly set adapter starts at its first page. The
     * recent set only clears the strip and adds no dots.
     */
    private void switchSmilyCategory(int category) {

        switch (category) {
            case SMILY_RECENT_INDEX:
                mSmilyPager.setAdapter(mSmilyRecentPageAdapter);
                mSmilyPagerIndicator.removeAllViews();
                break;
            case SMILY_CLASSIC_INDEX:
                mSmilyPager.setAdapter(mSmilyPageAdapter);
                mSmilyPagerIndicator.removeAllViews();

                for (int i = 0; i < mSmilyIndicatorList.size(); i++) {
                    ImageView child = mSmilyIndicatorList.get(i);
                    mSmilyPagerIndicator.addView(child);
                    if (i == 0) {
                        child.setImageResource(R.drawable.chatting_smily_page_tag_pressed);
                    }
                    else {
                        child.setImageResource(R.drawable.chatting_smily_page_tag_normol);
                    }
                }
                break;
            case SMILY_DONGDONG_INDEX:
                mSmilyPager.setAdapter(mSmilyDongDongPageAdapter);
                mSmilyPagerIndicator.removeAllViews();
                for (int i = 0; i < mSmilyDongDongIndicatorList.size(); i++) {
                    ImageView child = mSmilyDongDongIndicatorList.get(i);
                    mSmilyPagerIndicator.addView(child);
                    if (i == 0) {
                        child.setImageResource(R.drawable.chatting_smily_page_tag_pressed);
                    }
                    else {
                        child.setImageResource(R.drawable.chatting_smily_page_tag_normol);
                    }
                }
                break;
        }
    }

    /**
     * Gives the chosen tab the selected background color and the other two the plain one; any
     * other value changes nothing.
     */
    private void changeTabStatus(int position) {

        switch (position) {
            case SMILY_RECENT_INDEX:// 最近使用
                mSmilyTabRecent.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg_sel));
                mSmilyTab01.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg));
                mSmilyTab02.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg));
                break;
            case SMILY_CLASSIC_INDEX:// 经典
                mSmilyTabRecent.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg));
                mSmilyTab01.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg_sel));
                mSmilyTab02.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg));
                break;
            case SMILY_DONGDONG_INDEX:// 东东
                mSmilyTabRecent.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg));
                mSmilyTab01.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg));
                mSmilyTab02.setBackgroundColor(getResources().getColor(R.color.chatting_wight_bg_sel));
                break;
        }
    }

    /**
     * 显示音频底部界面
     */
    public void showAudioUI(View v) {

        // Clears input focus and hides the soft keyboard, then hides the text input along with all
        // three panels.
        if (editeTextWithPastSmily.isFocused()) {
            editeTextWithPastSmily.clearFocus();
        }
        hideImm(v.getContext(), v);
        fileExtensionPanalView.setVisibility(GONE);
        smileyPanalView.setVisibility(GONE);
        editeTextWithPastSmily.setVisibility(GONE);
        quickReplyPanalView.setVisibility(GONE);
    }

    /**
     * 显示键盘底部界面
     */
    public void showKeyboardUI() {

        // Closes all three panels and shows the text input again.
        fileExtensionPanalView.setVisibility(GONE);
        smileyPanalView.setVisibility(GONE);
        quickReplyPanalView.setVisibility(GONE);
        editeTextWithPastSmily.setVisibility(VISIBLE);
        if (smileyPanalView.isShown()) {
            smileyLeftImageButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Fetched once per click; it may be null, which scrollListView and the extension branch
        // check before sending.
        Handler handler = AppConfig.getInst().getChatHandler();

        switch (v.getId()) {
        // 左边的表情按钮
            case R.id.chatting_bar_left_smily_ib:
                // Focus is cleared and the keyboard hidden, then the emoticon panel is shown in
                // place of the other two, the quick-reply button is shown and the keyboard button
                // hidden.
                if (editeTextWithPastSmily.isFocused()) {
                    editeTextWithPastSmily.clearFocus();
                }
                hideImm(v.getContext(), v);

                fileExtensionPanalView.setVisibility(GONE);
                smileyPanalView.setVisibility(VISIBLE);
                quickReplyPanalView.setVisibility(GONE);
                quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                keyboardLeftImageButton.setVisibility(View.GONE);
                scrollListView(handler);
                break;
            // 左边的快速回复的按钮
            case R.id.chatting_bar_left_quick_reply_ib:
                // Opens the quick-reply panel and swaps the left buttons: the keyboard button
                // replaces the quick-reply button until the keyboard, extension or emoticon
                // button, or a tap on the input while this panel shows, swaps them back.
                if (editeTextWithPastSmily.isFocused()) {
                    editeTextWithPastSmily.clearFocus();
                }
                hideImm(v.getContext(), v);

                fileExtensionPanalView.setVisibility(GONE);
                smileyPanalView.setVisibility(GONE);
                smileyLeftImageButton.setVisibility(VISIBLE);
                editeTextWithPastSmily.setVisibility(VISIBLE);
                quickReplyLeftImageButton.setVisibility(View.GONE);
                keyboardLeftImageButton.setVisibility(View.VISIBLE);
                quickReplyPanalView.setVisibility(VISIBLE);
                scrollListView(handler);
                break;
            // 左边的键盘按钮
            case R.id.chatting_bar_left_keyboard_ib:
                // Closes the panels without touching focus or the soft keyboard, and shows the
                // quick-reply button again.
                fileExtensionPanalView.setVisibility(GONE);
                smileyPanalView.setVisibility(GONE);
                quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                keyboardLeftImageButton.setVisibility(View.GONE);
                editeTextWithPastSmily.setVisibility(VISIBLE);
                quickReplyPanalView.setVisibility(GONE);
                scrollListView(handler);
                break;
            // Closes whichever panels are showing; isShown is true only if the view and all its
            // ancestors are visible.
            case R.id.chatting_custom_et:
                if (quickReplyPanalView.isShown()) {
                    quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                    keyboardLeftImageButton.setVisibility(View.GONE);
                    quickReplyPanalView.setVisibility(GONE);
                }
                if (smileyPanalView.isShown()) {
                    smileyPanalView.setVisibility(GONE);
                }
                if (fileExtensionPanalView.isShown()) {
                    fileExtensionPanalView.setVisibility(GONE);
                }
                break;
            // 右边的键盘按钮
            case R.id.chatting_bar_right_keyboard_ib:
                if (editeTextWithPastSmily.isFocused()) {
                    editeTextWithPastSmily.clearFocus();
                }
                fileExtensionPanalView.setVisibility(GONE);
                smileyPanalView.setVisibility(GONE);
                smileyLeftImageButton.setVisibility(View.VISIBLE);
                editeTextWithPastSmily.setVisibility(VISIBLE);
                quickReplyPanalView.setVisibility(GONE);
                scrollListView(handler);
                break;
            // 右边的文件扩展面板按钮
            case R.id.chatting_bar_ext_ib:
                if (editeTextWithPastSmily.isFocused()) {
                    editeTextWithPastSmily.clearFocus();
                }
                hideImm(v.getContext(), v);
                // The extension panel toggles on isExtensionBarShowBoolean, and message 12 goes to
                // the chat handler only when the panel opens. In both cases the other two panels
                // close and the quick-reply button returns.
                if (isExtensionBarShowBoolean) {
                    fileExtensionPanalView.setVisibility(GONE);
                    isExtensionBarShowBoolean = false;
                }
                else {
                    fileExtensionPanalView.setVisibility(VISIBLE);
                    isExtensionBarShowBoolean = true;
                    if (handler != null) {
                        handler.sendEmptyMessage(12);
                    }
                }
                smileyPanalView.setVisibility(GONE);
                quickReplyPanalView.setVisibility(GONE);
                quickReplyLeftImageButton.setVisibility(View.VISIBLE);
                keyboardLeftImageButton.setVisibility(View.GONE);

                break;
            // Each tab click sets mCategory along with the adapter swap, so later page changes
            // update the matching indicator list.
            case R.id.chatting_bottom_ext_smiley_pager_recent:// 最近使用表情
                mCategory = SMILY_RECENT_INDEX;
                switchSmilyCategory(SMILY_RECENT_INDEX);
                changeTabStatus(SMILY_RECENT_INDEX);
                break;
            case R.id.chatting_bottom_ext_smiley_pager_tab1:// 经典表情
                mCategory = SMILY_CLASSIC_INDEX;
                switchSmilyCategory(SMILY_CLASSIC_INDEX);
                changeTabStatus(SMILY_CLASSIC_INDEX);
                break;
            case R.id.chatting_bottom_ext_smiley_pager_tab2:// 东东表情
                changeTabStatus(SMILY_DONGDONG_INDEX);
                mCategory = SMILY_DONGDONG_INDEX;
                switchSmilyCategory(SMILY_DONGDONG_INDEX);
                break;
            case R.id.chatting_bottom_quick_reply_start_sync_btn: // 开启快速回复按钮
            case R.id.chattong_bootm_quick_reply_button: // 底部快捷按钮
                // The sync button and the bottom quick-reply button start the same request. Right
                // after execute the spinner shows and both content layouts hide; the listener
                // later replaces them with the data list or the sync prompt.
                TQuickReplyRequest quickReplyRequest = new TQuickReplyRequest();
                quickReplyRequest.setOnEventListener(new HttpTaskRunner.IEventListener() {

                    @Override
                    public void onFinished(Message msg) {

                        if (msg.obj instanceof TQuickReplyRequest) {
                            TQuickReplyRequest quickReplyRequest = (TQuickReplyRequest) msg.obj;
                            // On success the per-user flag is stored as true and the cached list
                            // is cleared, because loadQuickReply reads the template file only when
                            // that list is empty.
                            if (quickReplyRequest.isGetQuickReply) {
                                Toast.makeText(getContext(), "同步快捷回复语成功", Toast.LENGTH_SHORT).show();
                                AppPreference.putBoolean(getContext(), AppConfig.getInst().mMy.pin
                                        + "quickreply", true);
                                chatting_bottom_quick_reply_sync_pb.setVisibility(View.GONE);
                                chatting_bottom_quick_reply_first_ll.setVisibility(View.GONE);
                                chatting_bottom_quick_reply_data_ll.setVisibility(View.VISIBLE);
                                AppConfig.getInst().mQuickReplylist.clear();
                                loadQuickReply(isSync);
                            }
                            else {
                                // When the request reports no templates, the flag is stored as
                                // false and the sync prompt is shown again.
                                Toast.makeText(getContext(), "您还未设置任何快捷短语", Toast.LENGTH_SHORT).show();
                                AppPreference.putBoolean(getContext(), AppConfig.getInst().mMy.pin
                                        + "quickreply", false);
                                chatting_bottom_quick_reply_sync_pb.setVisibility(View.GONE);
                                chatting_bottom_quick_reply_first_ll.setVisibility(View.VISIBLE);
                                chatting_bottom_quick_reply_data_ll.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                quickReplyRequest.execute();
                chatting_bottom_quick_reply_sync_pb.setVisibility(View.VISIBLE);
                chatting_bottom_quick_reply_first_ll.setVisibility(View.GONE);
                chatting_bottom_quick_reply_data_ll.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * 关闭键盘事件
     */
    private void hideImm(Context context, View view) {

        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // With a view, the keyboard is hidden through that view's window token; without one,
        // toggleSoftInput is used. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
        // SHOW_FORCED open.
        if (view != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        else {
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化 视图状态
     */
    public void initViewState(boolean isSystemChatting) {

        // 聊天界面底部的视图状态初始化的值
        editeTextWithPastSmily.setVisibility(View.VISIBLE);
        // Resets the bar to text mode: input, emoticon and extension buttons visible, send button
        // hidden.
        smileyLeftImageButton.setVisibility(View.VISIBLE);
        extRightImageButton.setVisibility(View.VISIBLE);
        sendRightImageButton.setVisibility(View.GONE);
        // The gallery and capture cells each get weight 1 and no left margin, the file cell is
        // made visible, and the hint is cleared.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewExtGalleryLayout.getLayoutParams();
        params.weight = 1;
        params.leftMargin = 0;
        viewExtGalleryLayout.setLayoutParams(params);
        LinearLayout.LayoutParams params1 =
                (LinearLayout.LayoutParams) viewExtCaptureLayout.getLayoutParams();
        params1.weight = 1;
        params1.leftMargin = 0;
        viewExtCaptureLayout.setLayoutParams(params1);
        viewExtFileLayout.setVisibility(View.VISIBLE);
        editeTextWithPastSmily.setHint("");

    }

    /** 初始化快速回复的数据 */
    private void initQuickReply(boolean isSync) {

        // Shows either the template list, loaded from the cache or file, or the prompt that offers
        // syncing; the spinner is hidden in both cases since no request has started yet.
        if (isSync) {
            loadQuickReply(isSync);
            chatting_bottom_quick_reply_data_ll.setVisibility(View.VISIBLE);
            chatting_bottom_quick_reply_first_ll.setVisibility(View.GONE);
            chatting_bottom_quick_reply_sync_pb.setVisibility(View.GONE);
        }
        else {
            chatting_bottom_quick_reply_sync_pb.setVisibility(View.GONE);
            chatting_bottom_quick_reply_data_ll.setVisibility(View.GONE);
            chatting_bottom_quick_reply_first_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载快速回复的数据
     * 
     * @param isSync 是否 是同步状态
     * @return 快速回复分组列表
     */
    private List<FastReplyGroup> loadQuickReply(boolean isSync) {

        List<FastReplyGroup> mQuickReplylist = AppConfig.getInst().mQuickReplylist;
        // The file is read only when the shared cached list exists and is empty, so a filled list
        // is reused by later calls and a sync must clear it to force a re-read.
        if (AppConfig.getInst().mQuickReplylist != null
                && AppConfig.getInst().mQuickReplylist.size() == 0) {

            FileInputStream is;
            List<FastReplyGroup> list = new ArrayList<FastReplyGroup>();
            // openFileInput reads from the app's private files, and the name is built from the
            // lowercased user pin, so a pin of Abc reads JD_SHOP_FASTREPLY_abc.xml; every parsed
            // group and message is logged.
            try {
                is =
                        getContext().openFileInput(
                                "JD_SHOP_" + "FASTREPLY_" + AppConfig.getInst().mMy.pin.toLowerCase() + ".xml");
                PullQuickReplyParser parser = new PullQuickReplyParser();
                list = parser.parse(is);
                for (FastReplyGroup fastReplyGroup : list) {
                    LogUtils.e(TAG, "fastReplyGroup: " + fastReplyGroup.toString());
                    for (FastReplyGroup.Message massege : fastReplyGroup.messsages) {
                        LogUtils.e(TAG, "message: " + massege.toString());
                    }
                }
            } catch (FileNotFoundException e) {} catch (Exception e) {
                LogUtils.e(TAG, "read exception: ", e);
            }
            AppConfig.getInst().mQuickReplylist = list;
        }
        // The adapter and both click listeners are set up once; later calls hand the adapter the
        // current cached list and refresh it.
        if (listAdapter == null) {
            listAdapter = new QuickReplyExpandableListAdapter(getContext(), AppConfig.getInst().mQuickReplylist);
            chatting_bottom_quick_reply_elv.setOnChildClickListener(this);
            chatting_bottom_quick_reply_elv.setOnGroupClickListener(this);
            chatting_bottom_quick_reply_elv.setAdapter(listAdapter);
        }
        else {
            listAdapter.putGroupData(AppConfig.getInst().mQuickReplylist);
            listAdapter.notifyDataSetChanged();
        }
        return AppConfig.getInst().mQuickReplylist;
    }

    // 快速回复模板的第二级的item的点击事件
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Forwards to the public item listener; returning false leaves the click unconsumed.
        onQuickReplyItemClickListener.onItemClick(parent, v, groupPosition, childPosition, id);
        return false;
    }

    // 快速回复模板的分组点击事件，切换展开图标
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // The expanded flag lives on the shared FastReplyGroup objects, so it survives adapter
        // refreshes, and only the group's icon is swapped here. Returning false lets
        // ExpandableListView do its own expand or collapse.
        FastReplyGroup group = AppConfig.getInst().mQuickReplylist.get(groupPosition);
        if (group.isExpandGroup) {
            group.isExpandGroup = false;
            ImageView groupIcon =
                    (ImageView) v.findViewById(R.id.chatting_bottom_quick_reply_item_icon);
            Drawable draw =
                    v.getContext().getResources()
                            .getDrawable(R.drawable.ic_group_indicator_centered);
            groupIcon.setImageDrawable(draw);
        }
        else {
            group.isExpandGroup = true;
            ImageView groupIcon =
                    (ImageView) v.findViewById(R.id.chatting_bottom_quick_reply_item_icon);
            Drawable draw =
                    v.getContext().getResources().getDrawable(R.drawable.ic_group_indicator_expanded);
            groupIcon.setImageDrawable(draw);
        }
        return false;
    }

    /**
     * Posts empty message 12 to the given chat handler, or does nothing when it is null; the same
     * message is sent when the extension panel opens.
     */
    public void scrollListView(Handler handler) {

        if (handler != null) {
            handler.sendEmptyMessage(12);
        }
    }
}
