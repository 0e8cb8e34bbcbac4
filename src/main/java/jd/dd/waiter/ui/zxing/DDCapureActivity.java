/*
 * A screen that takes a typed code, or one passed to onScanResult, and acts on it in one of three
 * ways chosen in onScanResult. If a caller waits for a result it returns the code, unless the type
 * is PC login. With the PC login type it shows a confirm panel, which sends the login and returns
 * the code. In every other case it sends the code to the chat server and closes. The flashlight
 * button only switches its label.
 */
package jd.dd.waiter.ui.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * The code scanner. There is no camera decoder here: the code is typed into the box (or handed in
 * through {@link #onScanResult(String)}), and the screen does with it what a scanned code does.
 * Started for a result (waybill numbers) it returns the code as the "target" extra; with type 1
 * it asks to confirm the PC login and sends qr_login; otherwise it sends the code to the chat
 * server (get_qr_content).
 */
public class DDCapureActivity extends BaseActivity implements View.OnClickListener {

    /** Extra "type": 0 a service or waybill code, 1 a PC login code. */
    public static final int TYPE_CODE = 0;
    public static final int TYPE_PC_LOGIN = 1;

    private int mType;
    private EditText mInput;
    private TextView mFlashLabel;
    private boolean mFlashOn;
    private View mLoginPanel;
    /**
     * Kept so the login panel's confirm button, pressed later, can send the same code.
     */
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getNavigationBar().hide();
        // With no "type" extra the screen treats the input as a plain code.
        mType = getIntent().getIntExtra("type", TYPE_CODE);
        mInput = (EditText) findViewById(R.id.input);
        mFlashLabel = (TextView) findViewById(R.id.capture_flashlight_label);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.acty_capture_back).setOnClickListener(this);
        findViewById(R.id.capture_flashlight).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acty_capture_back:
            // The login panel's cancel button is also routed here, so cancelling the login closes
            // the screen with RESULT_CANCELED.
            case R.id.cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.capture_flashlight:
                // Only the flag and the label change; this screen holds no camera to light.
                mFlashOn = !mFlashOn;
                mFlashLabel.setText(mFlashOn ? R.string.flashlight_close : R.string.flashlight_open);
                break;
            case R.id.confirm:
                // The typed text is trimmed, so a box holding only spaces counts as empty and is
                // ignored.
                onScanResult(mInput.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /** What the decoder calls with a code it read. An empty code is ignored. */
    public void onScanResult(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        mCode = code;
        // The login check comes after the caller check, so a PC login code always goes to the
        // confirm panel even when a caller waits for a result.
        if (getCallingActivity() != null && mType != TYPE_PC_LOGIN) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("target", code));
            finish();
        } else if (mType == TYPE_PC_LOGIN) {
            showLoginPanel();
        } else {
            // The screen closes straight after the code is handed to the service, without waiting
            // for an answer.
            ServiceManager.getInstance().sendQRContent(code);
            finish();
        }
    }

    private void showLoginPanel() {
        // The panel is built once and later calls just show it again.
        if (mLoginPanel == null) {
            ViewGroup container = (ViewGroup) findViewById(R.id.capture_container);
            // Inflating with the container but attachToRoot false gives it the container's layout
            // params; it is added by addView below.
            mLoginPanel = LayoutInflater.from(this).inflate(R.layout.fragment_qr_login, container, false);
            mLoginPanel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceManager.getInstance().sendQRLogin(mCode);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("target", mCode));
                    finish();
                }
            });
            mLoginPanel.findViewById(R.id.cancel).setOnClickListener(this);
            container.addView(mLoginPanel);
        }
        // A repeated scan shows the same panel; its confirm button reads mCode, which now holds
        // the latest code.
        mLoginPanel.setVisibility(View.VISIBLE);
    }
}
