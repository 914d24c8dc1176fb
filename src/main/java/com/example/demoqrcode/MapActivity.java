package com.example.demoqrcode;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.CalnenoWebViewClient;
import com.example.utils.MultipleScreen;
import com.example.utils.Utils;

/**
 * Map tab (tab 3): a web view whose page MainActivity loads when the tab is first opened.
 */
public class MapActivity extends BaseActivity {
    private TextView tvTitle;
    public static WebView wvMap;
    public ImageView imgHeaderReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getIDFromResource(this, "activity_map", "layout"));
        int idWebView = Utils.getIDFromResource(this, "webview_map", "id");
        int idRelativeLayout = Utils.getIDFromResource(this, "rl_header_content", "id");
        int idTextTitle = Utils.getIDFromResource(this, "tv_header_title", "id");
        int idImgHeaderOpen = Utils.getIDFromResource(this, "imgview_header_open", "id");
        int idImgHeaderReload = Utils.getIDFromResource(this, "img_header_reload", "id");
        wvMap = (WebView) findViewById(idWebView);
        MainActivity.listWebview.add(3, wvMap);
        rlHeaderContent = (RelativeLayout) findViewById(idRelativeLayout);
        MainActivity.getMainActivity().setHeaderColor(rlHeaderContent);
        tvTitle = (TextView) findViewById(idTextTitle);
        tvTitle.setText("");
        findViewById(idImgHeaderOpen).setVisibility(View.GONE);
        imgHeaderReload = (ImageView) findViewById(idImgHeaderReload);
        WebSettings webSettings = wvMap.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        CalnenoWebViewClient calnenoWebViewClient = new CalnenoWebViewClient(this, wvMap);
        calnenoWebViewClient.setHeaderTitle(tvTitle);
        calnenoWebViewClient.setImgReload(imgHeaderReload);
        wvMap.setWebViewClient(calnenoWebViewClient);
        MultipleScreen multipleScreen = new MultipleScreen(this);
        multipleScreen.reSizeViewPx(rlHeaderContent);
        multipleScreen.reSizeViewPx(imgHeaderReload);
        multipleScreen.resizeViewAndFont(tvTitle, 27);
        ProgressBar progressBar = findViewById(Utils.getIDFromResource(this, "pb_loading", "id"));
        multipleScreen.reSizeViewPx(progressBar);
    }

    @Override
    public void onBackPressed() {
        if (wvMap.canGoBack()) {
            wvMap.goBack();
        } else {
            // At the first page Back does nothing in the single-shop app; the portal app returns
            // to the first tab.
            if (Utils.isPortalApp())
                MainActivity.mMyTabHost.setCurrentTab(0);
        }
    }
}
