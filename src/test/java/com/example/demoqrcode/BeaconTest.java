/*
 * Tests how MainActivity answers beacon ranging for shop 811. A near beacon's message leads to a
 * stamp posted without a QR key, and a far beacon's message leads to the shop's ad page. Repeats
 * are held back by times stored in the beacondata preferences. Beacons are handed straight to the
 * activity's own range notifiers rather than scanned, and a fixed distance calculator makes each
 * RSSI read as near or far. Further cases cover ranging after seconds of looper time, a region no
 * longer tracked, and the app sitting behind another app, where DialogActivity carries the
 * message.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.example.utils.Utils;

import java.time.Duration;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class BeaconTest extends AppTestBase {
    /**
     * Proximity UUID shared by every beacon these tests range.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    private MainActivity main;

    private MainActivity start() throws Exception {
        // The activity is built with Bluetooth LE reported as present; the wait then holds until
        // two regions are ranged and a notifier is registered, both needed before range can
        // deliver a beacon.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.beaconManager.getRangedRegions().size() == 2 && !main.beaconManager.getRangingNotifiers().isEmpty());
        // With txPower -59 this curve gives RSSI -40 a ratio of 0.68, raised to the 10th power,
        // about 0.02 m. RSSI -90 gives a ratio of 1.53, and 0.42093 × 1.53^6.9476 + 0.54992 is
        // about 8.4 m, so minor 1 reads near and minor 2 far.
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        return main;
    }

    /** Ranges one beacon of shop 811 (minor 1 near, 2 far) as the beacon library does; returns the dialog shown, if any. */
    private AlertDialog range(String minor, int rssi) {
        // Clearing the dialogs first makes a null result mean that this sighting showed nothing.
        ShadowAlertDialog.reset();
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3(minor).setRssi(rssi).setTxPower(-59).build();
        Region region = new Region("811", Identifier.parse(UUID), Identifier.parse("1"), Identifier.parse(minor));
        // Every notifier the activity registered gets the beacon, as the library would call them
        // after a scan; idling the looper then runs what they post to the main thread.
        for (RangeNotifier n : main.beaconManager.getRangingNotifiers()) {
            n.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks OK and then OK in the dialog that answers it; returns that answer's message. */
    private static String okAndAnswer(AlertDialog dialog) throws Exception {
        // The answer comes from a server reply, so the wait runs the looper until a new dialog
        // appears; the reset keeps the first dialog from counting.
        ShadowAlertDialog.reset();
        QrStampTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        QrStampTest.click(answer, AlertDialog.BUTTON_POSITIVE);
        return shadowOf(answer).getMessage().toString();
    }

    /** Job 8: near beacon -> shop's message -> stamp; far beacon -> message -> ad page; repeats held back. */
    @Test
    public void nearAndFarBeacons() throws Exception {
        start();
        AlertDialog near = range("1", -40);
        assertEquals("Welcome to Shop 811! Tap OK for a stamp.", shadowOf(near).getMessage().toString());
        assertEquals("Stamp added. You now have 1 stamp(s) at Shop 811.", okAndAnswer(near));
        // Near stamps carry no key field, unlike stamps from a scanned QR code.
        assertFalse(server.lastRequest("/api/get_stamp").containsKey("key"));
        // isShow back to false after OK means the next beacon message may show.
        assertFalse(main.isShow);

        AlertDialog far = range("2", -90);
        assertEquals("Shop 811 is nearby. See today's offer.", shadowOf(far).getMessage().toString());
        QrStampTest.click(far, AlertDialog.BUTTON_POSITIVE);
        // The far dialog's OK loads the ad page with range far into the home tab's web view.
        assertEquals(String.format(Utils.URL_IBEACON_AD, "811", "user1", "far"), shadowOf(HomeActivity.wvHome).getLastLoadedUrl());

        // The same near beacon within its hold-back shows nothing. Its stored time under key 11
        // must lie about an hour ahead, 3500000 to 3600000 ms from now.
        assertNull(range("1", -40));
        long until = main.getSharedPreferences("beacondata", Context.MODE_PRIVATE).getLong("11", 0);
        assertTrue(until > System.currentTimeMillis() + 3500000 && until <= System.currentTimeMillis() + 3600000);
    }

    /** Ranging goes on after the delayed stops of the previous scan. */
    @Test
    public void rangingContinues() throws Exception {
        start();
        // Seven seconds of looper time run the delayed stops scheduled by the earlier scan, after
        // which both regions must still be ranged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(2, main.beaconManager.getRangedRegions().size());
    }

    /** A held-back sighting neither extends its hold-back nor blocks a later message. */
    @Test
    public void heldBackSightingKeepsLaterMessages() throws Exception {
        start();
        QrStampTest.click(range("2", -90), AlertDialog.BUTTON_POSITIVE);
        okAndAnswer(range("1", -40));
        SharedPreferences held = main.getSharedPreferences("beacondata", Context.MODE_PRIVATE);
        // A hold-back for the far beacon (key 12) is written ten minutes ahead; the sighting must
        // leave it unchanged. Once it is cleared, the still held-back near beacon must not block
        // the far one.
        long until = System.currentTimeMillis() + 600000;
        held.edit().putLong("12", until).commit();
        assertNull(range("2", -90));
        assertEquals(until, held.getLong("12", 0));
        held.edit().putLong("12", 0).commit();
        assertNull(range("1", -40));
        assertNotNull(range("2", -90));
    }

    /** A region that the ranging update no longer tracks may still report: it shows nothing and blocks nothing. */
    @Test
    public void untrackedRegionShowsNothing() throws Exception {
        start();
        // Minor 3 is not a ranged region: it must show nothing and leave isShow false, so minor 1
        // can still show.
        assertNull(range("3", -40));
        assertFalse(main.isShow);
        assertNotNull(range("1", -40));
    }

    /** App in the background: the message opens DialogActivity, whose OK posts the near stamp. */
    @Test
    public void backgroundBeaconOpensDialogActivity() throws Exception {
        start();
        // A task list whose top activity belongs to another package makes
        // Utils.isApplicationSentToBackground return true.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // In the background no dialog shows; the application starts DialogActivity with shop_id
        // 811 instead.
        assertNull(range("1", -40));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("811", intent.getStringExtra("shop_id"));
        // Built from that intent, DialogActivity shows the same message, and after OK and the
        // stamp answer it finishes itself.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to Shop 811! Tap OK for a stamp.", shadowOf(dialog).getMessage().toString());
        assertEquals("Stamp added. You now have 1 stamp(s) at Shop 811.", okAndAnswer(dialog));
        assertTrue(activity.isFinishing());
    }
}
