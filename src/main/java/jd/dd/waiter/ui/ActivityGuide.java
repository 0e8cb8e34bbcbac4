/*
 * Opens a web view with JavaScript on at the guide URL of the ROM type passed through
 * createIntent. Setup runs in onContentChanged once setContentView has installed the layout, with
 * the navigation bar hidden and swipe-to-finish turned off.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.SellerWebViewClient;
import jd.dd.waiter.util.RomTypeUtils;

/**
 * Shows the guide page of the given ROM type in a web view.
 */

public class ActivityGuide extends BaseActivity {

    private static final String EXTRA_ROM_TYPE = "RomType";
    private WebView mWeb;
    private RomTypeUtils.ROMType mROMType;

    /**
     * Puts the ROM type under the key that onContentChanged reads. Without that extra mROMType is
     * null, and the getGuideUrl call throws NullPointerException.
     */
    public static Intent createIntent(Context context, RomTypeUtils.ROMType romType) {
        Intent intent = new Intent(context, ActivityGuide.class);
        intent.putExtra(EXTRA_ROM_TYPE, romType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getNavigationBar().hide();
        setSwipeToFinishEnable(false);
        mROMType = (RomTypeUtils.ROMType) getIntent().getSerializableExtra(EXTRA_ROM_TYPE);
        mWeb = (WebView) findViewById(R.id.web);
        mWeb.setWebViewClient(new SellerWebViewClient(ActivityGuide.this));
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.loadUrl(mROMType.getGuideUrl());
    }

}
