package com.example.demoqrcode;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.utils.Utils;

/**
 * News/menu tab (tab 1): a web view whose page MainActivity loads when the tab is first opened.
 */
public class MenuActivity extends BaseCameraActivity {
    /**
     * Static: a later onCreate replaces this reference.
     */
    public static WebView wvMenu;
    public ImageView imgHeaderReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 1 of MainActivity.listWebview, matching the menu tab's position.
        wvMenu = setUpWebTab("activity_menu", "webview_menu", 1);
        imgHeaderReload = (ImageView) findViewById(Utils.getIDFromResource(this, "img_header_reload", "id"));
        // QR coupons and photos taken from this tab report back into this web view.
        mCurrentWeb = wvMenu;
    }

    @Override
    public void onBackPressed() {
        backInWebTab(wvMenu);
    }
}
