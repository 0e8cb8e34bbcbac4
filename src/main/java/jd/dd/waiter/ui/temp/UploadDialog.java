/*
 * A dialog that uploads a file and shows its percentage while it runs. Only the constructor taking
 * a File starts an upload: it builds a TUploadFile with this dialog as progress listener and
 * submits it to the shared HttpTaskExecutor. The progress callbacks update the bar and label, and
 * they close the dialog with a toast on success or error. Dismissing cancels the running upload
 * and drops it, and each callback does nothing once the dialog is no longer showing.
 */
package jd.dd.waiter.ui.temp;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jd.cdyjy.jimcore.core.http.HttpTaskExecutor;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.http.uploadbitmap.TUploadFile;

/**
 * 上传文件
 */
public class UploadDialog extends Dialog implements View.OnClickListener,
        TUploadFile.UploadProgressListener {
    private TextView mTitle;
    private ProgressBar mProgress;
    private TextView mTvProgress;

    private File file;
    private TUploadFile mUploadFile;

    public UploadDialog(Context context) {
        this(context, R.style.CustomProgressDialog);
    }

    public UploadDialog(Context context, int themeResId) {
        super(context, themeResId);
        getContext();
        setContentView(R.layout.dialog_upload);
        mTitle = (TextView) findViewById(R.id.txt_title);
        findViewById(R.id.bt_left).setOnClickListener(this);
        mTvProgress = (TextView) findViewById(R.id.txt_subtitle);
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * The upload starts as soon as the dialog is built, before show(). Callbacks that arrive
     * before the dialog is showing are therefore ignored.
     */
    public UploadDialog(Context context, int themeResId, File file) {
        this(context, themeResId);
        this.file = file;
        beginUpload();
    }

    /**
     * Any earlier upload is cancelled so that only one task reports to this dialog. A null file
     * starts nothing.
     */
    private void beginUpload() {
        if (mUploadFile != null) {
            mUploadFile.cancel();
        }
        if (file != null) {
            mUploadFile = new TUploadFile();
            mUploadFile.uploadFile(file.getAbsolutePath(), this);
            HttpTaskExecutor.getInstance().execute(mUploadFile);
        }
    }

    /**
     * Clamps the value to 0..100 before showing it, so a value such as 105 shows as 100%.
     */
    private void renderUIAtProgress(int progress) {// 更新进度条的进度,可以更新UI的操作
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        mTvProgress.setText(progress + "%");
        mProgress.setProgress(progress);
    }

    /**
     * Dialog.cancel() ends up here too, so pressing the button, completion and errors all stop and
     * release the upload task.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mUploadFile != null) {
            mUploadFile.cancel();
            mUploadFile = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left:
                cancel();
                break;
            case R.id.bt_right:
                cancel();
                break;
        }
    }

    @Override
    public void onProgress(String url, final long allUploadedLength, final long fileLength) {
        if (!isShowing()) {
            return;
        }
        // Multiplies before dividing to keep precision in long arithmetic. For example, 512 of
        // 2048 bytes gives 51200 / 2048 = 25.
        int progress = (int) (allUploadedLength * 100 / fileLength);
        renderUIAtProgress(progress);
    }

    @Override
    public void onCompleted(String url, String urlTail) {
        if (!isShowing()) {
            return;
        }
        // Shows 100% first, then closes, which also cancels the task through dismiss. The toast
        // shows urlTail, or a default success text when it is empty.
        renderUIAtProgress(100);
        cancel();
        String msg = urlTail;
        if (TextUtils.isEmpty(msg)) {
            msg = App.string(R.string.suceess);
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String url, String desc) {
        if (!isShowing()) {
            return;
        }
        // Closes the dialog, then shows the error description, or a default connection-failure
        // text when it is empty.
        cancel();
        String msg = desc;
        if (TextUtils.isEmpty(msg)) {
            msg = App.string(R.string.err_connect_failed);
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart(String url, final long fileLen) {
        if (!isShowing()) {
            return;
        }
    }

    @Override
    public void onStop(String url) {
        if (!isShowing()) {
            return;
        }
    }
}
