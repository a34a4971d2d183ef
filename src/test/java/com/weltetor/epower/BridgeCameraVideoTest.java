/*
 * Calls the bridge's playLCVideo from the home page's web view and checks the player page the app
 * starts, by the text that page shows for its device, channel and token.
 */
package com.weltetor.epower;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lechange.demo.ui.DeviceOnlineMediaPlayActivity;
import com.weltetor.epower.page.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The page asks to play a Lechange camera's live video; the SDK's player opens on that device. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCameraVideoTest {

    private MainActivity home;
    private WebView web;

    @Before
    public void signedInHome() {
        home = Page.signedInHome();
        web = Page.web(home);
    }

    /** The player page the app opened for the page's call. */
    private Activity player(String arguments) {
        // The call itself returns an empty string; the player is found as the next activity home
        // started, then built from that intent.
        assertEquals("", Page.call(web, "playLCVideo", arguments));
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceOnlineMediaPlayActivity.class.getName(), play.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceOnlineMediaPlayActivity.class, play).setup().get();
    }

    @Test
    public void thePlayerOpensOnThePagesDeviceChannelAndToken() {
        // The arguments are a JSON array of the options object and the callback id 1.
        Activity player = player("[{\"account\":\"owner@example.com\",\"token\":\"At_7f3a\",\"deviceId\":\"6E0A1B2C\",\"channelId\":\"1\"},1]");
        assertNotNull(Screens.find(player.getWindow().getDecorView(), "设备 6E0A1B2C\n通道1 (1)\n播放令牌 At_7f3a"));
        // Opening the player sends nothing back to callback 1.
        assertNull(Page.callback(web, 1));
    }

    @Test
    public void withoutADeviceThePlayerHasNothingToPlay() {
        // Only a token and no deviceId: the player shows its no-device text.
        Activity player = player("[{\"token\":\"At_7f3a\"},1]");
        assertNotNull(Screens.find(player.getWindow().getDecorView(), "未指定设备"));
    }
}
