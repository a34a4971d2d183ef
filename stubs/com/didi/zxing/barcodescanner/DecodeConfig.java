package com.didi.zxing.barcodescanner;

/** Stand-in (stubs/) for the scan library: the app's decoding settings. */
public interface DecodeConfig {
}
