/*
 * Text-entry bar of the chat screen: it inflates an edit text with a send and an ext button and
 * switches between those two buttons on each text change. Focus on the edit text fires the
 * listener given to setOnTextEditHideExtViewLinstener, touches broadcast a chat-UI change, and the
 * keyboard's send action clicks the send button. Only the two-argument constructor builds the
 * views and sets the fields.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.util.jss.StringUtils;

public class ChattingInputControlView extends LinearLayout implements TextView.OnEditorActionListener{
    private String                       TAG                                 = ChattingInputControlView.class.getSimpleName();

    private ImageView rightsendImageButton;
    private ImageView rightExtImageButton;
    private View bottomPanalExtView;
    private EditeTextWithParseSmily      editeTextWithPastSmily;

    public ChattingInputControlView(Context context) {
        super(context);
    }

    public ChattingInputControlView(Context context, AttributeSet attrs)
    {
       super(context,attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_chatting_msgedit_and_control_bar, null);

        editeTextWithPastSmily = (EditeTextWithParseSmily) view.findViewById(R.id.chatting_custom_et);
        editeTextWithPastSmily.addTextChangedListener(new EditChangedListener());
        // onHide is called without a null check, so the listener must be set before the edit text
        // can take focus.
        editeTextWithPastSmily.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus){
                    listener.onHide();
                }
            }
        });

        // Returning false lets the touch go on to the edit text for caret placement and focus.
        editeTextWithPastSmily.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                BCLocaLightweight.notifyChatUiChange(getContext());
                return false;
            }
        });
        editeTextWithPastSmily.setOnEditorActionListener(this);

        rightsendImageButton = (ImageView) view.findViewById(R.id.chatting_bar_send_ib);
        rightExtImageButton = (ImageView) view.findViewById(R.id.chatting_bar_ext_ib);

        addView(view);
    }

    public ChattingInputControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initView(View view) {

    }

    /**
     * The keyboard's send action becomes a click on the send button, but only while that button is
     * visible; returning false lets the editor's default handling run as well.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEND)
        {
            if(rightsendImageButton.getVisibility() == View.VISIBLE)
            {
                rightsendImageButton.performClick();
            }
        }
        return false;
    }

    public void setOnTextEditHideExtViewLinstener(OnTextEditHideExtViewLinstener listener) {
        this.listener= listener;
    }

    OnTextEditHideExtViewLinstener listener;

    public interface OnTextEditHideExtViewLinstener{
        void onHide();
    }

    class EditChangedListener  implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * Runs on every change; when StringUtils.isAllBlankChar is true for the full text the send
         * button is shown and the ext button hidden, otherwise the reverse.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String editText = editeTextWithPastSmily.getText().toString();
            if (StringUtils.isAllBlankChar(editText)) {
                rightsendImageButton.setVisibility(View.VISIBLE);
                rightExtImageButton.setVisibility(GONE);
            }
            else
            {
                rightsendImageButton.setVisibility(GONE);
                rightExtImageButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
