/*
 * Starts the app twice in one process, with the package server serving a package and the offline
 * toggle on. Between the starts, the first home is torn down and the clock is moved three minutes.
 * Three requests are expected in all: the first start's pull and its zip download, then the second
 * start's pull. That last pull reports the package already held and receives nothing new, and the
 * page is still served from the package.
 */
package com.weltetor.epower;

import android.os.Looper;

import com.weltetor.epower.page.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import stub.PkgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Started again with its package current, the app asks for updates and downloads nothing. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageCurrentTest {

    @Test
    public void aSecondStartWithThePackageCurrentDownloadsNothing() throws Exception {
        OfflinePackageTest.beforeTheStart("pkg", true);
        ActivityController<MainActivity> first = OfflinePackageTest.start();
        // The user leaves the app and starts it again a few minutes later.
        first.pause().stop().destroy();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = OfflinePackageTest.start().get();

        List<String> asked = PkgServer.requests();
        assertEquals(3, asked.size());
        assertTrue(asked.get(2), asked.get(2).endsWith(" has [toolbox@1.0.3] -> []"));
        OfflinePackageTest.assertFromThePackage(OfflinePackageTest.load(Page.web(home), OfflinePackageTest.PAGE), "index.html");
    }
}
