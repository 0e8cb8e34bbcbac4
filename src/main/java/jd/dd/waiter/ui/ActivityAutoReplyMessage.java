/*
 * Edits the auto-reply text. getIntent passes the current text under EXTRA_SHORTCUT, and
 * onContentChanged shows it with a save button in the navigation bar. onClick checks the text and
 * hands it back to the caller through setResult under the same key.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityAutoReplyMessage extends BaseActivity implements View.OnClickListener{

    public static final String EXTRA_TYPE = "ContentType";
    public static final String EXTRA_SHORTCUT = "Shortcut";

    private EditText mShortcutMessage;

    public static Intent getIntent(Context context, String message){
        Intent intent = new Intent(context, ActivityAutoReplyMessage.class);
        intent.putExtra(EXTRA_SHORTCUT, message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reply_message);
    }

    @Override
    public void onContentChanged() {
        NavigationBar navigationBar = getNavigationBar();
        // The extra display option is ORed in, so options already set on the bar are kept.
        navigationBar.setDisplayOptions(navigationBar.getDisplayOptions() | 2);
        View view = getLayoutInflater().inflate(R.layout.layout_navigation_button, null, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        navigationBar.setCustomView(view, layoutParams);
        TextView cutomerNavigationButton = (TextView) view.findViewById(R.id.navigationButton);
        cutomerNavigationButton.setText(R.string.button_save);
        cutomerNavigationButton.setOnClickListener(this);

        mShortcutMessage = (EditText) findViewById(R.id.shortcutMessage);
        String message = getIntent().getStringExtra(EXTRA_SHORTCUT);
        navigationBar.setTitle(R.string.title_auto_relplay_message);

        if(!TextUtils.isEmpty(message)) {
            mShortcutMessage.setText(message);
            // Places the cursor after the existing text so typing appends to it.
            mShortcutMessage.setSelection(message.length());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navigationButton:{
                String content = mShortcutMessage.getText().toString();
                // An empty text and one over 700 characters are rejected with a toast, and the
                // screen stays open; 701 characters fails and 700 passes.
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(this, "自动回复的内容不能为空！", Toast.LENGTH_SHORT).show();
                }else if(content.length() > 700){
                    Toast.makeText(this, "自动回复的内容不能超过700个字哦！", Toast.LENGTH_SHORT).show();
                }else {
                    // The intent only carries the result data. setResult delivers it to whichever
                    // activity started this one for a result, whatever class the intent names.
                    Intent intent = new Intent(this, ActivityWaiterSetting.class);
                    intent.putExtra(EXTRA_SHORTCUT, mShortcutMessage.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
    }
}
