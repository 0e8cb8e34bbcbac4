/*
 * An EditText that takes over the paste menu action, inserting the clipboard's text as plain text
 * over the current selection, and leaves every other menu action to EditText. The clipboard is
 * read through the newer ClipboardManager from Honeycomb on and through
 * android.text.ClipboardManager before that.
 */
package jd.dd.seller.ui.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import jd.dd.seller.ui.util.SmilyParser;

public class EditeTextWithPastSmily extends EditText {
	private SmilyParser mSmilyParser;

	public EditeTextWithPastSmily(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public EditeTextWithPastSmily(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EditeTextWithPastSmily(Context context) {
		super(context);
		this.context = context;
	}
	private Context context;
	@SuppressLint("NewApi")
	@Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste: {
                // Copy of the current content; the paste below inserts into it at the selection.
                Editable text = Editable.Factory.getInstance().newEditable(getEditableText());
                // The two ends may come in either order, so the replace below uses their min and
                // max; for "hello" with ends 1 and 3 and clipboard "XY", the result is "hXYlo"
                // with the cursor at 3.
                int selIndex = getSelectionStart();
                int selIndex2 = getSelectionEnd();
                
                CharSequence cs=null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd = cm.getPrimaryClip();
                    if(cd!=null&&cd.getItemAt(0)!=null&&cd.getItemAt(0).getText()!=null){
                    	cs = cd.getItemAt(0).getText();
                    }else{
                    	// An empty clipboard, or a first item without text, gives an empty string,
                    	// so pasting then just deletes the selection.
                    	cs= new String("");
                    }
                }else{
        			android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
        			// On older APIs getText may return null, so fall back to an empty string.
        			CharSequence clip = cm.getText();
        			cs = clip != null ? clip.toString() : "";
                }
                int start = Math.min(selIndex, selIndex2);
                text.replace(start, Math.max(selIndex, selIndex2), cs);
                // setText replaces the whole content and resets the cursor, so the selection has
                // to be set after it.
                this.setText(text);
                // Puts the cursor after the pasted text.
                this.setSelection(start + cs.length());
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	

	
}
