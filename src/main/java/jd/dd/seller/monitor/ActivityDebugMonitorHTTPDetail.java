/*
 * Shows one recorded HTTP entry, which arrives as JSON text in the "detail" intent extra. The raw
 * "http" text goes into one scrollable view. The other view shows the type, the method, four
 * recorded sizes and their sum, each formatted by formatSizeShow. Home (up) closes the screen.
 */
package jd.dd.seller.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import jd.dd.seller.R;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.ui.base.BaseActivity;

public class ActivityDebugMonitorHTTPDetail extends BaseActivity {
    TextView detail_text;
    TextView detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_debug_monitor_http_detail, null);
        setContentView(view);

        detail_text = (TextView) findViewById(R.id.detail_text);
        detail_text.setMovementMethod(new ScrollingMovementMethod());

        detail = (TextView) findViewById(R.id.detail);
        detail.setMovementMethod(new ScrollingMovementMethod());

        Intent intent = getIntent();
        String jsonString = intent.getStringExtra("detail");
        // The extra is the string form of the JSONObjectProxy that the list screen's row click
        // passes on.
        JSONObjectProxy objectProxy = new JSONObjectProxy(jsonString);

        String type = objectProxy.getStringOrNull("type");
        String method = objectProxy.getStringOrNull("method");
        // Missing size fields default to 0, so they show as "0 B" and add nothing to the total.
        int requestHeaderSize = objectProxy.getInt("requestHeaderSize", 0);
        int postDateSize = objectProxy.getInt("postDateSize", 0);
        int responseHeaderSize = objectProxy.getInt("responseHeaderSize", 0);
        int responseContentSize = objectProxy.getInt("responseContentSize", 0);

        String http = objectProxy.getStringOrNull("http");
        detail_text.setText(http);

        StringBuffer headline = new StringBuffer();
        headline.append("业务类型:  ").append(type).append("\n");
        headline.append("协议方式:  ").append(method).append("\n");
        headline.append("请求头大小:  ").append(formatSizeShow(requestHeaderSize)).append("\n");
        headline.append("POST数据大小:  ").append(formatSizeShow(postDateSize)).append("\n");
        headline.append("回应头大小:  ").append(formatSizeShow(responseHeaderSize)).append("\n");
        headline.append("回应数据大小:  ").append(formatSizeShow(responseContentSize)).append("\n");
        // The total is the sum of the four sizes; e.g. 200 + 0 + 300 + 1600 = 2100 bytes shows as
        // "2.05 K".
        headline.append("协议总大小:  ").append(formatSizeShow(requestHeaderSize + postDateSize + responseHeaderSize + responseContentSize));
        detail.setText(headline);
    }

    /**
     * 格式化文件大小显示
     */
    public String formatSizeShow(long size) {
        // Same unit rules as the list screen: raw bytes below 1024, kilobytes below 1048576,
        // megabytes above that; "#.##" drops trailing zeros, so 2048 gives "2 K".
        String ret;
        double dB = size / 1024.0;
        if (dB < 1) {
            ret = String.valueOf(size) + " B";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            double dM = dB / 1024.0;
            if (dM < 1) {
                ret = df.format(dB) + " K";
            } else {
                ret = df.format(dM) + " M";
            }
        }
        return ret;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home (up) item closes the screen; every item is still passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
