/*
 * Starts SplashActivity under Robolectric and checks the requests the shop server records and the
 * screen that opens next. Each case waits on the activity, then reads the parameters last sent to
 * /api/app_download and /api/user_info. The cases are a first run, a later run, shop 812 with a
 * saved GCM id, and shop 999, which the server refuses.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.example.utils.SharePreferenceUltils;
import com.example.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestBase {

    /**
     * Runs the activity through setup and blocks until it starts another; peek leaves that intent
     * queued so the caller can still take it with getNextStartedActivity.
     */
    private SplashActivity splashToNext() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void firstRunReportsDownloadRegistersUserAndOpensMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(SharePreferenceUltils.getFirstRun(app));
        assertEquals(-1, SharePreferenceUltils.getDownloadResult(app));
        assertEquals(0, SharePreferenceUltils.getTimeTabChanged(app));
        SplashActivity splash = splashToNext();
        assertEquals("811", server.lastRequest("/api/app_download").get("shop_id"));
        assertEquals("811", server.lastRequest("/api/user_info").get("shop_id"));
        // The FirebaseMessaging stub makes one token per process, so asking for it again here
        // gives the same value the splash sent.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                server.lastRequest("/api/user_info").get("device_id"));
        assertFalse(SharePreferenceUltils.getFirstRun(app));
        // Waited for rather than read once, so the check still holds if the result is saved after
        // the next screen has started.
        waitFor(() -> SharePreferenceUltils.getDownloadResult(app) == 1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("stamp_flag", 1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunSendsNoDownloadReport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets up the state a first run leaves behind: no longer the first run, and the download
        // already reported as 1.
        SharePreferenceUltils.saveFisrtRun(app, false);
        SharePreferenceUltils.saveDownloadResult(app, 1);
        splashToNext();
        assertEquals("811", server.lastRequest("/api/user_info").get("shop_id"));
        // Null means no request to this path was recorded.
        assertNull(server.lastRequest("/api/app_download"));
    }

    @Test
    public void shopWithoutStampsAndGcmIdOpensMainWithStampFlag0() throws Exception {
        // Shop 812, plus a registration id in the gcm preferences under the key the GCMRegistrar
        // stub reads, so the device_id check below shows that id was sent.
        Utils.SHOP_ID = "812";
        RuntimeEnvironment.getApplication().getSharedPreferences("gcm", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "gcm-42").commit();
        SplashActivity splash = splashToNext();
        assertEquals("gcm-42", server.lastRequest("/api/user_info").get("device_id"));
        assertEquals(0, shadowOf(splash).getNextStartedActivity().getIntExtra("stamp_flag", 1));
    }

    @Test
    public void refusedUserShowsWarningWhoseOkRestartsSplash() throws Exception {
        Utils.SHOP_ID = "999";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(dialog).getTitle().toString());
        assertEquals("Shop 999 is unknown.", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // OK starts SplashActivity afresh and finishes this one, so start-up runs again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
