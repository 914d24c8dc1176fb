/*
 * Handles the results of a QR scanner and a coupon photo capture, and sends each to a server. A
 * photo result (request code 2818) uploads the coupon picture. Any other successful result carries
 * a scanned key, which is posted to either the stamp or the coupon-check endpoint depending on the
 * static sIsCoupon flag and sCouponId that other code sets before scanning. Replies arrive through
 * APICallBack, whose uiStart and uiEnd hide and reshow mCurrentWeb, so mCurrentWeb must be
 * assigned before any result arrives. Reply handling shows dialogs or loads pages through
 * runOnUiThread, and private helpers navigate mCurrentWeb back through its history or to the top
 * and portal pages.
 */
package com.example.demoqrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.example.utils.DLog;
import com.example.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

import calneno.qr.APICallBack;
import calneno.qr.APIUtils;

public class BaseCameraActivity extends BaseActivity {
    /**
     * Key read from the scanner's "resultOk" extra and sent as the "key" parameter.
     */
    private String mScannedKey;
    /**
     * Built from the request query on each scan result and only logged, from the dialog's OK
     * button.
     */
    private String urlAfterScannerQR = "";

    /**
     * Static scan mode set by other code before launching the scanner; both fields are read once
     * per scan result and then reset at the start of the request, so the next scan defaults to
     * stamp mode.
     */
    public static String sCouponId = "";
    public static boolean sIsCoupon;
    /**
     * Must both be set before starting the photo capture; onActivityResult clears them whatever
     * the result.
     */
    public String mCouponId = "";
    public Uri mUri = null;
    /**
     * Every API callback and navigation helper dereferences this view, so it has to be set before
     * results or dialog clicks can arrive.
     */
    public WebView mCurrentWeb = null;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        // returning from the coupon photo capture
        if (requestCode == 2818) {
            // An upload only happens when a photo was taken and both the coupon id and the photo
            // Uri were set before capture; both are cleared afterwards either way, so a repeated
            // result cannot upload twice.
            if (resultCode == RESULT_OK && !mCouponId.equals("") && mUri != null) {
                uploadCouponImage();
            }

            mCouponId = "";
            mUri = null;
            return;
        }

        // Every request code other than 2818 is treated as a scanner result.
        if (resultCode == RESULT_OK) {
            mScannedKey = intent.getStringExtra("resultOk");


            // For a stamp the query is "shop_id=S&user=U"; coupon mode appends coupon_id and key,
            // giving "shop_id=S&user=U&coupon_id=C&key=K".
            String query = String.format("shop_id=%s&user=%s", Utils.sWebShopID, Utils.mIMEI);
            if (sIsCoupon) {
                query = String.format("shop_id=%s&user=%s&coupon_id=%s&key=%s", Utils.sWebShopID, Utils.mIMEI, sCouponId, mScannedKey);
            }

            // Coupon mode overwrites this with the coupon-check URL below.
            urlAfterScannerQR = Utils.URL_STAM_POST + query;
            DLog.e("-----", "wvMenu PA: " + query);
            DLog.e("-----", "urlAfterScannerQR : " + urlAfterScannerQR);

            // Both requests send shop_id, user, lat, lon and key. Stamps go to URL_GET_STAMP and
            // add device_id, while coupons go to URL_COUPON_CHECK and add coupon_id.
            String mApiRequest = Utils.URL_GET_STAMP;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("shop_id", Utils.sWebShopID);
            hashMap.put("user", Utils.mIMEI);
            hashMap.put("lat", Utils.lati);
            hashMap.put("lon", Utils.longi);

            if (sIsCoupon) {
                hashMap.put("coupon_id", sCouponId);
                urlAfterScannerQR = Utils.URL_COUPON_CHECK + query;
                mApiRequest = Utils.URL_COUPON_CHECK;
            } else {
                hashMap.put("device_id", Utils.REGISTRATION_ID);
            }

            hashMap.put("key", mScannedKey);
            DLog.e("-----", "wvMenu hashMap: " + hashMap.toString());

            // The mode is captured before the statics are cleared, so the reply callback, which
            // runs later, still knows whether this scan was a coupon check.
            final boolean isCurrentCoupon = sIsCoupon;
            sCouponId = "";
            sIsCoupon = false;
            APIUtils.LoadJSON(this, hashMap, mApiRequest, new APICallBack() {
                @Override
                public void uiStart() {
                    mCurrentWeb.setVisibility(View.GONE);
                }

                @Override
                public void uiEnd() {
                    mCurrentWeb.setVisibility(View.VISIBLE);
                }

                @Override
                public void success(String response, int statusCode) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        DLog.e("//---------JSON2 ", jsonResponse.toString(5));
                        String msgDlg = "";
                        // This default text is used when the reply has no "result" field.
                        int resIdStringFormat = Utils.getIDFromResource(BaseCameraActivity.this, "dlg_success_top", "string");
                        if (jsonResponse.has("result")) {
                            // A "result" of "1" picks the success text for the mode. Any other
                            // value picks the fail text, and for coupons a server "message" can
                            // replace it.
                            if (jsonResponse.getString("result").equals("1")) {
                                resIdStringFormat = isCurrentCoupon ? Utils.getIDFromResource(BaseCameraActivity.this, "dlg_success_coupon", "string") : Utils.getIDFromResource(BaseCameraActivity.this, "dlg_success_stamp", "string");
                            } else {
                                if (isCurrentCoupon) {
                                    if (jsonResponse.has("message")) {
                                        msgDlg = jsonResponse.getString("message");
                                        // An empty or one-character message is dropped so the
                                        // resource text is shown; for example "Expired" is shown
                                        // as is, but "x" falls back to dlg_fail_coupon.
                                        if (msgDlg.length() <= 1) {
                                            msgDlg = "";
                                        }
                                    }

                                    resIdStringFormat = Utils.getIDFromResource(BaseCameraActivity.this, "dlg_fail_coupon", "string");
                                } else {
                                    resIdStringFormat = Utils.getIDFromResource(BaseCameraActivity.this, "dlg_fail_stamp", "string");
                                }


                            }
                        }

                        if (msgDlg.equals(""))
                            msgDlg = getResources().getString(resIdStringFormat);

                        final String finalMsgDlg = msgDlg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int resId = Utils.getIDFromResource(BaseCameraActivity.this, "dlg_success_top", "string");
                                String linkTopPage = getResources().getString(resId);

                                String linkPortalPage = getResources().getString(Utils.getIDFromResource(BaseCameraActivity.this, "dlg_success_portal", "string"));

                                // Builds a non-cancelable dialog with three buttons. OK only logs,
                                // the neutral button loads the top page and the negative button
                                // loads the portal page; their labels come from the
                                // dlg_success_top and dlg_success_portal strings.
                                AlertDialog.Builder builder = new AlertDialog.Builder(BaseCameraActivity.this);
                                builder.setMessage(finalMsgDlg);
                                builder.setCancelable(false);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        DLog.e("-----", "wvMenu FULL:" + urlAfterScannerQR);
                                    }
                                });

                                builder.setNeutralButton(linkTopPage, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GotoTopPage();
                                    }

                                });

                                builder.setNegativeButton(linkPortalPage, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GotoPortalPage();
                                    }
                                });


                                final AlertDialog alert = builder.create();
                                alert.show();

                            }
                        });

                    } catch (Exception e) {
                        // A reply that is not valid JSON, or a missing string resource, is routed
                        // to this callback's fail.
                        e.printStackTrace();
                        fail(response);
                    }
                }

                @Override
                public void fail(String response) {
                }
            });
        } else if (resultCode == RESULT_CANCELED) {
            if (intent == null) return;
            String message = intent.getStringExtra("resultFail");
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(BaseCameraActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the file at mUri's path, together with shop, user, device and coupon id, to
     * URL_API_UPLOAD_IMAGE. The caller has already checked that mUri is not null.
     */
    private void uploadCouponImage() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("shop_id", Utils.sWebShopID);
        hashMap.put("user", Utils.mIMEI);
        hashMap.put("device_id", Utils.REGISTRATION_ID);
        // The photo's coupon id, kept for the reply: onActivityResult clears mCouponId right after.
        final String couponId = mCouponId;
        hashMap.put("coupon_id", couponId);

        APIUtils.uploadImage(this, hashMap, Utils.URL_API_UPLOAD_IMAGE, mUri.getPath(), new APICallBack() {
            @Override
            public void uiStart() {
                mCurrentWeb.setVisibility(View.GONE);
            }

            @Override
            public void uiEnd() {
                mCurrentWeb.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(String response, int statusCode) {
                DLog.e("Tento", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a result of 1 loads the confirm page, formatted with shop id, coupon
                    // id, the user id twice and the returned photo_key; other results leave the
                    // current page.
                    if (jsonObject.getInt("result") == 1) {
                        final String photo_key = jsonObject.getString("photo_key");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentWeb.loadUrl(String.format(Utils.URL_PHOTO_CONFIRM, Utils.sWebShopID, couponId, Utils.mIMEI, Utils.mIMEI, photo_key));
                            }
                        });
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed, or has no photo_key, just makes the web view
                    // visible again on the UI thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentWeb.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void fail(String response) {
                DLog.e("Tento", response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentWeb.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Moves mCurrentWeb back to the shop page, taken from MainActivity.mainActivity.mShopUrl. It
     * returns at once if that URL is empty or the current page already is the shop page, with or
     * without "&stamp_flag=1".
     */
    private void BackWebToTop() {
        String mShopUrl = MainActivity.mainActivity.mShopUrl;
        DLog.e("Calneno", "mShopUrl : " + mShopUrl);
        if (mShopUrl.equals("")) return;
        if (mCurrentWeb.getOriginalUrl().equals(mShopUrl) || mCurrentWeb.getUrl().equals(mShopUrl)
                || mCurrentWeb.getUrl().equals(mShopUrl + "&stamp_flag=1"))
            return;

        // Walks the history from the newest entry backwards, counting visited entries. For [shop,
        // A, B], the visits B=1, A=2 and shop=3 end on an original-URL match, giving 3-1=2 and
        // goBackOrForward(-2).
        WebBackForwardList historyStack = mCurrentWeb.copyBackForwardList();
        int currentIndex = historyStack.getSize() - 1;
        int backSteps = 0;
        while (currentIndex >= 0) {
            backSteps++;
            WebHistoryItem currentItem = historyStack.getItemAtIndex(currentIndex);
            DLog.e("Calneno", "currentItem : " + currentItem.getOriginalUrl());
            DLog.e("Calneno", "currentItem url : " + currentItem.getUrl());

            if (currentItem.getOriginalUrl().equals(mShopUrl)) {
                backSteps--;

                break;
            } else {
                // A match on the loaded URL subtracts two steps, plus one more in coupon mode.
                if (currentItem.getUrl().equals(mShopUrl) || currentItem.getUrl().equals(mShopUrl + "&stamp_flag=1")) {
                    backSteps--;
                    backSteps--;

                    // QR Coupon
                    if (sIsCoupon) backSteps--;
                    break;
                }
            }

            currentIndex--;
        }

        // Zero steps, for example from an empty history or from a URL match one entry behind the
        // newest (2-2=0), falls back to a single goBack.
        if (backSteps == 0) mCurrentWeb.goBack();
        else {
            mCurrentWeb.goBackOrForward(-backSteps);
            mCurrentWeb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses SHOP_ID rather than sWebShopID, with the device id as the user.
     */
    private void GotoTopPage() {
        final String url = String.format(Utils.URL_HOME, Utils.SHOP_ID, Utils.mIMEI);
        mCurrentWeb.loadUrl(url);
    }

    /**
     * Loads the fixed portal address, with both user and device_id set to Utils.mIMEI.
     */
    private void GotoPortalPage() {
        final String strUrl = "https://www.portal-service.example/portal/?user=" + Utils.mIMEI + "&device_id=" + Utils.mIMEI + "&pl=true";
        mCurrentWeb.loadUrl(String.format(strUrl));
    }
}
