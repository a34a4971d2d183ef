/*
 * Checks the debug panel that a debuggable start adds to the home page. The panel's entry view is
 * found by the tag dokit_entry and opens DoKitActivity. The panel's rows start the server switch,
 * scan, EnvGuideActivity and player tools, and its URL field opens HybridActivity. Most tests
 * begin with panel(), which marks the install debuggable, starts the app and clicks the entry. The
 * tap and tool helpers then click rows by their label and check which activity the panel started.
 * A server choice only shows after the next Page.startApp. The scan tool reads the picture set
 * through BridgeScanTest.cameraSees, so the camera property is cleared after each test.
 */
package com.weltetor.epower;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.didichuxing.doraemonkit.DoKitActivity;
import com.garmetro.garvilix.hybrid.entrance.HybridActivity;
import com.lechange.demo.ui.DeviceOnlineMediaPlayActivity;
import com.lechange.demo.ui.EnvGuideActivity;
import com.weltetor.epower.debug.ServerSwitchActivity;
import com.weltetor.epower.net.ApiUrlFactory;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.launch.FusionWebActivity;
import com.weltetor.epower.scan.CodeScanActivity;
import com.weltetor.epower.start.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The debug panel of a debuggable install, its four tools and its web door. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.InstalledCode.class)
public class DebugToolsTest {

    /**
     * Set by startHome. panel() reads the activities started from it, and the server test signs in
     * on it.
     */
    private MainActivity home;

    @After
    public void cameraSeesNothing() {
        System.clearProperty("epower.camera");
    }

    /** The home page after the app's start; its panel button, when the panel was built. */
    private View startHome() {
        Page.startApp();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns null when no entry was built, because findViewWithTag finds no view with that
        // tag in the whole decor tree.
        return home.getWindow().getDecorView().findViewWithTag("dokit_entry");
    }

    /** A debuggable install's start, and the panel that its button opens. */
    private Activity panel() {
        Page.debuggable();
        // Page.debuggable has to come before startHome. Otherwise the entry is null and this click
        // throws.
        startHome().performClick();
        Intent panel = shadowOf(home).getNextStartedActivity();
        assertEquals(DoKitActivity.class.getName(), panel.getComponent().getClassName());
        return Robolectric.buildActivity(DoKitActivity.class, panel).setup().get();
    }

    /** Taps the panel's row (or button) with the name. */
    private static void tap(Activity panel, String name) {
        // The label may be a non-clickable text inside a clickable row. In that case the click
        // goes to its direct parent, and only one level up.
        View label = Screens.find(panel.getWindow().getDecorView(), name);
        (label.isClickable() ? label : (View) label.getParent()).performClick();
        // Runs the click's posted work, so the caller sees the activity it started or the dialog
        // it showed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tool and returns the screen it started, checked to be of that class. */
    private static Intent tool(Activity panel, String name, Class<? extends Activity> screen) {
        tap(panel, name);
        // Tools start their screens from the panel activity, not from home, so the intent is read
        // from the panel's shadow.
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static EditText input(View view, String hint) {
        // A depth-first search that returns the first EditText whose hint text equals the given
        // hint, or null when the tree has none.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aReleaseStartHasNoPanel() {
        // Without Page.debuggable the start builds no entry, so startHome returns null.
        assertNull(startHome());
    }

    @Test
    public void thePanelListsItsToolsAndItsWebDoorOpensTheOldWebContainer() {
        Activity panel = panel();
        View list = panel.getWindow().getDecorView();
        // Each of the five labels is asserted with the label itself as the failure message, so a
        // missing one is named.
        for (String label : new String[]{"示例业务", "环境切换", "扫一扫", "乐橙调试", "慧充播放"}) {
            assertNotNull(label, Screens.find(list, label));
        }
        // The web door's field is found by its hint. The open row passes the typed URL to
        // HybridActivity, which loads it unchanged.
        input(list, "https://").setText("https://h5.corp-api.example/h5/orders?from=door");
        Intent page = tool(panel, "打开", HybridActivity.class);
        HybridActivity hybrid = Robolectric.buildActivity(HybridActivity.class, page).setup().get();
        assertEquals("https://h5.corp-api.example/h5/orders?from=door", shadowOf(Page.web(hybrid)).getLastLoadedUrl());
    }

    @Test
    public void aServerSwitchIsReadOnTheNextStart() {
        Activity panel = panel();
        Page.signIn(home, "13800000000");
        Activity servers = Robolectric.buildActivity(ServerSwitchActivity.class, tool(panel, "环境切换", ServerSwitchActivity.class)).setup().get();
        View page = servers.getWindow().getDecorView();
        // The screen lists the version, the current environment and one gateway line per
        // environment, and each line is matched as a whole text.
        for (String label : new String[]{"版本：1.4.2", "当前环境：online", "online：https://gw.am.corp-api.example",
                "sandbox：https://gw-pre.am.corp-api.example", "test：http://gw-test.intra.corp-api.example",
                "dev：http://gw-dev.intra.corp-api.example"}) {
            assertNotNull(label, Screens.find(page, label));
        }
        // Tapping test updates the current-environment line at once, without a restart.
        Screens.tap(page, "test");
        assertNotNull(Screens.find(page, "当前环境：test"));

        // The next start: the home page and the gateways are the test server's.
        Page.startApp();
        // After a new start, home loads the test server's toolbox page and ApiUrlFactory returns
        // the test API and log domains.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://h5-test.intra.corp-api.example/h5/toolbox?_navbarHidden=1", shadowOf(Page.web(next)).getLastLoadedUrl());
        assertEquals(ApiUrlFactory.TEST_URL_API, ApiUrlFactory.getApiDomain());
        assertEquals("http://api-test-sls.intra.corp-api.example/automarket-fe-oil-mq-pub-test", ApiUrlFactory.getSlsDomain());
    }

    @Test
    public void theScanLechangeAndPlayerToolsOpenTheirScreens() throws Exception {
        Activity panel = panel();
        // The camera picture and the camera permission are both in place before the scan screen is
        // built, so its setup opens the camera and needs no permission screen.
        BridgeScanTest.cameraSees(BridgeScanTest.qrCode("https://h5.corp-api.example/h5/station/88"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(CodeScanActivity.class, tool(panel, "扫一扫", CodeScanActivity.class)).setup().get();
        Intent result = null;
        // Polls for up to 10 s, sleeping 20 ms between tries and idling the main looper each time.
        // It stops at the first activity the panel starts after the code is decoded.
        for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(panel).getNextStartedActivity();
        }
        assertEquals(FusionWebActivity.class.getName(), result.getComponent().getClassName());
        // The decoded text is passed on unchanged as the url extra of FusionWebActivity.
        assertEquals("https://h5.corp-api.example/h5/station/88", result.getStringExtra("url"));

        tool(panel, "乐橙调试", EnvGuideActivity.class);

        tap(panel, "慧充播放");
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the empty form shows the empty-deviceId toast and starts nothing.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("deviceId 不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(panel).getNextStartedActivity());
        tap(panel, "慧充播放");
        // Tapping the row again shows a new dialog, so the latest dialog is read again before
        // filling it in.
        form = (AlertDialog) ShadowDialog.getLatestDialog();
        input(form.getWindow().getDecorView(), "token").setText("At_7f3a");
        input(form.getWindow().getDecorView(), "deviceId").setText("6E0A1B2C");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(panel).getNextStartedActivity();
        assertEquals(DeviceOnlineMediaPlayActivity.class.getName(), play.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(DeviceOnlineMediaPlayActivity.class, play).setup().get();
        // The player shows the device id, channel 0 and the token in a single three-line text.
        assertNotNull(Screens.find(player.getWindow().getDecorView(), "设备 6E0A1B2C\n通道0 (0)\n播放令牌 At_7f3a"));
    }
}
