/*
 * Checks that OilBridgeModule, given a signed-in MainActivity as its context, answers getUserInfo
 * and getLocationInfo through the callbacks it is handed. The values must match those held by the
 * LoginController and CFLocationManager singletons.
 */
package com.weltetor.epower;

import android.app.Activity;

import com.weltetor.epower.location.CFLocationManager;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.thanos.module.OilBridgeModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The Thanos page's bridge module: the engine calls its methods, InfoModule's values reach the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class ThanosBridgeModuleTest {

    @Test
    public void userAndLocationInfoReachTheEnginesCallback() throws Exception {
        Page.startApp();
        Activity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.signIn(page, "13800000000");
        // The engine makes the module for its page and calls the page's methods with its callbacks.
        OilBridgeModule module = new OilBridgeModule();
        // The test builds the module itself, so setting this context field is the only wiring the
        // module gets before it is called.
        module.mContext = page;
        // Both callbacks add to one list, so a size of two means each method answered once,
        // synchronously, before the asserts. User info comes first and location second.
        List<Object> got = new ArrayList<>();
        module.getUserInfo(got::add);
        module.getLocationInfo(got::add);

        assertEquals(2, got.size());
        JSONObject user = (JSONObject) got.get(0);
        assertEquals("13800000000", user.getString("phone"));
        assertEquals(LoginController.getInstance().getUid(), user.getString("uid"));
        assertEquals(LoginController.getInstance().getTicket(), user.getString("ticket"));
        JSONObject location = (JSONObject) got.get(1);
        // Compared with get rather than getString, so the values' types must match the manager's,
        // not just their text.
        assertEquals(CFLocationManager.getInstance().getCityId(), location.get("city_id"));
        assertEquals(CFLocationManager.getInstance().getLatitude(), location.get("lat"));
    }
}
