/*
 * Turns an EditText into a search box: the keyboard's search or done key, or a hardware Enter,
 * trims the text, hides the keyboard and passes the words to the registered ISearchAction.
 * mLastKeywords records the last words searched or set, and afterTextChanged uses it to run a
 * single empty search when the box is emptied after a non-empty one. initViews must run before any
 * other method, since all of them use the box it finds.
 */
package jd.dd.waiter.ui.controller.workspace;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jd.dd.waiter.R;

/**
 * The search box of a list screen (R.id.search with its clear button R.id.clear): the keyboard's
 * search key runs {@link ISearchAction#performSearch(String)} with the typed words, and emptying
 * the box runs it with an empty text, which brings the whole list back.
 */
public class SearchManager implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    public interface ISearchAction {
        void performSearch(String keywords);
    }

    /**
     * Used only to reach the input method service so the keyboard can be hidden after a search.
     */
    private Activity mActivity;
    private EditText mEdit;
    private View mClear;
    private ISearchAction mSearchAction;
    /**
     * Last words searched or set; starts empty, so emptying a box nobody searched from runs no
     * search.
     */
    private String mLastKeywords = "";

    public void initViews(Activity activity) {
        initViews(activity, activity.getWindow().getDecorView());
    }

    public void initViews(Activity activity, View root) {
        mActivity = activity;
        // The root must hold an EditText with this id, or the calls that follow fail; the clear
        // button below is optional.
        mEdit = (EditText) root.findViewById(R.id.search);
        mEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEdit.setOnEditorActionListener(this);
        mEdit.addTextChangedListener(this);
        mClear = root.findViewById(R.id.clear);
        if (mClear != null) {
            mClear.setOnClickListener(this);
            // Hidden at start because the box starts empty; afterTextChanged shows it once text is
            // typed.
            mClear.setVisibility(View.GONE);
        }
    }

    public EditText getEditView() {
        return mEdit;
    }

    public void setSearchAction(ISearchAction action) {
        mSearchAction = action;
    }

    /** Puts the words in the box without searching. */
    public void setSearchDefaultKeywords(String keywords) {
        // Recorded before setText because setText runs afterTextChanged: with old words still
        // recorded, setting empty text would trigger a search.
        mLastKeywords = keywords == null ? "" : keywords;
        mEdit.setText(mLastKeywords);
        mEdit.setSelection(mEdit.length());
    }

    /** Empties the box without searching. */
    public void clearKeywods() {
        mLastKeywords = "";
        // The watcher is detached so emptying the box runs no empty search, which is also why the
        // clear button must be hidden by hand below.
        mEdit.removeTextChangedListener(this);
        mEdit.setText("");
        mEdit.addTextChangedListener(this);
        if (mClear != null) {
            mClear.setVisibility(View.GONE);
        }
    }

    private void search() {
        // Trimmed, so searching only spaces records empty words, and a later emptying of the box
        // runs no second search.
        String keywords = mEdit.getText().toString().trim();
        mLastKeywords = keywords;
        if (mActivity != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
            }
        }
        if (mSearchAction != null) {
            mSearchAction.performSearch(keywords);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Besides the search and done actions, a hardware Enter is taken on key down only, so one
        // press searches once; returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Emptying the box goes through afterTextChanged, which hides this button and runs the
        // empty search if words were searched before.
        mEdit.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mClear != null) {
            mClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
        // Example: after searching "shoe" the user deletes every letter; the box is empty and
        // "shoe" is recorded, so search() runs with empty words and records them, and further
        // empty edits search nothing.
        if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(mLastKeywords)) {
            search();
        }
    }
}
