/*
 * Shows the about screen with the app's version name, lets the user open the EULA, opens a lab
 * settings screen on a long press of the version label, and opens the debug monitor after repeated
 * taps on the bottom label while protocol recording is on. onContentChanged wires the listeners
 * once the layout is set, and clickCount is shared by onClick and openDebugMonitor.
 */
package jd.dd.waiter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.monitor.ActivityDebugMonitor;
import jd.dd.waiter.monitor.ProtocolRecorder;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.ManifestUtils;

public class ActivityAbout extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_real);
    }

    @Override
    public void onContentChanged() {
        mVersion = (TextView) findViewById(R.id.version);
        mVersion.setText( getString(R.string.label_version, ManifestUtils.getVersionName(this)) );
        mVersion.setOnLongClickListener(this);
        TextView bottom = (TextView) findViewById(R.id.about_bottom);
        bottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eula: {
                startActivity(ActivityEula.getIntent(this));
                break;
            }

            case R.id.about_bottom: {
                if(ProtocolRecorder.record) {
                    // Post-increment compares the old value, so the monitor opens on the 11th
                    // counted tap (old values 0 through 10). Taps made while recording is off are
                    // not counted.
                    if(clickCount++ >= 10) {
                        openDebugMonitor();
                    }
                }
            }
        }
    }

    private void openDebugMonitor() {
        // The count goes back to zero so another 11 taps are needed to reopen the monitor.
        clickCount = 0;
        openActivity(ActivityDebugMonitor.class);
    }

    int clickCount = 0;

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()){
            case R.id.version:
                Intent intent = new Intent(this, ActivityLabSetting.class);
                startActivity(intent);
                // The about screen closes after starting the lab settings, so going back from
                // there skips it.
                finish();
                break;
        }
        // Returns true for every view, so every long press is consumed here.
        return true;
    }
}
