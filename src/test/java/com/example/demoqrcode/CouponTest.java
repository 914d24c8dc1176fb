/*
 * Tests the home tab's QR and photo coupon flows in MainActivity against the test server. A scan
 * result is handed to the home activity. With BaseCameraActivity.sIsCoupon set, it is checked as
 * coupon sCouponId at coupon_check; otherwise it is posted as a stamp at get_stamp. The answer
 * shows in a dialog. The photo flow starts from a takepict link and opens the camera with request
 * code 2818 and a file Uri kept in mUri. It then uploads the written file for the link's coupon id
 * and loads the confirm page.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.example.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class CouponTest extends AppTestBase {

    /**
     * Hands the scan to the activity as a camera result carrying the key under resultOk, then runs
     * the looper until a dialog appears.
     */
    private AlertDialog result(Activity home, String key) throws Exception {
        QrStampTest.deliver(home, Activity.RESULT_OK, new Intent().putExtra("resultOk", key));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity a, String name) {
        return a.getString(Utils.getIDFromResource(a, name, "string"));
    }

    /** Job 6: a scanned coupon from the home tab is checked; its dialog's top page button loads the home page. */
    @Test
    public void scannedCouponIsCheckedOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = main.getLocalActivityManager().getActivity("home");
        // The coupon check uses the shop of the last page link and the coupon flag and id set
        // here.
        Utils.sWebShopID = "811";
        BaseCameraActivity.sIsCoupon = true;
        BaseCameraActivity.sCouponId = "21";
        AlertDialog dialog = result(home, "COUPON-811-21");
        Map<String, String> req = server.lastRequest("/api/coupon_check");
        assertEquals("21", req.get("coupon_id"));
        assertEquals("COUPON-811-21", req.get("key"));
        assertEquals(text(home, "dlg_success_coupon"), shadowOf(dialog).getMessage().toString());
        // A coupon success offers three buttons: OK, the portal and the shop's top page.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(text(home, "dlg_success_portal"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(text(home, "dlg_success_top"), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Another page is loaded first, so the neutral button's load of the home page shows as a
        // change.
        HomeActivity.wvHome.loadUrl(server.url() + "/app/coupon?shop_id=811");
        QrStampTest.click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(String.format(Utils.URL_HOME, "811", "user1"), shadowOf(HomeActivity.wvHome).getLastLoadedUrl());

        // The flag and id are set again for a second scan of the same key, which the server
        // refuses as used.
        BaseCameraActivity.sIsCoupon = true;
        BaseCameraActivity.sCouponId = "21";
        assertEquals("Coupon 21 has already been used.", shadowOf(result(home, "COUPON-811-21")).getMessage().toString());
    }

    /** Without the coupon flag a scan from another tab is a stamp: success and refusal texts. */
    @Test
    public void scannedStampFromHomeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = main.getLocalActivityManager().getActivity("home");
        Utils.sWebShopID = "811";
        // Without sIsCoupon both keys go to get_stamp, and the coupon key is refused with the
        // stamp failure text.
        assertEquals(text(home, "dlg_success_stamp"), shadowOf(result(home, "STAMP-811")).getMessage().toString());
        assertEquals("STAMP-811", server.lastRequest("/api/get_stamp").get("key"));
        assertEquals(text(home, "dlg_fail_stamp"), shadowOf(result(home, "COUPON-811-21")).getMessage().toString());
    }

    /** Job 7: the photo link opens the camera; the photo is uploaded for its own coupon and its confirm page shown. */
    @Test
    public void couponPhotoIsUploadedAndConfirmed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("home");
        Utils.sWebShopID = "811";
        BaseCameraActivity.sCouponId = "99";
        WebView web = HomeActivity.wvHome;
        // The web view client takes the takepict link, returns true and opens the camera. The
        // link's coupon_id 21, not the sCouponId 99 set above, is what the upload carries.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://takepict/?coupon_id=21"));
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2818, camera.requestCode);
        assertEquals(home.mUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Three bytes are written where the camera would save the photo, so the upload reports
        // file_size 3.
        Files.write(new File(home.mUri.getPath()).toPath(), new byte[] {1, 2, 3});
        photoResult(home, Activity.RESULT_OK);
        waitFor(() -> server.lastRequest("/api/upload_image") != null);
        Map<String, String> req = server.lastRequest("/api/upload_image");
        assertEquals("21", req.get("coupon_id"));
        assertEquals("3", req.get("file_size"));
        // The confirm page holds user1 both as user and as device_id, and photo1 as the photo key.
        String confirm = String.format(Utils.URL_PHOTO_CONFIRM, "811", "21", "user1", "user1", "photo1");
        waitFor(() -> confirm.equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** A cancelled photo is not uploaded; a photo the server refuses shows the page again. */
    @Test
    public void cancelledOrRefusedCouponPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("home");
        WebView web = HomeActivity.wvHome;
        // The web view starts visible, so the check after the cancel shows it stays visible.
        web.setVisibility(View.VISIBLE);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://takepict/?coupon_id=21");
        photoResult(home, Activity.RESULT_CANCELED);
        assertEquals(View.VISIBLE, web.getVisibility());

        // Pointing the upload at coupon_check gets the refusal the inline note gives, after which
        // the page must be visible again.
        Utils.URL_API_UPLOAD_IMAGE = server.url() + "/api/coupon_check"; // answers {"result":0,...}
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://takepict/?coupon_id=21");
        Files.write(new File(home.mUri.getPath()).toPath(), new byte[] {1, 2, 3});
        photoResult(home, Activity.RESULT_OK);
        waitFor(() -> server.lastRequest("/api/coupon_check") != null && web.getVisibility() == View.VISIBLE);
    }

    /**
     * Activity declares onActivityResult protected, so reflection calls it with request code 2818
     * and a null data intent, as a camera answers after writing to its EXTRA_OUTPUT file.
     */
    private static void photoResult(Activity home, int resultCode) {
        ReflectionHelpers.callInstanceMethod(home, "onActivityResult", ClassParameter.from(int.class, 2818),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null));
    }
}
