/*
 * Checks the permission list page opened by the bridge call showAuthority. It shows one row each
 * for location, camera and storage, and each row's button text follows the current grant. The rows
 * sit a fixed gap apart, and tapping a row opens the system's app-details settings. When the page
 * comes back from settings, the rows are read again.
 */
package com.weltetor.epower;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.page.other.PermissionListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The page opens the list of the app's permissions; a row leads to the settings to change one. */
@RunWith(RobolectricTestRunner.class)
public class PermissionListTest {

    private MainActivity home;
    private WebView web;

    /**
     * Each test starts from a signed-in home page and its WebView, through which Page.call invokes
     * bridge methods.
     */
    @Before
    public void signedInHome() {
        home = Page.signedInHome();
        web = Page.web(home);
    }

    /**
     * Text of the TextView with the given id inside the list's row-th laid-out child, so only rows
     * that have been laid out can be read.
     */
    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachPermissionsStateAndARowLeadsToTheSettingsToChangeIt() {
        // Only location is granted, so the first row shows the cancel text and the camera and
        // storage rows show the grant text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Page.call(web, "showAuthority", "[{},1]");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionListActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PermissionListActivity> controller = Robolectric.buildActivity(PermissionListActivity.class, open).setup();
        PermissionListActivity list = controller.get();

        RecyclerView rows = list.findViewById(R.id.recycler);
        assertEquals(3, rows.getChildCount());
        assertEquals("允许访问位置权限", text(rows, 0, R.id.tv_name));
        assertEquals("允许访问相机权限", text(rows, 1, R.id.tv_name));
        assertEquals("允许访问存储权限", text(rows, 2, R.id.tv_name));
        assertEquals("取消授权", text(rows, 0, R.id.tv_allow));
        assertEquals("去授权", text(rows, 1, R.id.tv_allow));
        assertEquals("去授权", text(rows, 2, R.id.tv_allow));
        // The gap between the first two rows must be 10 dp rounded to pixels; at density 1.5 that
        // is Math.round(15.0) = 15 px.
        assertEquals(Math.round(10 * list.getResources().getDisplayMetrics().density),
                rows.getChildAt(1).getTop() - rows.getChildAt(0).getBottom());

        rows.getChildAt(1).performClick();
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + list.getPackageName(), settings.getDataString());
        // Stopping the page, granting the camera, then restarting and idling must switch the
        // second row to the cancel text, so the rows are refreshed on return.
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消授权", text(rows, 1, R.id.tv_allow));
    }
}
