/*
 * A confirm/cancel dialog with one text field that is sized from the screen width, attached to an
 * Activity, and reports the button pressed to a DialogClickListener. The constructors build the
 * layout once through customeDialog, and the setters then change the field or button layout before
 * or after showing. A press on confirm passes the field's text to the listener unless a positive
 * maximum length set by setMaxCount is exceeded; then the dialog stays open.
 */
package jd.dd.waiter.ui.temp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.DialogClickListener;

public class IdentifyingCodeDialog extends Dialog implements
		View.OnClickListener {

	private Context mContext;
	private DialogClickListener mListener;
	private EditText mEditText;
	private Button mCancleButton;
	private Button mConfirmButton;
	private int mMaxCount = 0;
	
	/**
	 * The context must be an Activity, because customeDialog casts it to read the display metrics.
	 */
	public IdentifyingCodeDialog(Context context) {
		super(context, R.style.CustomProgressDialog);

		mContext = context;

		customeDialog();
	}

	public IdentifyingCodeDialog(Context context, int theme) {
		super(context, R.style.CustomProgressDialog);

		mContext = context;

		customeDialog();

	}

	/**
	 * Must run after super() and before the dialog is shown, since requestWindowFeature has to
	 * come before setContentView.
	 */
	@SuppressWarnings("deprecation")
	public void customeDialog() {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_identifying_code_dialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		((Activity) mContext).getWindowManager()
				.getDefaultDisplay();

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// Leaves a margin of 50 dp in total across the screen; for example, 1080 px wide at
		// density 3 gives 1080 - 150 = 930 px.
		lp.width = (int) (mDisplayMetrics.widthPixels-50*mDisplayMetrics.density);
		// Height copies the width, so the window is square.
		lp.height = lp.width;
		getWindow().setAttributes(lp);

		mCancleButton = (Button) findViewById(R.id.layout_identifying_code_dialog_cancle_btn);
		mCancleButton.setOnClickListener(this);
		
		mConfirmButton = (Button) findViewById(R.id.layout_identifying_code_dialog_ok_btn);
		mConfirmButton.setOnClickListener(this);
		
		mEditText = (EditText) findViewById(R.id.layout_identifying_code_dialog_edit);
	}


	/**
	 * Zero, the default, turns off the length check in onClick.
	 */
	public void setMaxCount(int count){
		mMaxCount = count;
	}
	/**
	 * A null listener is allowed; both buttons then only dismiss.
	 */
	public void setOnClickListener(DialogClickListener listener) {

		mListener = listener;
	}

	public void setEnableEdit(boolean enable) {
		if (mEditText != null) {
			mEditText.setEnabled(enable);
		}
	}

	public void setMessage(String messString) {
		if (mEditText != null) {
			mEditText.setText(messString);
		}
	}
	
	/**
	 * 设置取消或者确认中的一者可见
	 * 
	 * @param one
	 */
	public void setOnlyLeftBtn(boolean one) {
		if (one) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCancleButton
					.getLayoutParams();
			params.weight = 2.0f;
			mCancleButton.setLayoutParams(params);
			mConfirmButton.setVisibility(View.GONE);
		} else {
			LinearLayout.LayoutParams delete_param = (LinearLayout.LayoutParams) mCancleButton
					.getLayoutParams();
			delete_param.weight = 1.0f;
			mCancleButton.setLayoutParams(delete_param);
			mCancleButton.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams send_param = (LinearLayout.LayoutParams) mConfirmButton
					.getLayoutParams();
			send_param.weight = 1.0f;
			mConfirmButton.setLayoutParams(send_param);
			mConfirmButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置取消或者确认中的一者可见
	 * 
	 * @param one
	 */
	public void setOnlyRightBtn(boolean one) {
		if (one) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mConfirmButton
					.getLayoutParams();
			params.weight = 2.0f;
			mConfirmButton.setLayoutParams(params);
			mCancleButton.setVisibility(View.GONE);
		} else {
			LinearLayout.LayoutParams delete_param = (LinearLayout.LayoutParams) mConfirmButton
					.getLayoutParams();
			delete_param.weight = 1.0f;
			mConfirmButton.setLayoutParams(delete_param);
			mConfirmButton.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams send_param = (LinearLayout.LayoutParams) mCancleButton
					.getLayoutParams();
			send_param.weight = 1.0f;
			mCancleButton.setLayoutParams(send_param);
			mCancleButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_identifying_code_dialog_cancle_btn:
			// The listener is called only when both it and the field exist, but the dialog is
			// dismissed either way.
			if (mListener != null && mEditText != null) {
				mListener.onCancleClick();
			}
			dismiss();
			break;

		case R.id.layout_identifying_code_dialog_ok_btn:
			if (mListener != null && mEditText != null) {
				// When the text is longer than a non-zero limit, break leaves the switch before
				// dismiss, so the user can shorten the text. For example, a limit of 100 with 120
				// characters keeps the dialog open.
				if(mMaxCount != 0 && (mEditText.getText().toString().length() > mMaxCount)){
					Toast.makeText(mContext, "最多只能输入100个字符", Toast.LENGTH_SHORT).show();
					break;
				}else{
					mListener
						.onCommitClick(mEditText.getText().toString());
				}
			}
			dismiss();
			break;
		}
	}
}
