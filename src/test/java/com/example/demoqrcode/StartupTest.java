/*
 * Checks the static values in place once Robolectric has created the application, with no test
 * base involved: debug logging off, shop 811, the app's own package name, the https host and the
 * user_info URL under it, and an ACRA error reporter whose reports go to a set mail address.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.example.utils.DLog;
import com.example.utils.Utils;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start-up state as CalnenoApplication leaves it, before any test base changes it. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void applicationSetsShopHostAndCrashReports() {
        assertFalse(DLog.isDebuggable);
        assertEquals("811", Utils.SHOP_ID);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Utils.PACKET_NAME);
        assertEquals("https://shop.app-host.example", Utils.HOST);
        assertEquals("https://shop.app-host.example/api/user_info", Utils.URL_USER_INFO);
        assertNotNull(ACRA.getErrorReporter());
        assertEquals("crash-reports@mail.example", ACRA.getConfig().mailTo());
    }
}
