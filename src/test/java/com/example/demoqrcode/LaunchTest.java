/*
 * Tests the first launch activity's runtime-permission flow under Robolectric. launchAndAnswer
 * builds the activity, checks that it asked for exactly API33_SET in that order, then answers with
 * every permission granted except the last, which gets the given result. A full grant opens
 * SplashActivity and finishes; a refusal shows a toast, opens the permission settings action and
 * stays open. Permissions already held skip the request entirely.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {
    /**
     * The order matters, because assertArrayEquals compares the request element by element.
     */
    private static final String[] API33_SET = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
            "android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.POST_NOTIFICATIONS"};

    private static FisrtSplashAcivity launchAndAnswer(int lastResult) {
        FisrtSplashAcivity first = Robolectric.buildActivity(FisrtSplashAcivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(API33_SET, req.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only the last entry
        // differs between the tests.
        int[] results = new int[API33_SET.length];
        results[results.length - 1] = lastResult;
        first.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return first;
    }

    @Test
    public void allGrantedOpensSplash() {
        FisrtSplashAcivity first = launchAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void refusalShowsToastAndStays() {
        FisrtSplashAcivity first = launchAndAnswer(PackageManager.PERMISSION_DENIED);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // After a refusal the next started intent carries the permission-request action rather
        // than a component, and the activity does not finish.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(first).getNextStartedActivity().getAction());
        assertFalse(first.isFinishing());
    }

    @Test
    public void heldPermissionsGoStraightOn() {
        // Granting before the activity is built means it finds every permission held, so no
        // request is recorded.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(API33_SET);
        FisrtSplashAcivity first = Robolectric.buildActivity(FisrtSplashAcivity.class).setup().get();
        assertNull(shadowOf(first).getLastRequestedPermission());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
