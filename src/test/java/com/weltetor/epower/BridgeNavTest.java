/*
 * Tests launchNav. The app shows a chooser with a row for each installed map app and starts the
 * chosen app with a route to the station. With no map app installed it shows a toast and opens
 * neither a chooser nor an activity.
 */
package com.weltetor.epower;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.weltetor.epower.page.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page asks for navigation to a station; the installed map apps are offered. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNavTest {

    /**
     * The params give the destination name with its latitude and longitude; the trailing 1 is the
     * callback id.
     */
    private static final String STATION = "[{\"toName\":\"东直门充电站\",\"toLat\":39.94,\"toLng\":116.43},1]";

    private MainActivity home;
    private WebView web;

    @Before
    public void signedInHome() {
        home = Page.signedInHome();
        web = Page.web(home);
    }

    private static void install(String packageName) {
        // A PackageInfo carrying just a package name is enough for the shadow package manager to
        // count the app as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void theChooserListsOnlyInstalledMapsAndTheChosenOneGetsTheStation() {
        install("com.baidu.BaiduMap");
        install("com.tencent.map");
        Page.call(web, "launchNav", STATION);
        Dialog chooser = Screens.shownDialog();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.baiduLayout).getVisibility());
        // Gaode is not installed here, so its row is hidden while the rows for the two installed
        // apps show.
        assertEquals(View.GONE, chooser.findViewById(R.id.gaodeLayout).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.tencentLayout).getVisibility());

        chooser.findViewById(R.id.tencentLayout).performClick();
        Intent tencent = shadowOf(home).getNextStartedActivity();
        // The Tencent URI asks for a driving route and carries the destination as tocoord=lat,lng,
        // taken from toLat and toLng.
        assertTrue(tencent.getDataString(), tencent.getDataString().startsWith("qqmap://map/routeplan?type=drive"));
        assertTrue(tencent.getDataString().contains("&tocoord=39.94,116.43&"));
        // Picking an app dismisses the chooser.
        assertTrue(!chooser.isShowing());

        // A second launchNav opens a fresh chooser; the Baidu intent is bound to the Baidu
        // package, and its destination starts with latlng:lat,lng.
        Page.call(web, "launchNav", STATION);
        Screens.shownDialog().findViewById(R.id.baiduLayout).performClick();
        Intent baidu = shadowOf(home).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertTrue(baidu.getDataString().startsWith("baidumap://map/direction?destination=latlng:39.94,116.43|"));
    }

    @Test
    public void withNoMapAppTheUserIsToldAndNothingOpens() {
        Page.call(web, "launchNav", STATION);
        assertEquals("您未安装地图软件，请安装后再发起导航", ShadowToast.getTextOfLatestToast());
        Dialog shown = ShadowDialog.getLatestDialog();
        // The check accepts either no dialog at all or one that is not showing.
        assertTrue(shown == null || !shown.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
