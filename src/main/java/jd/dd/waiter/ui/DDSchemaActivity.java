/*
 * Handles a link opened with this activity: the URI in the intent goes to WebHandlerMainPage,
 * which acts on it with this activity as context, and the activity finishes at once.
 */
package jd.dd.waiter.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import jd.dd.waiter.ui.web.WebHandlerMainPage;

/**
 * Opens DDS:// links (from notifications and other apps): the main screen at the page the link
 * names, through the same handler that web pages use; it shows nothing itself.
 */
public class DDSchemaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // An intent without data still closes the activity without doing anything.
        if (uri != null) {
            WebHandlerMainPage handler = new WebHandlerMainPage();
            handler.setContext(this);
            handler.hanldeAtUrl(uri.toString(), null, null);
        }
        finish();
    }
}
