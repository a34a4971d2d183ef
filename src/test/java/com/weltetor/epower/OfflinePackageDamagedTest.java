/*
 * Runs one start against a server whose package fails its checksum. The app still requests the
 * zip, but afterwards neither the temporary download nor an unpacked index.html remains. The web
 * view client then returns null for both the page and its script, which leaves them to the
 * network.
 */
package com.weltetor.epower;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.PkgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** A package whose download does not match its checksum is thrown away, and the page comes from the network. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageDamagedTest {

    @Test
    public void aDamagedDownloadIsDeletedUnpackedNowhereAndServesNothing() throws Exception {
        OfflinePackageTest.beforeTheStart("pkg-damaged", true);
        WebView web = Page.web(OfflinePackageTest.start().get());

        // The second request is the zip itself, so the package was rejected after it was
        // downloaded.
        assertEquals("zip toolbox 1.0.3", PkgServer.requests().get(1));
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(new File(app.getExternalFilesDir("pkgsdownload_temp"), "h5/toolbox/pkgs.zip").exists());
        assertFalse(new File(app.getExternalFilesDir("pkgdownload"), "h5/toolbox/index.html").exists());
        assertNull(OfflinePackageTest.load(web, OfflinePackageTest.PAGE));
        assertNull(OfflinePackageTest.load(web, OfflinePackageTest.SCRIPT));
    }
}
