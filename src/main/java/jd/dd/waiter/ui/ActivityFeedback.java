/*
 * Collects feedback text and a phone number and sends them as one TFeedback request. onClick
 * checks the text, builds and starts the request and shows a waiting dialog; onFinished, called
 * when the request ends, closes the dialog and either confirms and closes the screen or shows why
 * it failed.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TFeedback;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * Feedback: the text and an optional phone number are sent with TFeedback; the screen closes once
 * the server took them.
 */
public class ActivityFeedback extends BaseActivity implements View.OnClickListener, HttpTaskRunner.IEventListener {

    private EditText mContent;
    private EditText mPhone;
    private TFeedback mTFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getNavigationBar().setTitle(R.string.title_feedback);
        mContent = (EditText) findViewById(R.id.content);
        mPhone = (EditText) findViewById(R.id.phone);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                String content = mContent.getText().toString().trim();
                // Text that is empty after trimming is refused with a message and no request is
                // made; the phone may be left empty.
                if (TextUtils.isEmpty(content)) {
                    showMsg(getString(R.string.notification_invalid_feedback_content));
                    break;
                }
                mTFeedback = new TFeedback();
                addAutoFinishTasker(mTFeedback);
                // The screen's title string is sent as the feedback title.
                mTFeedback.title = getString(R.string.title_feedback);
                mTFeedback.content = content;
                mTFeedback.phone = mPhone.getText().toString().trim();
                mTFeedback.setOnEventListener(this);
                // The dialog is tied to this task and is shown before the request starts.
                showRequestDialog(mTFeedback, null);
                mTFeedback.execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinished(Message msg) {
        dismissRequestDialog();
        // Success is decided by responseSuccess; on failure the server's message is preferred,
        // with the built-in failure text as the fallback when it is empty.
        if (mTFeedback != null && mTFeedback.responseSuccess()) {
            showMyMsg(true, getString(R.string.notification_feedback_success));
            finish();
        } else {
            String desc = mTFeedback != null ? mTFeedback.msg : null;
            showMyMsg(false, TextUtils.isEmpty(desc) ? getString(R.string.notification_feedback_failed) : desc);
        }
    }
}
