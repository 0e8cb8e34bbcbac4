/*
 * Guide screen that leads into setting a gesture password. Its button wipes any saved lock
 * pattern, opens the creation screen and closes the guide. The hardware back key is swallowed, so
 * only the title-bar control leaves this screen.
 */
package jd.dd.seller.lockscreen.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jd.dd.seller.App;
import jd.dd.seller.R;
import jd.dd.seller.ui.base.BaseActivity;

public class GuideGesturePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_guide);
        
        getActionBar().hide();

        findViewById(R.id.gesturepassword_guide_title_back_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called directly rather than through a key event, so the back-key interception in
                // onKeyDown doesn't block it.
                onBackPressed();
            }
        });

        findViewById(R.id.gesturepwd_guide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before the creation screen starts means the old pattern no longer
                // applies. Calling finish removes this guide from the back stack.
                App.getInst().getLockPatternUtils().clearLock();
                Intent i = new Intent(GuideGesturePasswordActivity.this, CreateGesturePasswordActivity.class);
                startActivity(i);
                finish();
            }
        });        
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
