/*
 * Drives the app screen by screen under Robolectric against the shop server started by
 * AppTestBase, asserting nothing and only printing. Each pass builds the activity that the
 * previous screen started and runs its main looper. It prints the activity's name, plus the
 * current tab and last loaded page when it is MainActivity, and the message of any dialog still
 * showing. Then it takes the next started intent. The loop ends when no activity was started or
 * after five screens, so a chain of starts that loops back cannot run forever.
 */
package com.example.demoqrcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in its host, Robolectric, against the shop server stand-in. It grants
 * the permissions, launches FisrtSplashAcivity and follows the activities that the app itself
 * starts, printing what each screen holds. Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the app's manifest requests, so no permission check in the app
        // is refused during the run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        System.out.println("shop server: " + server.url());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FisrtSplashAcivity.class);
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Up to 50 rounds of 100 ms of looper time give each screen 5 s of its own clock,
            // ending early once the activity finishes; the short real sleep lets replies from the
            // server's threads arrive between rounds.
            for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("screen: " + activity.getClass().getSimpleName());
            if (activity instanceof MainActivity) {
                MainActivity main = (MainActivity) activity;
                WebView web = main.getCurrentWebviewInTab();
                System.out.println("  tab: " + main.getTabHost().getCurrentTabTag());
                System.out.println("  page: " + shadowOf(web).getLastLoadedUrl());
            }
            // getLatestDialog is not reset between screens and may still hold an earlier screen's
            // dialog; the isShowing check skips one that was dismissed.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + shadowOf(dialog).getMessage());
            }
            // Robolectric records started activities instead of launching them; this recorded
            // intent is what the next pass builds, and null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
