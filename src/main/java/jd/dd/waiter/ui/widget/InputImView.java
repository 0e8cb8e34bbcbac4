/*
 * Hosts a bar with a smily button and a keyboard button above a SmilyView, and switches between
 * the two input modes on click. init inflates the layout, wires both buttons to onClick and starts
 * with the SmilyView hidden; onClick pairs each InputMethodUtils call with the matching visibility
 * change.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jd.dd.waiter.R;
import jd.dd.waiter.util.InputMethodUtils;

public class InputImView extends LinearLayout implements View.OnClickListener {

    private ImageView mSmilyContolBtn;
    private ImageView mKeyboardControlBtn;
    private SmilyView mSmilyView;

    private Context mContext;


    public InputImView(Context context) {
        super(context);
        init();
    }

    public InputImView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputImView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mContext = getContext();
        // Inflating with a null parent drops the root element's layout_ attributes, so addView
        // gives the root default LinearLayout params.
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_input_im_view, null);
        addView(root);
        // This fixed id replaces any id given in XML, so callers can always find this view by
        // R.id.input_im_view.
        setId(R.id.input_im_view);

        mSmilyContolBtn = (ImageView) root.findViewById(R.id.chatting_bar_left_smily_ib);
        mSmilyContolBtn.setOnClickListener(this);

        mKeyboardControlBtn = (ImageView) root.findViewById(R.id.chatting_bar_left_keyboard_ib);
        mKeyboardControlBtn.setOnClickListener(this);

        mSmilyView = (SmilyView) root.findViewById(R.id.smily_view);
        mSmilyView.setVisibility(GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chatting_bar_left_smily_ib:
                // The smily button calls hideImm before showing the SmilyView; the keyboard button
                // does the reverse of both steps.
                InputMethodUtils.hideImm(mContext, v);
                mSmilyView.setVisibility(VISIBLE);
                break;
            case R.id.chatting_bar_left_keyboard_ib:
                InputMethodUtils.showImm(mContext, v);
                mSmilyView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


}
