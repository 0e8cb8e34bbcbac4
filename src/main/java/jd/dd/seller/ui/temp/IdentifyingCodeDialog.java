/*
 * Shows a square, title-less dialog holding a text field with cancel and confirm buttons, and
 * passes the outcome to a DialogClickListener. Both constructors build the whole view through
 * customeDialog, so the button and field references exist before any setter runs. Callers may cap
 * the text length with setMaxCount, lock the field, prefill it, or show one button alone. onClick
 * then reports a cancel, or the confirmed text if it fits the cap, and closes the dialog.
 */
package jd.dd.seller.ui.temp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import jd.dd.seller.R;
import jd.dd.seller.ui.util.DialogClickListener;

public class IdentifyingCodeDialog extends Dialog implements View.OnClickListener 
{
    /**
     * Must be an Activity: customeDialog casts it to read the screen size, and onClick uses it for
     * the toast.
     */
    private Context mContext = null;
    private Button  mCancleButton = null;
    private Button mConfirmButton = null;
    private DialogClickListener mListener = null;
    private EditText mEditText = null;
    /**
     * Upper bound on the confirmed text length; 0, the default, means no limit.
     */
    private int mMaxCount = 0;

    public IdentifyingCodeDialog(Context context) 
    {
        super(context, R.style.CustomProgressDialog);
        this.mContext = context;
        customeDialog();
    }

    public IdentifyingCodeDialog(Context context, int theme) 
    {
        super(context, R.style.CustomProgressDialog);
        this.mContext = context;
        customeDialog();
    }
    public void customeDialog() 
    {
        // Must come before setContentView, since Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_identifying_code_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager manager = ((Activity) mContext).getWindowManager();
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics(); 
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);  //为获取屏幕宽、高  
        // Width is the screen width less 50 dp, and height equals it, giving a square; e.g. 1080
        // px at density 3 gives 1080 - 150 = 930 px each way.
        params.width = (int) (metrics.widthPixels - 50 * metrics.density);
        params.height = params.width;
        getWindow().setAttributes(params);

        mCancleButton = (Button)findViewById(R.id.layout_identifying_code_dialog_cancle_btn);
        mCancleButton.setOnClickListener(this);

        mConfirmButton = (Button)findViewById(R.id.layout_identifying_code_dialog_ok_btn);
        mConfirmButton.setOnClickListener(this);

        mEditText = (EditText)findViewById(R.id.layout_identifying_code_dialog_edit);
    }

    public void setMaxCount(int mCount)
    {
        mMaxCount = mCount;
    }
    
    /**
     * Without a listener the buttons only close the dialog and nothing is reported.
     */
    public void setOnClickListener(DialogClickListener mListener) 
    {
        this.mListener = mListener;
    }

    public void setEnableEdit(boolean enable)
    {
        if(mEditText!=null)
        {
            mEditText.setEnabled(enable);
        }
    }

    public void setMessage(String messString)
    {
        if(mEditText!=null)
        {
            mEditText.setText(messString);
        }
    }
    
    /**
     * true hides confirm and gives cancel weight 2 so it fills the row; false gives both buttons
     * weight 1 and makes both visible, so it also undoes setOnlyRightBtn.
     */
    public void setOnlyLeftBtn(boolean onlyLeft)
    {
        if(onlyLeft)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mCancleButton.getLayoutParams();
            params.weight = 2;
            mCancleButton.setLayoutParams(params);
            mConfirmButton.setVisibility(View.GONE);
        }
        else
        {
            LinearLayout.LayoutParams delete_param = (LinearLayout.LayoutParams)mCancleButton.getLayoutParams();
            delete_param.weight = 1;
            mCancleButton.setLayoutParams(delete_param);
            mCancleButton.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams send_param = (LinearLayout.LayoutParams)mConfirmButton.getLayoutParams();
            send_param.weight = 1;
            mConfirmButton.setLayoutParams(send_param);
            mConfirmButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Mirrors setOnlyLeftBtn: true hides cancel and widens confirm; false restores both buttons to
     * equal weight and shows them.
     */
    public void setOnlyRightBtn(boolean onlyRight)
    {
        if(onlyRight)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mConfirmButton.getLayoutParams();
            params.weight = 2;
            mConfirmButton.setLayoutParams(params);
            mCancleButton.setVisibility(View.GONE);
        }
        else
        {
            LinearLayout.LayoutParams delete_param = (LinearLayout.LayoutParams)mConfirmButton.getLayoutParams();
            delete_param.weight = 1;
            mConfirmButton.setLayoutParams(delete_param);
            mConfirmButton.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams send_param = (LinearLayout.LayoutParams)mCancleButton.getLayoutParams();
            send_param.weight = 1;
            mCancleButton.setLayoutParams(send_param);
            mCancleButton.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View view) 
    {
        switch (view.getId()) 
        {
            case R.id.layout_identifying_code_dialog_cancle_btn:
                // Cancel always dismisses; the listener hears of it only when both the listener
                // and the field exist.
                if (mListener != null &&mEditText!=null)
                {
                    mListener.onCancleClick();
                }
                dismiss();
                break;
            case R.id.layout_identifying_code_dialog_ok_btn:
                if (mListener != null &&mEditText!=null) 
                {
                
                    // The cap applies only when it is set; e.g. with mMaxCount 100, 101 characters
                    // show a short toast (duration 0 is Toast.LENGTH_SHORT) and nothing is
                    // reported.
                    if(mMaxCount!=0 && mEditText.getText().toString().length()>mMaxCount)
                    {
                        Toast.makeText(mContext, "最多只能输入100个字符", 0).show();
                        // keep the dialog open so the text can be shortened
                        break;
                    }
                    else
                    {
                       // Reports the field's text as a String, which may be empty.
                       mListener.onCommitClick(mEditText.getText().toString()) ;
                    }
                }
                // Reached after a report, or when no listener is set, in which case no length
                // check is made either.
                dismiss();
                break;
            default:
                break;
        }
    }
}
