package com.example.demoqrcode;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.utils.Utils;

/**
 * Map tab (tab 3): a web view whose page MainActivity loads when the tab is first opened.
 */
public class MapActivity extends BaseActivity {
    public static WebView wvMap;
    public ImageView imgHeaderReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 3 of MainActivity.listWebview, matching the map tab's position.
        wvMap = setUpWebTab("activity_map", "webview_map", 3);
        imgHeaderReload = (ImageView) findViewById(Utils.getIDFromResource(this, "img_header_reload", "id"));
    }

    @Override
    public void onBackPressed() {
        // Page history first, then tab 0 in the portal app.
        backInWebTab(wvMap);
    }
}
