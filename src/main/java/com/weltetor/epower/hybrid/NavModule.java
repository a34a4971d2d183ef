/*
 * Opens a map navigation dialog for a destination sent by a web page. launchNav reads the
 * destination name, latitude and longitude from the JSON and passes them to Entrance.showMapDialog
 * with a null and two zero start values; no reply is sent to the page.
 */
package com.weltetor.epower.hybrid;

import androidx.fragment.app.FragmentActivity;

import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.weltetor.epower.nav.Entrance;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import org.json.JSONObject;

/**
 * @description: 调起跳转页面
 */
public class NavModule extends AbstractHybridModule {

    public NavModule(HybridableContainer hybridableContainer) {
        super(hybridableContainer);
    }

    @JsInterface("launchNav")
    public void launchNav(JSONObject data, CallbackFunction callbackFunction) {
        // The call is skipped when there is no data or the container's activity is not a
        // FragmentActivity. Coordinates missing from the JSON come through as NaN from optDouble.
        if (data != null && getActivity() instanceof FragmentActivity) {
            String toName = data.optString("toName");
            double toLat = data.optDouble("toLat");
            double toLng = data.optDouble("toLng");
            Entrance.showMapDialog(getActivity(), null, toName,
                    0, 0, toLat, toLng);
        }
    }

}
