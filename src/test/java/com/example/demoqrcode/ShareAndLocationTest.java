/*
 * Tests the share activity and location handling. Two ACTION_SEND image/jpeg targets are
 * registered, and the share activity's choice of target, extras and files is checked for a KEYWORD
 * that matches one target and for one that matches neither. The location test seeds an enabled GPS
 * provider with a last-known fix and the location permission before building MainActivity. It then
 * turns both providers off and checks that the settings dialog's OK button opens the location
 * source settings.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.example.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

public class ShareAndLocationTest extends AppTestBase {

    @Test
    public void shareGoesToTheAppMatchingTheKeywordElseToAChooser() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        for (String name : new String[] {"com.mail.ComposeActivity", "com.twitter.TweetActivity"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            // The package is the name up to its last dot, for example "com.twitter" for
            // com.twitter.TweetActivity.
            info.activityInfo.packageName = name.substring(0, name.lastIndexOf('.'));
            info.activityInfo.name = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
        }
        // Of the two registered names, only com.twitter.TweetActivity contains "Tweet", and that
        // is the one started.
        SNSShareActivity share = Robolectric.buildActivity(SNSShareActivity.class,
                new Intent().putExtra("KEYWORD", "Tweet")).setup().get();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.twitter.TweetActivity", sent.getComponent().getClassName());
        assertEquals("temp message", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Only the fixed text is shared, with no stream extra, and the PATH directory holds no
        // written file.
        assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
        File[] written = new File((String) ReflectionHelpers.getStaticField(SNSShareActivity.class, "PATH")).listFiles();
        assertTrue(written == null || written.length == 0);

        // "Line" matches neither registered name, so a chooser is started instead.
        share = Robolectric.buildActivity(SNSShareActivity.class, new Intent().putExtra("KEYWORD", "Line")).setup().get();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    @Test
    public void locationGoesToTheStampPostsOrOffersTheSettings() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.5);
        here.setLongitude(139.25);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Provider, last-known fix and permission are all set before the build, so creating
        // MainActivity records 35.5 and 139.25 in Utils.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("35.5/139.25", Utils.lati + "/" + Utils.longi);

        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With GPS and network both off, getLocation shows a dialog, and its positive button opens
        // the location source settings.
        main.getLocation(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf((Activity) main).getNextStartedActivity().getAction());
    }
}
