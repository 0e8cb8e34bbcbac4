/*
 * Searches the recent-conversation list. A MessageAdapter is filled once from the AppConfig
 * last-message snapshot. Every text change, clear-button tap or IME search action then hands the
 * adapter's filter a string built from mFilter and the typed keywords. The adapter answers through
 * mHandler, and a message with what 0 makes toggleEmptyView choose between the empty view and the
 * list. Touches outside the focused EditText hide the soft keyboard, and tapping a result opens
 * its chat before the screen closes.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.MessageAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.InputMethodUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 聊天记录搜索Activity
 */
public class ActivityRecentChattingSearch extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    private EditText mEditText;
    private ImageButton mSearchDelete;
    private ListView mListView;
    private View mEmptyView;
    private MessageAdapter mAdapter;

    private String mKeywords;
    /**
     * Never changed here, so every filter string starts with -1.
     */
    private int mFilter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recentchating_search);
        initViews();
    }

    private void initViews() {
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(2);
        navigationBar.setCustomView(R.layout.title_recentchating_search);
        findViewById(R.id.txt_title).setOnClickListener(this);

        mEditText = (EditText)findViewById(R.id.input);
        mEditText.setHint(R.string.search);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);
        mSearchDelete = (ImageButton)findViewById(R.id.clear);
        mSearchDelete.setOnClickListener(this);
        mListView = (ListView)findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mEmptyView = findViewById(R.id.empty);

        // The adapter gets mHandler so it can post back after filtering; with a null or empty
        // snapshot no items are set here.
        mAdapter = new MessageAdapter(this, mHandler);
        Map<String, TbLastMessage> lastMessageMap = AppConfig.getInst().getLastMessageSnapshot();
        if (lastMessageMap != null && !lastMessageMap.isEmpty()) {
            mAdapter.setItems(lastMessageMap.values());
        }
        mListView.setAdapter(mAdapter);

        // mKeywords is still null at this point, so the empty view is shown and the list hidden
        // even when the snapshot loaded rows; results appear only after a search.
        toggleEmptyView();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_title:
                finish();
                break;
            case R.id.clear:
                // setText fires onTextChanged, which already sets mKeywords to an empty string and
                // filters, so the next two lines run the same empty filter once more.
                mEditText.setText("");
                mKeywords = "";
                performFilter();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs on every keystroke, not only on the IME search action.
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

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performFilter();
        }

        return false;
    }

    /**
     * For mFilter -1 and keywords abc the filter receives "-1,abc"; with empty keywords it
     * receives "-1," and the empty view is shown at once, before the adapter replies.
     */
    private void performFilter() {
        if (mAdapter != null) {
            if (TextUtils.isEmpty(mKeywords)) {
                toggleEmptyView();
            }

            mAdapter.getFilter().filter(String.format("%s,%s", String.valueOf(mFilter), mKeywords));
        }
    }

    /**
     * The list is shown only when keywords are non-empty and the adapter holds at least one item;
     * in every other case, including a null adapter, the empty view is shown.
     */
    private void toggleEmptyView() {
        boolean emptyViewVisible = true;
        if (mAdapter != null) {
            if (!TextUtils.isEmpty(mKeywords)) {
                emptyViewVisible = (mAdapter.items().size() == 0 ? true : false);
            }
        }

        ViewUtils.setViewVisible(mEmptyView, emptyViewVisible);
        ViewUtils.setViewVisible(mListView, !emptyViewVisible);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds; the comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();

        if (isShouldHideInput(v, ev)) {
            InputMethodUtils.hideImm(this, v);
        }

        boolean result = false;
        // Any exception from normal dispatch is swallowed and the touch is then reported as not
        // consumed.
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows with a lastMsgTarget open a chat, but every tap closes this screen whatever
        // the row holds.
        TbLastMessage msg = (TbLastMessage)mAdapter.getItem(position);
        if (msg != null && msg.lastMsgTarget != null) {
            UIHelper.showChatActivity(this, msg.lastMsgTarget, msg.app, msg.isWorkMate);
        } else if (msg != null && msg.groupId != null) {
        }

        finish();
    }

    /**
     * Bound to the looper of the thread that constructs the activity; what 0 is the only message
     * acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    toggleEmptyView();
                    break;
            }
        }
    };
}
