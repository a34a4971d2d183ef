package com.didichuxing.upgrade.bean;

import java.io.File;

/**
 * Stand-in (stubs/, see README) for the upgrade SDK: one available update, as the upgrade server's
 * "data" object gives it (the JSON keys are these field names) plus the apk already downloaded.
 */
public class UpdateResponse {

    /** A forced update: the dialog can't be ignored or cancelled. */
    public boolean isForce;

    public String updateTitle;

    /** The update's notes, lines separated by '|'. */
    public String updateDesc;

    /** The confirm button's text. */
    public String updateBtn;

    public long versionCode;

    public String versionName;

    public String downloadUrl;

    /** The complete apk of this version when an earlier download left it; not part of the JSON. */
    public transient File oldApk;
}
