/*
 * An EditText whose paste command inserts only the clipboard's plain text over the current
 * selection, rebuilding the whole text with setText; all other context-menu commands go to
 * EditText. It picks the android.content clipboard on API 11 and later, and the older android.text
 * one before that.
 */
package jd.dd.waiter.ui.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import jd.dd.waiter.ui.util.SmilyParser;

public class EditeTextWithParseSmily extends EditText {

    private SmilyParser mSmilyParser;
    /**
     * Kept only to reach the clipboard service during paste.
     */
    private Context context;


    public EditeTextWithParseSmily(Context context) {
        super(context);
        this.context = context;
    }


    public EditeTextWithParseSmily(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public EditeTextWithParseSmily(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        switch (id) {

            // Paste replaces the selection with the clipboard text and puts the cursor at its
            // end.
            case android.R.id.paste: {
                // Edits a copy of the current text; setText then swaps the content in one step.
                Editable editable = Editable.Factory.getInstance().newEditable(getEditableText());
                int selStart = getSelectionStart();
                int selEnd = getSelectionEnd();
                int start = Math.max(0, Math.min(selStart, selEnd));
                // Normalises the selection: a backward selection is reordered and a -1 (no
                // selection) is clamped to 0. For example, selStart 8 and selEnd 3 replace the
                // range 3..8.
                int end = Math.max(0, Math.max(selStart, selEnd));

                CharSequence paste;
                if (Build.VERSION.SDK_INT >= 11) {
                    ClipboardManager cm = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd = cm.getPrimaryClip();

                    // Only the first clip item's text is used; an empty clip or a non-text first
                    // item pastes an empty string, which still deletes the selection.
                    if (cd != null && cd.getItemAt(0) != null && cd.getItemAt(0).getText() != null)
                        paste = cd.getItemAt(0).getText();
                    else
                        paste = new String("");
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    paste = cm.getText().toString();
                }
                editable.replace(start, end, paste);
                setText(editable);
                // Puts the cursor right after the pasted text: a start of 3 and a 5-character
                // paste leave it at 8.
                setSelection(start + paste.length());
                consumed = true;
                break;
            }
            default:
                consumed = super.onTextContextMenuItem(id);
                break;
        }
        return consumed;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only delegates to EditText; this class adds no size handling.
        super.onSizeChanged(w, h, oldw, oldh);
    }


}
