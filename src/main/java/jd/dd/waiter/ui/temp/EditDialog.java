/*
 * Input dialog. The constructor inflates layout_identifying_code_dialog, sizes the window, and
 * binds a title, an edit field, and cancel and confirm buttons. Setters adjust the text, hint,
 * length filter, line count, width in ems, input type and which buttons show. Clicks go to a
 * DialogClickListener: cancel reports onCancleClick, and confirm passes the typed text to
 * onCommitClick after an optional length check. Both buttons close the dialog, except when that
 * check fails.
 */
package jd.dd.waiter.ui.temp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.DialogClickListener;

/**
 * 编辑对话框
 */
public class EditDialog extends Dialog implements View.OnClickListener {

	
	private EditText mEditText;
	private Button mCancleButton;
	private Button mConfirmButton;
	private TextView mTitleTextView;
	private DialogClickListener mListener;
	/**
	 * Zero turns the confirm-time length check off. It is set through setMaxCount and is separate
	 * from the typing filter applied by setEditMaxCount.
	 */
	private int mMaxCount = 0;
    /**
     * Cast to Activity for screen sizing, so it must be an Activity; also used for the over-length
     * Toast.
     */
    private Context mContext;
    
	public EditDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
        this.mContext = context;
		// -1 for both sizes selects the screen-relative defaults in customeDialog.
		customeDialog(-1, -1);
	}	
	public EditDialog(Context context, int theme) {
		super(context, R.style.CustomProgressDialog);
        this.mContext = context;
		customeDialog(-1, -1);
	}	
	public EditDialog(Context context,int width,int height) {
		super(context, R.style.CustomProgressDialog);
        this.mContext = context;
		customeDialog(width, height);
	}
	
	public void customeDialog(int width,int height){
		// requestWindowFeature must precede setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_identifying_code_dialog);
		
		WindowManager.LayoutParams wl = getWindow().getAttributes();
        ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// -1 marks a default size. On a 1080 by 1920 screen the defaults are 1080*4/5 = 864 wide
		// and (int)(1920/3.5) = 548 high; any other value is used as given, in pixels.
		if (-1==width) {
			wl.width = mDisplayMetrics.widthPixels * 4 / 5; //宽度 
		}else {
			wl.width = width;
		}
		
		if (-1==height) {
			wl.height = (int) (mDisplayMetrics.heightPixels /3.5); //高度 
		}else {
			wl.height = height;
		}

		getWindow().setAttributes(wl);
		
		mCancleButton = (Button)findViewById(R.id.layout_identifying_code_dialog_cancle_btn);
		mCancleButton.setOnClickListener(this);
		
		mConfirmButton = (Button)findViewById(R.id.layout_identifying_code_dialog_ok_btn);
		mConfirmButton.setOnClickListener(this);
		
		mEditText = (EditText)findViewById(R.id.layout_identifying_code_dialog_edit);
		mTitleTextView = (TextView)findViewById(R.id.layout_identifying_code_dialog_title_text);
	}	
	
	public void setMaxCount(int maxCount) {
		this.mMaxCount = maxCount;
	}	
	
	public void setOnClickListener(DialogClickListener listener) {
		mListener = listener;
	}
	
	public void setEnableEdit(boolean enable) {
		if (null!=mEditText) {
		    mEditText.setEnabled(enable);
        }
	}
	
	public void setMessage(String messString) {
		if (null!=mEditText) {
			mEditText.setText(messString);
        }
	}
	
	public void setTitleText(String titleString) {
		if (null!=mTitleTextView) {
			mTitleTextView.setText(titleString);
        }
	}
	
	public void setEditHint(String hintString) {
		if (null!=mEditText) {
			mEditText.setHint(hintString);
        }
	}
	
	public void setEditLines(int lines) {
		if (null!=mEditText) {
			mEditText.setLines(lines);
        }
	}
	
	public void setEditMaxCount(int maxCount) {
		if (null!=mEditText) {
			 // LengthFilter stops typing past maxCount and replaces any filters already on the
			 // field.
			 mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCount)});
        }
	}
	
	public void setEditEms(int ems) {
		if (null!=mEditText) {
			mEditText.setEms(ems);
		}
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
	}
    
	public void setCancelButtonText(String string){
		if (null!=mCancleButton) {
			mCancleButton.setText(string);
        }
		
	}
	
	public void setConfirmButtonText(String string){
		if (null!=mConfirmButton) {
			mConfirmButton.setText(string);
        }
	}
	
	/**
	 * 只显示左边的按钮，并把该按钮字体居中
	 */
	public void setOnlyLeftBtn(boolean visible){
		if(visible){
			// The cast assumes the buttons sit in a LinearLayout. With the confirm button gone,
			// the cancel button at weight 2 fills the row; passing false restores weight 1 to both
			// buttons and shows them.
			LinearLayout.LayoutParams left_param =(LinearLayout.LayoutParams)mCancleButton.getLayoutParams();
			left_param.weight = 2;
			mCancleButton.setLayoutParams(left_param);
			mConfirmButton.setVisibility(View.GONE);
		}else {
			LinearLayout.LayoutParams left_param =(LinearLayout.LayoutParams)mCancleButton.getLayoutParams();
			left_param.weight = 1;
			mCancleButton.setLayoutParams(left_param);
			mCancleButton.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams right_param =(LinearLayout.LayoutParams)mConfirmButton.getLayoutParams();
			right_param.weight = 1;
			mConfirmButton.setLayoutParams(right_param);
			mConfirmButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 只显示右边的按钮，并把该按钮字体居中
	 */
	public void setOnlyRightBtn(boolean visible){
		if(visible){
			// Mirror of setOnlyLeftBtn: the confirm button fills the row and the cancel button is
			// gone, and false restores both at weight 1.
			LinearLayout.LayoutParams right_param =(LinearLayout.LayoutParams)mConfirmButton.getLayoutParams();
			right_param.weight = 2;
			mConfirmButton.setLayoutParams(right_param);
			mCancleButton.setVisibility(View.GONE);
		}else {
			LinearLayout.LayoutParams right_param =(LinearLayout.LayoutParams)mConfirmButton.getLayoutParams();
			right_param.weight = 1;
			mConfirmButton.setLayoutParams(right_param);
			mConfirmButton.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams left_param =(LinearLayout.LayoutParams)mCancleButton.getLayoutParams();
			left_param.weight = 1;
			mCancleButton.setLayoutParams(left_param);
			mCancleButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_identifying_code_dialog_cancle_btn:
			// The listener is told only when both it and the edit field exist; the dialog closes
			// either way.
			if (null!=mListener&&null!=mEditText) {
				mListener.onCancleClick();
			}
			dismiss();
			break;
			
       case R.id.layout_identifying_code_dialog_ok_btn:
    	   if (null!=mListener&&null!=mEditText) {
    		   // Example: with mMaxCount 100, 101 characters show a Toast and break out of the
    		   // switch before dismiss, so the dialog stays open for editing; 100 or fewer are
    		   // committed.
    		   if (0!=mMaxCount) {
    		       if (mEditText.getText().toString().length()>mMaxCount) {
    		    	   Toast.makeText(mContext, "最多只能输入100个字符", Toast.LENGTH_SHORT).show();
    		    	   break;
			       }
			   }
    		   
    		   mListener.onCommitClick(mEditText.getText().toString());
    	   }
    	   dismiss();
			break;

		default:
			break;
		}
	}
	
	public void setCurrentPosition(int currentPosition) {
		// The position must lie within the current text length, since EditText.setSelection throws
		// otherwise.
		mEditText.setSelection(currentPosition);
	}

}
