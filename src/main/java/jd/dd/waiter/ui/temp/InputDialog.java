/*
 * A text input dialog 4/5 of the screen wide, with a title, a message, an editable field and
 * cancel/confirm buttons. setContentView in the constructor triggers onContentChanged, which looks
 * up the views and wires the buttons, so the chained setters can be used right after construction.
 * Confirm passes the field's text to an OnInputListener, and every dismissal hides the soft
 * keyboard first.
 */
package jd.dd.waiter.ui.temp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.util.InputMethodUtils;

public class InputDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mContent;
    private EditText mInput;
    private Button mCancel;
    private Button mConfirm;
    private OnInputListener mListener;

    public InputDialog(Context context) {
        this(context, R.style.CustomProgressDialog);
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_input);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // For example, 1080 px gives 1080 * 4 / 5 = 864 px. The multiply comes first so integer
        // division does not truncate to zero.
        final int width = dm.widthPixels * 4 / 5;

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(lp);
        // Clearing these flags lets the window take focus and lets the soft keyboard open for the
        // EditText.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard while mInput is still attached, before the window goes away.
        InputMethodUtils.hideImm(getContext(), mInput);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Called back when the content view is set, so the view fields are filled during the
     * constructor. They stay null if no content was set.
     */
    @Override
    public void onContentChanged() {
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mInput = (EditText) findViewById(R.id.input);
        mCancel = (Button) findViewById(R.id.cancel);
        mConfirm = (Button) findViewById(R.id.confirm);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    public InputDialog setMessage(int res) {
        mContent.setText(res);
        return this;
    }

    public InputDialog setInputHint(int res) {
        mInput.setHint(res);
        return this;
    }

    public InputDialog setInputHint(String res) {
        mInput.setHint(res);
        return this;
    }

    /**
     * Selecting all lets the first keystroke replace the preset text; null just sets the field
     * with nothing to select.
     */
    public InputDialog setInputContent(String input) {
        mInput.setText(input);
        if (input != null) {
            mInput.selectAll();
        }
        return this;
    }

    public InputDialog setInputType(int type) {
        mInput.setInputType(type);
        return this;
    }

    public InputDialog setOnInputListener(OnInputListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Replaces any filters already on the field with this single length limit.
     */
    public InputDialog setMaxLength(int max) {
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any button closes the dialog first; only confirm then reports the text, with the
        // listener getting the live Editable.
        dismiss();
        switch (v.getId()) {
            case R.id.confirm:
                if (mListener != null) {
                    mListener.onInput(mInput.getText());
                }
                break;
        }
    }

    public interface OnInputListener {
        public void onInput(CharSequence input);
    }
}
