/*
 * Drives the home page's upgrade check end to end. Each test writes the version list to a
 * temporary versions.json, named by a system property before the "upgrade" server is started, then
 * opens MainActivity and polls for the dialog. The tests treat 143 as newer than the app and 142
 * as not. They cover a newer version with its notes, downloaded into the files dir and installed
 * through a content URI; closing the dialog versus a forced upgrade; no dialog when nothing is
 * newer; and a failed download. Every home opened is kept and torn down after the test.
 */
package com.weltetor.epower;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetor.epower.page.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's upgrade check against the upgrade server stand-in, its dialog, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File versions;
    private final List<ActivityController<MainActivity>> homes = new ArrayList<>();

    @Before
    public void upgradeServer() throws Exception {
        versions = folder.newFile("versions.json");
        // The property is set before the server and the app start; publish rewrites the same file
        // later, and test three depends on that rewrite changing what is served for the download.
        System.setProperty("epower.upgrade.versions", versions.getPath());
        StubServers.start("upgrade");
        Page.startApp();
    }

    @After
    public void leaveHome() {
        // Pausing, stopping and destroying each home built keeps none alive into the next test.
        for (ActivityController<MainActivity> home : homes) {
            home.pause().stop().destroy();
        }
    }

    private void publish(String json) throws Exception {
        Files.write(versions.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private MainActivity home() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        homes.add(home);
        return home.get();
    }

    /** Lets the main thread run until the condition holds: the SDK talks to the server on its own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds. Each round idles the main looper so that
        // work the SDK's threads post to it runs; the final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog upgradeDialog() throws InterruptedException {
        // Checks for null first, since no dialog may exist yet while the check is still running.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerVersionIsShownDownloadedWithProgressAndInstalled() throws Exception {
        // Of the two entries, versionCode 143 is the one offered. Its updateDesc has two parts
        // split by "|", matching the two rows asserted in ll_msg_root. Its size of 40000 is the
        // byte count the downloaded file must have.
        publish("[{\"versionCode\":141,\"versionName\":\"1.4.1\"},"
                + "{\"versionCode\":143,\"versionName\":\"1.4.3\",\"updateDesc\":\"充电站地图更新|支付更快\",\"size\":40000}]");
        home();
        View dialog = upgradeDialog().getWindow().getDecorView();
        assertEquals("发现新版本 1.4.3", text(dialog, R.id.tv_upgrade_title));
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.ll_msg_root)).getChildCount());

        Screens.tap(dialog, "立即升级");
        // The download has finished once the install label appears; progress must then read 100%,
        // and the file is named from the package and versionCode 143.
        waitFor(() -> Screens.find(dialog, "立即安装") != null);
        assertEquals("已下载 100%", text(dialog, R.id.tv_progress));
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upgrade/com.weltetor.epower-143.apk");
        assertEquals(40000, apk.length());

        Screens.tap(dialog, "立即安装");
        // Taken from the application's started activities. It must be a VIEW of the APK MIME type
        // on a FileProvider URI for the same upgrade file, with the read grant set so the
        // installer can open it.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.weltetor.epower.upgrade.fileprovider/upgrade/com.weltetor.epower-143.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void laterClosesTheDialogWhileAForcedUpgradeCanOnlyBeTaken() throws Exception {
        publish("[{\"versionCode\":143,\"versionName\":\"1.4.3\"}]");
        home();
        Dialog later = upgradeDialog();
        View close = later.findViewById(R.id.iv_upgrade_btn_ignore);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The close icon's right edge must fall within the dialog window's width.
        assertTrue("the close lies inside the dialog's window",
                at[0] + close.getWidth() <= later.getWindow().getDecorView().getWidth());
        Screens.tap(later.getWindow().getDecorView(), "关闭");
        assertFalse(later.isShowing());
        // Closing without upgrading must leave no upgrade folder, so nothing was downloaded.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "upgrade").exists());

        publish("[{\"versionCode\":144,\"versionName\":\"1.4.4\",\"isForce\":true}]");
        // Clears the closed dialog so getLatestDialog can only return the second home's dialog.
        ShadowDialog.reset();
        home();
        Dialog forced = upgradeDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.iv_upgrade_btn_ignore).getVisibility());
        // A forced upgrade hides the close, and Back must leave the dialog showing.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void noNewerVersionShowsNothingAndAFailedDownloadClosesTheDialogWithANotice() throws Exception {
        publish("[{\"versionCode\":142,\"versionName\":\"1.4.2\"}]");
        home();
        // Waits for the SDK's "no newer version" log, so the check has finished before the test
        // asserts that no dialog appeared.
        waitFor(() -> ShadowLog.getLogsForTag("UpgradeSDK").stream().anyMatch(l -> l.msg.startsWith("no newer version")));
        assertNull(ShadowDialog.getLatestDialog());

        publish("[{\"versionCode\":143,\"versionName\":\"1.4.3\"}]");
        home();
        Dialog dialog = upgradeDialog();
        // The version is withdrawn before the download: its package is no longer served.
        publish("[]");
        Screens.tap(dialog.getWindow().getDecorView(), "立即升级");
        waitFor(() -> !dialog.isShowing());
        assertEquals("升级包下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
