package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.utils.SharePreferenceUltils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstRunReportsDownloadRegistersUserAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("811", server.lastRequest("/api/app_download").get("shop_id"));
        assertEquals("811", server.lastRequest("/api/user_info").get("shop_id"));
        assertEquals(1, SharePreferenceUltils.getDownloadResult(splash));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("stamp_flag", 1));
    }
}
