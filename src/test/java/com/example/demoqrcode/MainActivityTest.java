/*
 * Tests the tab activity: its five tabs, which URL each tab's static WebView loads and when, the
 * ten-minute reload rule for the top page, the header reload button, the stamp_flag extra, the url
 * extra and back navigation. URLs are built on server.url() with shop 811 and user1. Each test
 * builds a fresh MainActivity, but the WebViews are read through static fields such as
 * HomeActivity.wvHome.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.utils.SharePreferenceUltils;
import com.example.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    /**
     * Returns the URL the shadow last recorded, which need not be the page currently displayed.
     */
    private static String last(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void buildsFiveTabsAndLoadsEachTabOnFirstOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, main.getTabHost().getTabWidget().getChildCount());
        // The home tab loads the top page during setup, while the map tab loads only when it is
        // first selected, and its shop_id is empty.
        assertEquals(server.url() + "/app/top?shop_id=811&user=user1", shadowOf(HomeActivity.wvHome).getLastLoadedUrl());

        main.getTabHost().setCurrentTab(3);
        assertEquals(server.url() + "/app/map?shop_id=&user=user1", shadowOf(MapActivity.wvMap).getLastLoadedUrl());
    }

    @Test
    public void tabChangeReloadsTopPageOnlyAfterTenMinutes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        String other = server.url() + "/app/other";
        tabs.setCurrentTab(1);
        HomeActivity.wvHome.loadUrl(other);
        tabs.setCurrentTab(0);
        // Switching away and back within ten minutes keeps the page the user was on instead of
        // reloading the top page.
        assertEquals(other, last(HomeActivity.wvHome));

        tabs.setCurrentTab(1);
        // Stores a tab-change time 11 minutes in the past, beyond the ten-minute limit, so the
        // return to tab 0 reloads the top URL.
        SharePreferenceUltils.saveTimeTabChanged(main, System.currentTimeMillis() - 11 * 60 * 1000);
        tabs.setCurrentTab(0);
        assertEquals(server.url() + "/app/top?shop_id=811&user=user1", last(HomeActivity.wvHome));
    }

    @Test
    public void headerReloadReloadsTheCurrentTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTab(3);
        ((MapActivity) main.getLocalActivityManager().getActivity("map")).imgHeaderReload.performClick();
        assertEquals(1, shadowOf(MapActivity.wvMap).getReloadInvocations());
        assertEquals(0, shadowOf(HomeActivity.wvHome).getReloadInvocations());
    }

    @Test
    public void stampFlagZeroDisablesTheStampTab() {
        // A stamp_flag of 0 disables tab index 2 and paints its title label in the gray_disable
        // color.
        Intent intent = new Intent().putExtra("stamp_flag", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View stamp = main.getTabWidget().getChildAt(2);
        TextView label = stamp.findViewById(Utils.getIDFromResource(main, "title", "id"));
        assertFalse(stamp.isEnabled());
        assertEquals(main.getColor(Utils.getIDFromResource(main, "gray_disable", "color")), label.getCurrentTextColor());
    }

    @Test
    public void urlExtraOpensInTheCurrentTabOnCreateAndOnNewIntent() {
        String first = server.url() + "/app/news?shop_id=811&user=user1&id=1";
        String second = server.url() + "/app/news?shop_id=811&user=user1&id=2";
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", first)).setup();
        assertEquals(first, last(HomeActivity.wvHome));

        controller.get().getTabHost().setCurrentTab(3);
        // A url extra delivered through onNewIntent loads into whichever tab is current, here the
        // map, just as one given at creation loads into home.
        controller.newIntent(new Intent().putExtra("url", second));
        assertEquals(second, last(MapActivity.wvMap));
    }

    @Test
    public void backGoesBackInTheHomePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String top = server.url() + "/app/top?shop_id=811&user=user1";
        // With two history entries, back in the home page returns to the earlier top URL.
        shadowOf(HomeActivity.wvHome).pushEntryToHistory(top);
        shadowOf(HomeActivity.wvHome).pushEntryToHistory(server.url() + "/app/other");
        main.homeActivity.onBackPressed();
        assertEquals(top, HomeActivity.wvHome.getOriginalUrl());
    }
}
