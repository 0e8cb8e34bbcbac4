/*
 * Shows one recorded HTTP exchange: it parses the JSON record passed in the "detail" extra, puts
 * the full message text in one scrollable view, and puts the type, method, four part sizes and
 * their sum in another.
 */
package jd.dd.waiter.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.BaseGson;

public class ActivityDebugMonitorHTTPDetail extends BaseActivity {

    TextView detail_text;
    TextView detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_debug_monitor_http_detail, null);
        setContentView(view);
        detail_text = (TextView)findViewById(R.id.detail_text);
        detail_text.setMovementMethod(new ScrollingMovementMethod());
        detail = (TextView)findViewById(R.id.detail);
        detail.setMovementMethod(new ScrollingMovementMethod());

        Intent intent = getIntent();
        String jsonString = intent.getStringExtra("detail");
        // The caller must supply the extra as a JSON record; Gson returns null for a null string,
        // and the field reads below need a record.
        ProtocolRecorder.IepProtoclRecoder objectProxy = BaseGson.instance().gson().fromJson(jsonString, ProtocolRecorder.IepProtoclRecoder.class);
        String type = objectProxy.type;
        String method = objectProxy.method;
        int requestHeaderSize = objectProxy.requestHeaderSize;
        int postDateSize = objectProxy.postDateSize;
        int responseHeaderSize = objectProxy.responseHeaderSize;
        int responseContentSize = objectProxy.responseContentSize;
        String http = objectProxy.http;

        detail_text.setText(http);
        StringBuffer headline = new StringBuffer();
        headline.append("业务类型:  ").append(type).append("\n");
        headline.append("协议方式:  ").append(method).append("\n");
        headline.append("请求头大小:  ").append(formatSizeShow(requestHeaderSize)).append("\n");
        headline.append("POST数据大小:  ").append(formatSizeShow(postDateSize)).append("\n");
        headline.append("回应头大小:  ").append(formatSizeShow(responseHeaderSize)).append("\n");
        headline.append("回应数据大小:  ").append(formatSizeShow(responseContentSize)).append("\n");
        // The total is the sum of the four recorded sizes, not the length of the http text; the
        // int sum widens to long for formatting.
        headline.append("协议总大小:  ").append(formatSizeShow(requestHeaderSize + postDateSize + responseHeaderSize + responseContentSize));
        detail.setText(headline);
    }

    /**
     * Uses the same unit rules as the list screen: under 1024 bytes in B, then K, then M with up
     * to two decimals, so 2048 gives "2 K".
     */
    public String formatSizeShow(long size) {
        String sizeShow = "";
        double dB = size / 1024.0;
        if (dB < 1) {
            sizeShow = String.valueOf(size) + " B";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            double dM = dB / 1024.0;
            if (dM < 1) {
                sizeShow = df.format(dB) + " K";
            } else {
                sizeShow = df.format(dM) + " M";
            }
        }
        return sizeShow;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home button closes the screen before the base class handles the item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
