/*
 * Tests the location bridge calls on a signed-in home page, with the GPS on and the city lookup
 * answered by a stub server. Setup first clears location singletons held in static fields, then
 * turns on location, and only then starts the app, so its location objects are made against this
 * test's Application. Each test sends getLocationInfo or openSystemSetting. It then answers the
 * permission screen or sets permissions directly, feeds a GPS fix, and waits for the page's
 * callback. The callback's status is 1 when a city or a held permission is reported, 0 after a
 * refusal, and -1 when the lookup finds no city or fails.
 */
package com.weltetor.epower;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.didi.sdk.util.SingletonHolder;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.weltetor.epower.location.CFLocationManager;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.FusionWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stub.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page asks where the device is; the location permission, the GPS and the city lookup answer. */
@RunWith(RobolectricTestRunner.class)
public class BridgeLocationTest {

    private ActivityController<MainActivity> homeController;
    private MainActivity home;
    private WebView web;

    /**
     * On a device one process has one Application; here each test has its own, so the location
     * singletons that an earlier test's Application made go, as with a new start of the process.
     */
    private static void newProcess() throws ReflectiveOperationException {
        // Both fields are private statics, so they are reached by reflection and read or written
        // with a null instance; if either field is absent, getDeclaredField throws and setup
        // fails.
        Field singletons = SingletonHolder.class.getDeclaredField("INSTANCES");
        singletons.setAccessible(true);
        ((Map<?, ?>) singletons.get(null)).remove(CFLocationManager.class);
        Field gps = DIDILocationManager.class.getDeclaredField("sInstance");
        gps.setAccessible(true);
        // Nulling sInstance drops the DIDILocationManager an earlier test's Application made.
        gps.set(null, null);
    }

    @Before
    public void signedInHomeWithTheGpsOn() throws Exception {
        // newProcess runs before Page.startApp so the app start does not meet location objects
        // left by an earlier test.
        newProcess();
        // The stub lookup server is up before any getLocationInfo call, so the city request has
        // something to answer it.
        StubServers.start("lbs");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // gpsAt delivers its fixes through GPS_PROVIDER, which is switched on here along with
        // location as a whole.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Page.startApp();
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        home = homeController.get();
        Page.signIn(home, "13800000000");
        web = Page.web(home);
    }

    /** The system's permission screen for the location answers, as it hands its result back to the activity. */
    private void answerThePermissionScreen(int result) {
        // The permission request shows up as the next started activity, and its result is handed
        // back for both location permissions at once.
        Page.answerPermissions(home, shadowOf(home).getNextStartedActivity(), result,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's GPS reports a position. */
    private static void gpsAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        // The fix has an accuracy of 10 metres and is stamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
    }

    /** The page's callback n, once the app has sent it (the city lookup answers on another thread). */
    private JSONObject answer(int n) throws Exception {
        // Polls up to 100 times with a 50 ms sleep, about five seconds in all, and idles the main
        // looper each round so a callback posted from the lookup thread gets run.
        for (int i = 0; i < 100 && Page.callback(web, n) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONArray data = Page.callback(web, n);
        // If the callback has not come by then, the test fails here with the callback number in
        // the message.
        assertNotNull("the page got callback " + n, data);
        return data.getJSONObject(0);
    }

    private View banner() {
        return home.findViewById(R.id.layout_permission_tips);
    }

    @Test
    public void oncePermittedThePageGetsTheCityOfTheDevicesPosition() throws Exception {
        Page.call(web, "getLocationInfo", "[{},1]");
        // Advancing the main looper by 500 ms lets work posted within that time run before the
        // banner is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The tips banner is visible while the permission screen is up and gone once it is
        // answered.
        assertEquals(View.VISIBLE, banner().getVisibility());
        answerThePermissionScreen(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, banner().getVisibility());

        gpsAt(39.91, 116.40);
        JSONObject where = answer(1);
        assertEquals(1, where.getInt("status"));
        assertEquals(39.91, where.getDouble("lat"), 1e-9);
        assertEquals(116.40, where.getDouble("lng"), 1e-9);
        // The expected city_id is the one the stub lookup answers for this point.
        assertEquals(110100, where.getInt("city_id"));
    }

    @Test
    public void aPositionInNoCityOrALookupThatFailsIsAnError() throws Exception {
        // Granting both permissions up front skips the permission screen, which the null next
        // activity confirms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Page.call(web, "getLocationInfo", "[{},1]");
        assertNull(shadowOf(home).getNextStartedActivity());
        // The stub lookup finds no city for this point, so the page gets status -1.
        gpsAt(35.0, 150.0);
        assertEquals(-1, answer(1).getInt("status"));

        String hosts = System.getProperty("epower.hosts");
        System.setProperty("epower.hosts", "gw.am.corp-api.example=http://127.0.0.1:1," + hosts);
        try {
            Page.call(web, "getLocationInfo", "[{},2]");
            gpsAt(31.23, 121.47);
            assertEquals(-1, answer(2).getInt("status"));
        } finally {
            System.setProperty("epower.hosts", hosts);
        }
    }

    @Test
    public void aRefusalAnswersZeroAndAskingAgainAfterItAnswersAnError() throws Exception {
        Page.call(web, "getLocationInfo", "[{},1]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        answerThePermissionScreen(PackageManager.PERMISSION_DENIED);
        // A refusal answers status 0 and also hides the banner.
        assertEquals(0, answer(1).getInt("status"));
        assertEquals(View.GONE, banner().getVisibility());

        // Once refused, the system has the app explain first: the code leaves that to the page,
        // on the home page and on a page of the app over it.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Page.call(web, "getLocationInfo", "[{},2]");
        assertTrue(answer(2).has("error_info"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // The same rule is checked from a FusionWebActivity page over home, through that
        // activity's own web view.
        web = Page.web(Robolectric.buildActivity(FusionWebActivity.class, new Intent(home, FusionWebActivity.class)
                .putExtra("url", "https://h5.corp-api.example/h5/orders")).setup().get());
        Page.call(web, "getLocationInfo", "[{},3]");
        assertTrue(answer(3).has("error_info"));
    }

    @Test
    public void openSystemSettingAnswersThePermissionFoundOnComingBack() throws Exception {
        Page.call(web, "openSystemSetting", "[{},1]");
        Intent settings = shadowOf(home).getNextStartedActivity();
        // The settings screen opened is the app's own details page, addressed by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
        // The answer comes after the activity is stopped and restarted, and it reflects the
        // permission as it stands at that resume.
        homeController.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        homeController.restart().resume();
        // Holding the coarse permission alone is enough for status 1.
        assertEquals(1, answer(1).getInt("status"));

        Page.call(web, "openSystemSetting", "[{},2]");
        homeController.pause().stop();
        // Denying the permission before the second return from settings answers 0 to callback 2.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        homeController.restart().resume();
        assertEquals(0, answer(2).getInt("status"));
    }
}
