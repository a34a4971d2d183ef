package com.weltetor.epower.push;

import com.didi.sdk.component.protocol.IThirdPushExtendConfigService;

/**
 * The app's settings for the vendor push channels, listed in ServiceRegistry.
 */
public class ThirdPushConfigService implements IThirdPushExtendConfigService {
}
