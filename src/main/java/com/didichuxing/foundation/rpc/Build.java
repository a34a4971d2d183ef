/*
 * Holds compile-time constants for this module's group, artifact and version strings.
 */
package com.didichuxing.foundation.rpc;

public final class Build {
    public static final String GROUP_ID = "com.didichuxing.foundation";
    public static final String ARTIFACT_ID = "rpc";
    public static final String VERSION = "3.0.0.5-TO-RABBIT";
}
