/*
 * Supplies the settings for the "wsg_time_sign" event by reading its remote toggle and packing the
 * result into a JSON string that SafetyApollo caches. When the toggle is on, allow is 1, and an
 * attached experiment adds its threshold and rate; otherwise only allow 0 is written.
 */
package com.didi.security.wireless.apollo;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;

import org.json.JSONObject;

public class SignTimeApolloConfig extends SafetyApollo.ApolloConfig {
    @Override
    public String eventId() {
        return "wsg_time_sign";
    }

    /**
     * {
     * "allow":
     * "sign_time_threshold":
     * "rate":
     */
    @Override
    protected String readToggle() {
        String toggle = null;
        try {
            JSONObject eventIdJo = new JSONObject();
            IToggle iToggle = Apollo.getToggle(eventId(), false);
            if (iToggle != null && iToggle.allow()) {
                eventIdJo.put("allow", 1);
                IExperiment exp = iToggle.getExperiment();
                if (exp != null) {
                    // Missing parameters fall back to 0 and 0.0, so an experiment without them
                    // gives {"allow":1,"sign_time_threshold":0,"rate":0.0}.
                    eventIdJo.put("sign_time_threshold", exp.getIntParam("sign_time_threshold", 0));
                    eventIdJo.put("rate", exp.getDoubleParam("rate", 0d));
                }
            } else {
                eventIdJo.put("allow", 0);
            }
            toggle = eventIdJo.toString();
        } catch (Throwable t) {
        }
        // Null after any exception, which SafetyApollo treats as nothing to write.
        return toggle;
    }
}
