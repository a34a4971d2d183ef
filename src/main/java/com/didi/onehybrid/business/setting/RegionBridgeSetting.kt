package com.didi.onehybrid.business.setting

import com.didi.onehybrid.BridgeSetting

/**
 * bridge setting of one page; its hooks run after the engine's
 */
abstract class RegionBridgeSetting : BridgeSetting()
