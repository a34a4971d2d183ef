package com.didi.onehybrid.business.setting

import com.didi.onehybrid.ResourceSetting

/**
 * resource setting of one page; it replaces the engine's for that page
 */
abstract class RegionResourceSetting : ResourceSetting()
