package com.example.demoqrcode;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.utils.DLog;
import com.example.utils.Utils;

/**
 * Home tab (tab 0): shows the shop's home page, or the portal page, in a web view. Unlike the
 * other tabs it loads its own page when it is created.
 */
public class HomeActivity extends BaseCameraActivity {
    /**
     * Static: a later onCreate replaces this reference.
     */
    public static WebView wvHome;
    public ImageView imgHeaderReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 0 of MainActivity.listWebview, the home tab.
        wvHome = setUpWebTab("activity_home", "webview_home", 0);
        imgHeaderReload = (ImageView) findViewById(Utils.getIDFromResource(this, "img_header_reload", "id"));
        // QR coupons and photos taken from this tab report back into the home page.
        mCurrentWeb = wvHome;

        // MainActivity never loads the home page on start, so the tab loads it here.
        String url = String.format(Utils.URL_HOME, Utils.isHomePagePortal() ? "" : Utils.SHOP_ID, Utils.mIMEI);
        DLog.e("---", "url Home: " + url);
        // Loaded once on creation; the other tabs wait for MainActivity.
        wvHome.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // MainActivity goes back in the home page or exits the app.
        MainActivity.mainActivity.onBackPressed();
    }
}
