/*
 * Shows a login form with account and password fields and a login button. onCreate sets the layout
 * and then binds the views, and taps on the button are routed to onClick.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;

public class ActivityBindLogin extends BaseActivity implements View.OnClickListener {

    private EditText mUserName;

    private EditText mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_login);
        // Called after setContentView because findViewById needs the inflated layout.
        initView();
    }

    private void initView() {
        mUserName = (EditText) findViewById(R.id.etPin);
        mPwd = (EditText) findViewById(R.id.etPwd);
        findViewById(R.id.button_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.button_login: {

                break;
            }
        }
    }
}
