/*
 * Reads an integer experiment parameter gated by an Apollo toggle and falls back to the caller's
 * default.
 */
package com.weltetor.epower.utils

import com.didichuxing.apollo.sdk.Apollo

object ApolloUtil {
    @JvmStatic
    fun getApolloExperimentValue(toggleKey: String, experimentKey: String, defaultExperimentValue: Int): Int {
        val toggle = Apollo.getToggle(toggleKey)
        // For example, with a disallowed toggle and a default of 3, the result is 3 and the
        // experiment is never read.
        return if (toggle.allow()) {
            toggle.experiment.getParam(experimentKey, defaultExperimentValue)
        } else {
            defaultExperimentValue
        }
    }
}
