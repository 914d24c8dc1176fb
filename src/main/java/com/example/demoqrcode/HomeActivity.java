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
import com.example.utils.DLog;
import com.example.utils.MultipleScreen;
import com.example.utils.Utils;

/**
 * Home tab (tab 0): shows the shop's home page, or the portal page, in a web view. Unlike the
 * other tabs it loads its own page when it is created.
 */
public class HomeActivity extends BaseCameraActivity {
    private TextView tvTitle;
    public static WebView wvHome;
    public ImageView imgHeaderReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getIDFromResource(this, "activity_home", "layout"));
        int idWebView = Utils.getIDFromResource(this, "webview_home", "id");
        int idRelativeLayout = Utils.getIDFromResource(this, "rl_header_content", "id");
        int idTextTitle = Utils.getIDFromResource(this, "tv_header_title", "id");
        int idImgHeaderOpen = Utils.getIDFromResource(this, "imgview_header_open", "id");
        int idImgHeaderReload = Utils.getIDFromResource(this, "img_header_reload", "id");
        wvHome = (WebView) findViewById(idWebView);
        MainActivity.listWebview.add(0, wvHome);
        // QR coupons and photos taken from this tab report back into the home page.
        mCurrentWeb = wvHome;
        rlHeaderContent = (RelativeLayout) findViewById(idRelativeLayout);
        MainActivity.getMainActivity().setHeaderColor(rlHeaderContent);
        tvTitle = (TextView) findViewById(idTextTitle);
        tvTitle.setText("");
        findViewById(idImgHeaderOpen).setVisibility(View.GONE);
        imgHeaderReload = (ImageView) findViewById(idImgHeaderReload);
        WebSettings webSettings = wvHome.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        CalnenoWebViewClient calnenoWebViewClient = new CalnenoWebViewClient(this, wvHome);
        calnenoWebViewClient.setHeaderTitle(tvTitle);
        calnenoWebViewClient.setImgReload(imgHeaderReload);
        wvHome.setWebViewClient(calnenoWebViewClient);
        MultipleScreen multipleScreen = new MultipleScreen(this);
        multipleScreen.reSizeViewPx(rlHeaderContent);
        multipleScreen.reSizeViewPx(imgHeaderReload);
        multipleScreen.resizeViewAndFont(tvTitle, 27);
        ProgressBar progressBar = findViewById(Utils.getIDFromResource(this, "pb_loading", "id"));
        multipleScreen.reSizeViewPx(progressBar);

        // MainActivity never loads the home page on start, so the tab loads it here.
        String url = String.format(Utils.URL_HOME, Utils.isHomePagePortal() ? "" : Utils.SHOP_ID, Utils.mIMEI);
        DLog.e("---", "url Home: " + url);
        wvHome.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // MainActivity goes back in the home page or exits the app.
        MainActivity.mainActivity.onBackPressed();
    }
}
