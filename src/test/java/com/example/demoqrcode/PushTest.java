/*
 * Tests the GCM and Firebase push services. only asserts that exactly one notification is posted
 * and returns it, and target reads the component out of that notification's content PendingIntent.
 * fcm starts the Firebase service with a messaging-event intent carrying a single title extra. The
 * tests cover a GCM message that notifies, refreshes the tabs and asks for a badge, the Firebase
 * notification target depending on whether MainActivity is running, and new tokens posted to
 * /api/user_info.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.example.utils.GCMIntentService;
import com.example.utils.MyFirebaseMessagingService;
import com.example.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    private Notification only() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static void fcm(String key, String title) {
        Intent msg = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra(key, title);
        Robolectric.buildService(MyFirebaseMessagingService.class, msg).create().startCommand(0, 1);
    }

    @Test
    public void gcmMessageNotifiesRefreshesTabsAndFetchesBadge() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        String home = server.url() + "/app/top?shop_id=811&user=user1";
        // The home view is moved to the news page first, so the reload back to the top URL after
        // the push can be observed.
        HomeActivity.wvHome.loadUrl(server.url() + "/app/news?shop_id=811&user=user1");
        // The stored registration id is what the badge request sends as device_id.
        Utils.REGISTRATION_ID = "reg-1";
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Sale").putExtra("body", "Today only");
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        waitFor(() -> server.lastRequest("/api/badge") != null
                && home.equals(shadowOf(HomeActivity.wvHome).getLastLoadedUrl()));
        assertEquals("reg-1", server.lastRequest("/api/badge").get("device_id"));
        assertEquals("Sale", only().extras.getString(Notification.EXTRA_TITLE));
        // A GCM message sets all five tab refresh flags.
        assertTrue(GCMIntentService.isHomeRefesh && GCMIntentService.isMenuRefesh && GCMIntentService.isStampRefesh
                && GCMIntentService.isMapRefesh && GCMIntentService.isCampaignRefesh);
    }

    @Test
    public void firebaseNotificationOpensSplashOrTheRunningApp() {
        // With no running MainActivity task, the notification opens SplashActivity, and a Firebase
        // message leaves the home refresh flag unset.
        fcm("title", "From data");
        assertEquals("From data", only().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), target(only()));
        assertFalse(GCMIntentService.isHomeRefesh);
        // Clearing all notifications lets only() see just the second one.
        nm.cancelAll();

        Robolectric.buildActivity(MainActivity.class).setup();

        // A running task whose base activity is MainActivity makes the notification open
        // MainActivity; the title here comes from the notification.title key instead of title.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        fcm("notification.title", "From notification");
        assertEquals("From notification", only().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), target(only()));
    }

    @Test
    public void newTokensAreStoredAndPostedWithUserInfo() throws Exception {
        SplashActivity.splashActivity = Robolectric.buildActivity(SplashActivity.class).get();
        // A GCM registration intent's registration_id is posted to /api/user_info as device_id.
        Intent reg = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-7");
        Robolectric.buildService(GCMIntentService.class, reg).create().startCommand(0, 1);
        waitFor(() -> server.lastRequest("/api/user_info") != null);
        assertEquals("gcm-7", server.lastRequest("/api/user_info").get("device_id"));

        SplashActivity.splashActivity = Robolectric.buildActivity(SplashActivity.class).get();
        // onNewToken stores the token in REGISTRATION_ID at once, while the post to /api/user_info
        // lands later, hence the wait.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-8");
        assertEquals("fcm-8", Utils.REGISTRATION_ID);
        waitFor(() -> "fcm-8".equals(server.lastRequest("/api/user_info").get("device_id")));
    }
}
