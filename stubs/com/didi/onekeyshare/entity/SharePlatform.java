package com.didi.onekeyshare.entity;

/**
 * Stand-in for the share SDK's platforms (stubs/, see README): WeChat chat (session) and WeChat
 * moments (timeline).
 */
public enum SharePlatform {
    WXCHAT_PLATFORM,
    WXMOMENTS_PLATFORM
}
