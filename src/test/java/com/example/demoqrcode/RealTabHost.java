package com.example.demoqrcode;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost, TabSpec and TabActivity shadows only record tabs and never start the tabs'
 * activities; these empty shadows let the framework's real code run, as on a device.
 */
public class RealTabHost {
    @Implements(TabHost.class)
    public static class ShadowRealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }

    /** Not an SDK sandbox activity: Robolectric's package manager cannot answer the framework's question. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class ShadowNoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // False keeps each tab's activity start on the ordinary path.
            return false;
        }
    }

    /**
     * Extends ShadowActivity so shadowOf still works on tab activities.
     */
    @Implements(TabActivity.class)
    public static class ShadowRealTabActivity extends ShadowActivity {
    }
}
