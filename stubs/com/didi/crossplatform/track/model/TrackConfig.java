package com.didi.crossplatform.track.model;

/**
 * Stand-in for the cross-platform tracking SDK's TrackConfig (stubs/, see README): who reports
 * (SDK type and version) and about what (module, its version, the page or resource URL).
 */
public class TrackConfig {
    public String sdkType;
    public String sdkVersion;
    public String moduleName;
    public String moduleVersion;
    public String pageUrl;
}
