package com.weltetor.epower.scan;

import com.didi.zxing.barcodescanner.DecodeConfig;

/**
 * The app's decoding settings for the scan library, listed in ServiceRegistry.
 */
public class DecodeConfigImpl implements DecodeConfig {
}
