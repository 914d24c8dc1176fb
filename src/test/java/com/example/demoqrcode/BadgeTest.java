/*
 * Checks the campaign badge on MainActivity's fifth tab: the count from the server's badge reply,
 * the badge hidden with text 0 once the campaigns were read, and the cap at 99.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.example.utils.Utils;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class BadgeTest extends AppTestBase {

    @Test
    public void badgeShowsUnreadCampaignsHidesAtZeroAndCapsAt99() throws Exception {
        Utils.REGISTRATION_ID = "dev1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 4 holds the badge, found by its resource name tv_bag.
        TextView badge = main.getTabWidget().getChildAt(4).findViewById(Utils.getIDFromResource(main, "tv_bag", "id"));
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        assertEquals("dev1", server.lastRequest("/api/badge").get("device_id"));

        // Requesting shop 811's campaign page for user1 directly, outside the app, is what the
        // test expects to bring the next badge count to zero.
        new URL(server.url() + "/api/campaign?shop_id=811&user=user1").openStream().close();
        main.callAPIgetBadge();
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals("0", badge.getText().toString());

        // handleBadgeResult is called through reflection with a count of 120, checking the cap
        // without a server round trip.
        ReflectionHelpers.callInstanceMethod(main, "handleBadgeResult", ClassParameter.from(String.class, "{\"badget\":120}"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99", badge.getText().toString());
    }
}
