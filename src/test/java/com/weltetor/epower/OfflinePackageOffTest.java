package com.weltetor.epower;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.PkgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** With the Apollo toggle off, no package is fetched and the web view's requests go to the network. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageOffTest {

    @Test
    public void withTheToggleOffNothingIsDownloadedOrServed() throws Exception {
        OfflinePackageTest.beforeTheStart("pkg", false);
        WebView web = Page.web(OfflinePackageTest.start().get());

        assertEquals(OfflinePackageTest.PAGE, web.getUrl());
        assertTrue(PkgServer.requests().isEmpty());
        assertNull(OfflinePackageTest.load(web, OfflinePackageTest.PAGE));
        assertNull(OfflinePackageTest.load(web, OfflinePackageTest.SCRIPT));
    }
}
