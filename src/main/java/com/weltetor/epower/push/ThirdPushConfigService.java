package com.weltetor.epower.push;

import com.didi.sdk.component.protocol.IThirdPushExtendConfigService;

import java.util.Arrays;
import java.util.List;

/**
 * The app's settings for the vendor push channels, listed in ServiceRegistry: the app uses the
 * Huawei, Xiaomi, vivo and OPPO channels.
 */
public class ThirdPushConfigService implements IThirdPushExtendConfigService {

    private static final List<String> CHANNELS = Arrays.asList("hw", "mi", "vivo", "oppo");

    @Override
    public boolean isChannelEnabled(String channel) {
        return CHANNELS.contains(channel);
    }
}
