/*
 * An about screen that shows the app's version name and reacts to clicks. While
 * ProtocolRecorder.record is true, repeated taps on the bottom label open the debug monitor screen
 * and reset the tap count.
 */
package jd.dd.seller.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jd.dd.seller.R;
import jd.dd.seller.monitor.ActivityDebugMonitor;
import jd.dd.seller.monitor.ProtocolRecorder;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.util.ManifestUtils;

public class ActivityAbout extends BaseActivity implements View.OnClickListener {	
	int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_real);
	}

	@Override
	public void onContentChanged() {
		TextView versionTextView = (TextView) findViewById(R.id.version);
		versionTextView.setText(getString(R.string.label_version, ManifestUtils.getVersionName(this)));

		((TextView)findViewById(R.id.about_bottom)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eula:
			startActivity(ActivityEula.getIntent(this));
			break;
		case R.id.about_bottom:
			if(ProtocolRecorder.record){
				// Post-increment compares before adding one. The first tap compares 0, so the
				// monitor opens on the eleventh tap (count 10), and ycgn sets the count back to 0.
				// Taps made while record is false are not counted.
				if(clickCount++>=10){
					ycgn();
				}
			}
			break;
		}
	}
	
	private void ycgn(){
		clickCount = 0;
		this.openActivity(ActivityDebugMonitor.class);
	}
}
