package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void buildsFiveTabsAndLoadsEachTabOnFirstOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, main.getTabHost().getTabWidget().getChildCount());
        assertEquals(server.url() + "/app/top?shop_id=811&user=user1", shadowOf(HomeActivity.wvHome).getLastLoadedUrl());

        main.getTabHost().setCurrentTab(3);
        assertEquals(server.url() + "/app/map?shop_id=&user=user1", shadowOf(MapActivity.wvMap).getLastLoadedUrl());
    }
}
