package com.didi.crossplatform.track.model;

/** Stand-in for the cross-platform tracking SDK's EngineItem (stubs/, see README): the engine steps it times. */
public final class EngineItem {

    private EngineItem() {
    }

    public enum CommonIndicator {
        ENGINE_INIT,
        UPDATE_CONFIG,
        DOWNLOAD_BUNDLE,
        BUNDLE_HIT,
        DELETE_BUNDLE,
        DELETE_ALL_BUNDLE,
        UNZIP_BUNDLE
    }
}
