/*
 * Tests how the home WebView's client reacts to page and link events by calling it directly.
 * Before each test a MainActivity is built, and the home WebView and its WebViewClient are kept in
 * fields. started asserts that the client takes over a URL and returns the next activity the
 * application started. The tests cover the design and footer applied on page finish, links handed
 * to other apps, tab links, and QR links that set static coupon state.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PageEventsTest extends AppTestBase {
    private MainActivity main;
    private WebView web;
    private WebViewClient client;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = HomeActivity.wvHome;
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Fails unless shouldOverrideUrlLoading returns true, meaning the WebView must not load the
     * URL itself.
     */
    private Intent started(String url) {
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Assumes the view's background is a plain ColorDrawable, which holds for the header and tab
     * backgrounds checked here.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void pageFinishedAppliesDesignFooterAndTitle() {
        // design_id=2 selects the design_base_2 color for both the header and the tab bar, and the
        // header title copies the page title.
        String page = server.url() + "/app/top?shop_id=811&user=user1&design_id=2";
        web.loadUrl(page);
        client.onPageFinished(web, page);
        View footer = main.findViewById(android.R.id.tabs);
        int blue = main.getColor(Utils.getIDFromResource(main, "design_base_2", "color"));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(blue, color(main.homeActivity.rlHeaderContent));
        assertEquals(blue, color(main.tab_background));
        TextView title = main.homeActivity.findViewById(Utils.getIDFromResource(main, "tv_header_title", "id"));
        assertEquals(web.getTitle(), title.getText().toString());

        // The same page with dp=2 added hides the footer tabs.
        client.onPageFinished(web, page + "&dp=2");
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void outsideLinksOpenTheirApps() {
        Intent mail = started("mailto:shop@mail.example");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:shop@mail.example", mail.getDataString());
        // A tel link starts ACTION_CALL with the number unchanged, while a mailto link starts
        // ACTION_SENDTO.
        Intent call = started("tel:0312345678");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0312345678", call.getDataString());
        Intent browser = started("https://www.example.com/page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/page", browser.getDataString());
        // For an app-scheme link, the URL in its other parameter is the one that opens in a
        // viewer.
        Intent other = started("calneno://?other=https://other.example/x");
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://other.example/x", other.getDataString());
    }

    @Test
    public void tabLinksSwitchTabAndAppLinksKeepTheShop() {
        // A map link for shop 812 switches to tab 3, loads there without clearing history and
        // records 812 as sWebShopID.
        String map = String.format(Utils.URL_MAP, "812", "user1");
        assertTrue(client.shouldOverrideUrlLoading(web, map));
        assertEquals(3, main.getTabHost().getCurrentTab());
        assertEquals(map, shadowOf(MapActivity.wvMap).getLastLoadedUrl());
        assertFalse(shadowOf(MapActivity.wvMap).wasClearHistoryCalled());
        assertEquals("812", Utils.sWebShopID);

        // An app page returns false, so the WebView loads it itself, and its shop_id of 42 is kept
        // in Shop_ID_2.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.app-host.example/app/page?shop_id=42&user=user1"));
        assertEquals("42", Utils.Shop_ID_2);
    }

    @Test
    public void qrLinksSetCouponStateAndOpenScanner() {
        // The camera feature is declared so that a QR link opens the scanner.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent scan = started("http://readqr/coupon?coupon_id=21");
        assertEquals(SimpleScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("21", BaseCameraActivity.sCouponId);
        assertTrue(BaseCameraActivity.sIsCoupon);

        // The stamp link runs after the coupon link, so the empty id and false flag show that it
        // resets the static coupon state.
        started("http://readqr/stamp");
        assertEquals("", BaseCameraActivity.sCouponId);
        assertFalse(BaseCameraActivity.sIsCoupon);
    }
}
