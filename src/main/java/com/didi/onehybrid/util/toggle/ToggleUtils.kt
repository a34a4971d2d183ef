/*
 * Reads one parameter of a toggle's experiment. It falls back to the default when the toggle is
 * off, the value is missing or the lookup throws.
 */
package com.didi.onehybrid.util.toggle

import com.didichuxing.apollo.sdk.Apollo

/**
 * Reads experiment parameters of Apollo toggles; a toggle that is off gives the default.
 */
object ToggleUtils {

    @JvmStatic
    fun getApolloExperimentStringValue(toggle: String, key: String, defaultValue: String): String {
        // A parameter that is present but not a String, such as a number, also yields the default.
        return getApolloExperimentParam(toggle, key, defaultValue) as? String ?: defaultValue
    }

    @JvmStatic
    fun getApolloExperimentParam(toggle: String, key: String, defaultValue: Any): Any {
        return try {
            val apolloToggle = Apollo.getToggle(toggle)
            if (apolloToggle.allow()) {
                // A null parameter gives the default, so the result is never null.
                apolloToggle.experiment.getParam(key, defaultValue) ?: defaultValue
            } else {
                defaultValue
            }
        } catch (e: Throwable) {
            defaultValue
        }
    }
}
