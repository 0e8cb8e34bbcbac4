/*
 * Hosts a single FragmentChatting with the navigation bar hidden. It forwards new intents, touch
 * events and activity results to that fragment. The activity finishes itself and leaves the app's
 * activity list when a local broadcast carries the event "chat_finished".
 */
package jd.dd.waiter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentChatting;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 聊天界面
 */
public class ActivityChatting extends BaseActivity {

    /**
     * Created together with the activity, so onNewIntent reaches the same fragment that onCreate
     * attached.
     */
    private FragmentChatting mChattingFragment = new FragmentChatting();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationBar bar = getNavigationBar();
        // getNavigationBar can return null, so the bar is hidden only when one exists.
        if (bar != null) {
            bar.hide();
        }

        setContentView(R.layout.activity_chat);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out anything already in div_fragment; the tag "chatting" lets the fragment
        // be looked up later.
        ft.replace(R.id.div_fragment, mChattingFragment, "chatting");
        ft.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (mChattingFragment != null) {
            // When this activity is reused for another launch, the new intent is passed to the
            // fragment so it can switch chats without the screen being recreated.
            mChattingFragment.startChatting(intent);
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        super.onLocalLightweightNotify(intent);

        String event = intent.getStringExtra("key");
        if (!TextUtils.isEmpty(event)) {
            if ("chat_finished".equals(event)) {
                finish();
                // Removed from AppConfig's activity list after finish, so that list no longer
                // holds this screen.
                AppConfig.getInst().removeActivity(ActivityChatting.this);
            }
        }
    }

    // 触摸事件同时转发给聊天Fragment
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(mChattingFragment != null){
    		// The fragment sees every touch first, but its return value is ignored, so it cannot
    		// consume the event; super still dispatches it normally.
    		mChattingFragment.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

    /**
     * 将结果转发给聊天Fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mChattingFragment != null) {
            // The fragment receives the result before the base activity handles it.
            mChattingFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }

}
