/*
 * Tests QR scanning and the stamp tab. scan builds the scanner, paints a QR code into a synthetic
 * NV21 preview frame and feeds it to the camera's preview callback, returning the result intent.
 * deliver clears the dialog record and calls onActivityResult by reflection with request code 0,
 * and click presses a dialog button and then runs the main looper. The tests cover a stamp key
 * posted and confirmed, a cancelled scan, and a key the server refuses.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.example.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class QrStampTest extends AppTestBase {

    /** Runs the scanner on one 640x480 NV21 preview frame holding a QR code of text. */
    private Intent scan(String text) throws Exception {
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a 640x480 luminance plane followed by chroma at half that size: 307200 +
        // 153600 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Filling with 255 gives a white background for the dark modules.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Offsets 170 and 90 centre the 300x300 code: (640 - 300) / 2 = 170 and (480 -
                // 300) / 2 = 90.
                if (qr.get(x, y)) frame[(y + 90) * 640 + x + 170] = 0;
            }
        }
        // mCamera is private, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // An all-zero frame holds no code, so the scanner must keep running.
        shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
        assertFalse(scanner.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void deliver(Activity activity, int resultCode, Intent data) {
        // The reset makes getLatestAlertDialog report only dialogs raised by this delivery.
        ShadowAlertDialog.reset();
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
    }

    /** Job 5: a scanned stamp key in the stamp tab is posted, its message shown, OK shows the stamp page. */
    @Test
    public void scannedStampIsPostedAndStampPageShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 is the stamp tab, whose activity is registered under the id "stamp".
        main.getTabHost().setCurrentTab(2);
        Activity stamp = main.getLocalActivityManager().getActivity("stamp");
        deliver(stamp, Activity.RESULT_OK, scan("STAMP-811"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The scanned text is posted unchanged as the key parameter.
        assertEquals("STAMP-811", server.lastRequest("/api/get_stamp").get("key"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stamp added. You now have 1 stamp(s) at Shop 811.", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // OK loads the stamp post URL for shop 811 and user1 into the stamp tab's WebView.
        assertEquals(Utils.URL_STAM_POST + "shop_id=811&user=user1", shadowOf(StampActivity.wvStamp).getLastLoadedUrl());
    }

    /** A scan cancelled with Back gives a toast and no request; a key of no stamp shows the server's refusal. */
    @Test
    public void cancelledScanAndWrongKey() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTab(2);
        Activity stamp = main.getLocalActivityManager().getActivity("stamp");
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        // Back in the scanner sets RESULT_CANCELED, and delivering that result gives a toast and
        // no /api/get_stamp request.
        scanner.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        deliver(stamp, Activity.RESULT_CANCELED, shadowOf(scanner).getResultIntent());
        assertEquals("Scan cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/api/get_stamp"));

        // The scanned text travels in the resultOk extra, so a result can be delivered without
        // running the scanner; this key draws the server's refusal.
        deliver(stamp, Activity.RESULT_OK, new Intent().putExtra("resultOk", "COUPON-811-21"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This QR code is not a stamp of Shop 811.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
