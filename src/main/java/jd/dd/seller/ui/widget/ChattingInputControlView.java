/*
 * Builds the chat input bar by inflating a layout into itself, then switches between a send button
 * and an extension button as the text changes, and tells a listener when the text field gains
 * focus. Only the two-argument constructor inflates and wires these views; with the other
 * constructors the fields stay null. The listener is called without a null check, so
 * setOnTextEditHideExtViewLinstener must be called before the field can receive focus.
 */
package jd.dd.seller.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jd.dd.seller.R;
import jd.dd.seller.util.jss.StringUtils;

public class ChattingInputControlView extends LinearLayout {

protected void initView(View settingsView) {
	
}

	private String TAG = ChattingInputControlView.class.getSimpleName();

	private EditeTextWithPastSmily editeTextWithPastSmily;
	private ImageButton rightsendImageButton;
	private ImageButton rightExtImageButton;
	private View bottomPanalExtView;

	public ChattingInputControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	public ChattingInputControlView(Context context) {
		super(context);
	}

	public ChattingInputControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.activity_chatting_msgedit_and_control_bar,null);
		editeTextWithPastSmily  =(EditeTextWithPastSmily)view.findViewById(R.id.chatting_custom_et);
		editeTextWithPastSmily.addTextChangedListener(new EditChangedListener());
		editeTextWithPastSmily.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					listener.onHide();//获得焦点时通知隐藏扩展面板.
				}
				
			}
			
		});
		rightsendImageButton  =(ImageButton)view.findViewById(R.id.chatting_bar_send_ib);
		rightExtImageButton =(ImageButton)view.findViewById(R.id.chatting_bar_ext_ib);
		addView(view);
		
	}
	 
	

	class EditChangedListener implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field's full current text rather than the s argument; when
			// StringUtils.isAllBlankChar returns true the send button shows and the extension
			// button hides, otherwise the reverse, so exactly one of the two is visible after each
			// change.
			String editText = editeTextWithPastSmily.getText().toString();
			if(StringUtils.isAllBlankChar(editText)){
				// 显示发送按钮,隐藏表情按钮
				rightsendImageButton.setVisibility(View.VISIBLE);
				rightExtImageButton.setVisibility(View.GONE);
			}else{
				// 隐藏发送按钮,显示表情按钮
				rightsendImageButton.setVisibility(View.GONE);
				rightExtImageButton.setVisibility(View.VISIBLE);
				
			}
		}
		
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
		
	}

	/**
	 * Set through setOnTextEditHideExtViewLinstener and dereferenced in the focus callback; null
	 * until then.
	 */
	OnTextEditHideExtViewLinstener listener;
	public static interface OnTextEditHideExtViewLinstener{
		public  void onHide();
	}
	public void setOnTextEditHideExtViewLinstener(OnTextEditHideExtViewLinstener listener){
		this.listener = listener;
	}
	
	
	

}
