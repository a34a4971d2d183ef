package com.didi.unifylogin.base.view;

/** Stand-in (stubs/, see README) for the login SDK: the background kind of a login screen. */
public enum FragmentBgStyle {
    LOGIN_STYLE, INFO_STYLE, TRANSPARENT_STYLE
}
