/*
 * Hosts the stamp web page and handles the result of a QR scan. onCreate inflates the layout by
 * resource name and stores the web view in a static field. It also inserts that view at position 2
 * of MainActivity.listWebview, takes the header colour from MainActivity and hands the title and
 * reload views to a CalnenoWebViewClient. When a scan returns RESULT_OK, the scanned key is posted
 * to URL_GET_STAMP, and a returned message is shown in a dialog whose OK loads the stamp page
 * built from the shop id and device id. Back moves through the web history first.
 */
package com.example.demoqrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.DLog;
import com.example.utils.MultipleScreen;
import com.example.utils.CalnenoWebViewClient;
import com.example.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

import calneno.qr.APICallBack;
import calneno.qr.APIUtils;

public class StampActivity extends BaseActivity {
    private TextView tvTitle;
    /**
     * Static, so it points at the view of the most recently created instance.
     */
    public static WebView wvStamp;
    public ImageView imgHeaderReload;
    private String mScannedKey;
    /**
     * Rebuilt on each successful scan; the dialog's OK compares it with the current page to choose
     * between reload and load.
     */
    private String urlAfterScannerQR = "";
    public static final int ZBAR_SCANNER_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getIDFromResource(this, "activity_stamp", "layout"));
        int idWebView = Utils.getIDFromResource(this, "webview_stamp", "id");
        int idRelativeLayout = Utils.getIDFromResource(this, "rl_header_content", "id");
        int idTextTitle = Utils.getIDFromResource(this, "tv_header_title", "id");
        int idImgHeaderOpen = Utils.getIDFromResource(this, "imgview_header_open", "id");
        int idImgHeaderReload = Utils.getIDFromResource(this, "img_header_reload", "id");
        wvStamp = (WebView) findViewById(idWebView);
        // add(2, …) inserts rather than replaces, so the list must already hold at least two
        // entries or this throws IndexOutOfBoundsException.
        MainActivity.listWebview.add(2, wvStamp);
        rlHeaderContent = (RelativeLayout) findViewById(idRelativeLayout);
        // MainActivity.getMainActivity() must return an instance here, since it supplies the
        // header colour.
        MainActivity.getMainActivity().setHeaderColor(rlHeaderContent);
        tvTitle = (TextView) findViewById(idTextTitle);
        tvTitle.setText("");
        findViewById(idImgHeaderOpen).setVisibility(View.GONE);
        imgHeaderReload = (ImageView) findViewById(idImgHeaderReload);
        WebSettings webSettings = wvStamp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Replaced a few lines below by the CalnenoWebViewClient, which is the client actually used.
        wvStamp.setWebViewClient(new WebViewClient());

        CalnenoWebViewClient calnenoWebViewClient = new CalnenoWebViewClient(this, wvStamp);
        calnenoWebViewClient.setHeaderTitle(tvTitle);
        calnenoWebViewClient.setImgReload(imgHeaderReload);
        wvStamp.setWebViewClient(calnenoWebViewClient);
        MultipleScreen multipleScreen = new MultipleScreen(this);
        multipleScreen.reSizeViewPx(rlHeaderContent);
        multipleScreen.reSizeViewPx(imgHeaderReload);
        multipleScreen.resizeViewAndFont(tvTitle, 27);
        ProgressBar progressBar = findViewById(Utils.getIDFromResource(this, "pb_loading", "id"));
        multipleScreen.reSizeViewPx(progressBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode alone; requestCode is not checked, so any RESULT_OK coming back
        // here is handled as a scan.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // RESULT_OK assumes data is non-null and carries the key under "resultOk".
                mScannedKey = data.getStringExtra("resultOk");
                String shop_id;
                // Portal builds take the shop id from sWebShopID and others from SHOP_ID; the same
                // choice is made again for the post data.
                if (!Utils.isPortalApp()) {
                    shop_id = Utils.SHOP_ID;
                } else {
                    shop_id = Utils.sWebShopID;
                }
                // For shop id 12 and device id abc this appends "shop_id=12&user=abc" to
                // URL_STAM_POST.
                String value = String.format("shop_id=%s&user=%s", shop_id, Utils.mIMEI);
                urlAfterScannerQR = Utils.URL_STAM_POST + value;
                DLog.e("-----", "wvStamp PA: " + value);
                HashMap<String, String> postData = new HashMap<>();
                if (!Utils.isPortalApp()) {
                    postData.put("shop_id", Utils.SHOP_ID);
                } else {
                    postData.put("shop_id", Utils.sWebShopID);
                }
                postData.put("user", Utils.mIMEI);
                postData.put("device_id", Utils.REGISTRATION_ID);
                postData.put("key", mScannedKey);
                // The web view is hidden from uiStart to uiEnd, covering the request.
                APIUtils.LoadJSON(StampActivity.this, postData, Utils.URL_GET_STAMP, new APICallBack() {
                    @Override
                    public void uiStart() {
                        wvStamp.setVisibility(View.GONE);
                    }

                    @Override
                    public void uiEnd() {
                        wvStamp.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void success(String response, int statusCode) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            DLog.e("---------JSON ", jsonObject.toString(5));
                            final String msgDlg;
                            if (jsonObject.has("message")) {
                                msgDlg = jsonObject.getString("message");
                                // Messages of one character or less, and replies without a
                                // message, show nothing and leave the page as it is.
                                if (msgDlg.length() > 1) {
                                    // The dialog is built through runOnUiThread, which posts it to
                                    // the main thread when success runs on another thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(StampActivity.this);
                                            dialog.setMessage(msgDlg);
                                            // Not cancelable, so the page is refreshed only
                                            // through OK.
                                            dialog.setCancelable(false);
                                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DLog.e("-----", "wvStamp FULL:" + urlAfterScannerQR);
                                                    // Reloads when the page is already the stamp URL and
                                                    // otherwise navigates to it, so either way the stamp
                                                    // page is fetched again.
                                                    if (wvStamp.getUrl().equals(urlAfterScannerQR)) {
                                                        wvStamp.reload();
                                                    } else {
                                                        wvStamp.loadUrl(urlAfterScannerQR);
                                                    }
                                                }
                                            });
                                            dialog.create().show();
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            // Unparseable JSON is routed to fail, which does nothing.
                            fail(response);
                        }
                    }

                    @Override
                    public void fail(String message) {

                    }
                });
                break;
            case Activity.RESULT_CANCELED:
                // A cancelled scan may come back without data; a toast appears only when
                // "resultFail" holds non-empty text.
                if (data != null) {
                    String error = data.getStringExtra("resultFail");
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first; at its start, a portal build switches to the first
        // tab and any other build ignores the key.
        if (wvStamp.canGoBack()) {
            wvStamp.goBack();
        } else {
            if (Utils.isPortalApp())
                MainActivity.mMyTabHost.setCurrentTab(0);
        }
    }
}
