/*
 * Registers EventModule and AMCommonModule with FusionEngine under the names "AMEventBus" and
 * "AMCommonModule".
 */
package com.garmetro.garvilix.hybrid.entrance;

import com.didi.onehybrid.FusionEngine;
import com.garmetro.garvilix.hybrid.module.AMCommonModule;
import com.garmetro.garvilix.hybrid.module.EventModule;

public class HybridInitializer {

    public static void init() {
        FusionEngine.export("AMEventBus", EventModule.class);
        FusionEngine.export("AMCommonModule", AMCommonModule.class);
    }
}
