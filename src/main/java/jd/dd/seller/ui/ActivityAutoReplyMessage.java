/*
 * An editor for an auto-reply message. A caller starts it through getIntent, optionally passing
 * the current text, which is loaded into the EditText with the cursor at its end. A Save button
 * placed in the navigation bar checks the text, and if it passes, returns it under EXTRA_SHORTCUT
 * with RESULT_OK and closes the screen. Views are looked up in onContentChanged, which Android
 * calls from setContentView in onCreate, so they exist before any click arrives.
 */
package jd.dd.seller.ui;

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

import jd.dd.seller.R;
import jd.dd.seller.ui.base.BaseActivity;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityAutoReplyMessage extends BaseActivity implements
		View.OnClickListener {
	public static final String EXTRA_SHORTCUT = "Shortcut";
	public static final String EXTRA_TYPE = "ContentType";
	private EditText mShortcutMessage;

	public static Intent getIntent(Context context, String shortcut) {
		Intent intent = new Intent(context, ActivityAutoReplyMessage.class);
		intent.putExtra(EXTRA_SHORTCUT, shortcut);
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

		// 2: show the custom view
		navigationBar.setDisplayOptions(navigationBar.getDisplayOptions()
				| 2);

		// Inflated with no parent and not attached, so its layout params come only from the
		// setCustomView call below.
		View customView = getLayoutInflater().inflate(
				R.layout.layout_navigation_button, null, false);

		navigationBar.setCustomView(customView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		TextView textView = (TextView) customView
				.findViewById(R.id.navigationButton);
		textView.setText(R.string.button_save);
		textView.setOnClickListener(this);

		mShortcutMessage = (EditText) findViewById(R.id.shortcutMessage);

		Intent intent = getIntent();
		String shortcut = intent.getStringExtra(EXTRA_SHORTCUT);

		navigationBar.setTitle(R.string.title_auto_relplay_message);

		// TextUtils.isEmpty also covers a missing extra (null), leaving the field empty;
		// setSelection places the cursor after the last character.
		if (!TextUtils.isEmpty(shortcut)) {
			mShortcutMessage.setText(shortcut);
			mShortcutMessage.setSelection(shortcut.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.navigationButton:
			String msg = mShortcutMessage.getText().toString();
			// The empty check runs first, then the length check. Exactly 700 String chars (UTF-16
			// units) passes, and 701 shows the over-limit toast and keeps the screen open.
			if (TextUtils.isEmpty(msg)) {
				Toast.makeText(this, "自动回复的内容不能为空！", Toast.LENGTH_SHORT).show();
			} else if (msg.length() > 700) {
				Toast.makeText(this, "自动回复的内容不能超过700个字哦！", Toast.LENGTH_SHORT).show();
			} else {
				// The intent only carries result data through setResult; ActivityWaiterSetting is
				// not started here.
				Intent intent = new Intent(this, ActivityWaiterSetting.class);
				intent.putExtra(EXTRA_SHORTCUT, mShortcutMessage.getText()
						.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

}
