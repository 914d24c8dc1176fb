package com.example.demoqrcode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.utils.GCMIntentService;
import com.example.utils.Utils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Runs each test against a fresh shop server stand-in on 127.0.0.1, with the app's static state
 * as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(new File("stubs/shopserver/shops.json"));
        Utils.reLoadURL(server.url());
        Utils.mIMEI = "user1";
        Utils.REGISTRATION_ID = "";
        Utils.DESIGN_ID = "";
        Utils.sWebShopID = "";
        Utils.Shop_ID_2 = "";
        Utils.isManualSetTab = false;
        BaseCameraActivity.sCouponId = "";
        BaseCameraActivity.sIsCoupon = false;
        MainActivity.mainActivity = null;
        MainActivity.mMyTabHost = null;
        MainActivity.listWebview.clear();
        SplashActivity.splashActivity = null;
        GCMIntentService.isHomeRefesh = false;
        GCMIntentService.isMenuRefesh = false;
        GCMIntentService.isStampRefesh = false;
        GCMIntentService.isMapRefesh = false;
        GCMIntentService.isCampaignRefesh = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds, as the host
     * would while replies come in.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
