/*
 * Shared top-level constants for the hybrid WebView layer: cache entry indices and size limits,
 * integer codes, header, event and broadcast keys, error code strings, and a JavaScript template
 * for page metrics.
 */
package com.didi.onehybrid.business

const val ENTRY_METADATA = 0
const val ENTRY_BODY = 1
/**
 * Equals the number of entry indices above, 0 and 1.
 */
const val ENTRY_COUNT = 2
const val VERSION = 202206
/**
 * 150 * 1024 * 1024 = 157,286,400 is computed as an Int, which it fits, and is then widened to
 * Long.
 */
const val MAX_DIR_LEN = (150 * 1024 * 1024).toLong()
const val MAX_SIZE_MULTIPLIER = 0.1f
const val LOW_MEMORY_MAX_SIZE_MULTIPLIER = 0.0f

/**
 * Five distinct integer codes whose numeric order differs from the order in which they are
 * declared.
 */
const val HTTP = 3
const val DISK = 2
const val OFFLINE = 1
const val SYSTEM = 4
const val ACTIVE = 5

const val WEB_DELEGATE = "webDelegate"

const val WHITE_CHECKER = "whiteChecker"

const val FUSION_HEADER_KEY = "fusion_source"

const val FUSION_HEADER_SOURCE_OFFLINE = "offline"
const val FUSION_HEADER_SOURCE_CACHE = "cache"
const val FUSION_HEADER_SOURCE_NET = "net"

const val TRACE_ID_LENGTH = 11

// web上报
const val FUSION_WEB_PERFORMANCE_EVENT = "tech_fusion_web_performace"

const val WEB_ASSEMBLER = "webAssembler"

const val DEBUG_MONITOR_ENABLE = "webview_debug_monitor_enable"

const val FUSION_OFFLINE_EVENT_BROADCAST_RECEIVER = "fusion_offline_event"

const val FUSION_OFFLINE_DOWNLOAD_EVENT_MSG = 10023
const val FUSION_OFFLINE_DOWNLOAD_EVENT = "1"
const val FUSION_OFFLINE_DEF_EVENT = "0"
const val FUSION_OFFLINE_EVENT_TYPE = "fusion_offline_event_type"

/**
 * These error codes are strings, not numbers, in the range 400 to 403.
 */
const val ERROR_CODE_NO_INTERFACE = "400"
const val ERROR_CODE_INVALID_ARGUMENTS = "401"
const val ERROR_CODE_CALLBACK = "402"
const val ERROR_CODE_NO_MODULE = "403"

const val FUSION_HEADER_ACCESS_ORIGIN = "Access-Control-Allow-Origin"

const val FUSION_UA = "FusionKit/2.0.0"

// 检查js上行数据中的敏感数据
const val FUSION_URL_SENSITIVE_KRY = "param_key"
const val FUSION_URL_SENSITIVE_VALUE = "param_value"
const val FUSION_URL_SENSITIVE_PARAM = "fusion_url_sensitive_param"

const val HYBRID_DIR = "fusioncache"

const val OMEGA_EVENT_SENSITIVE_PARAM_MONITOR = "tech_sensitive_param_monitor"
const val ATTRS_SENSITIVE_PARAM_MONITOR_FROM = "from"
const val ATTRS_SENSITIVE_PARAM_MONITOR_FROM_VALUE = 1
const val ATTRS_SENSITIVE_PARAM_MONITOR_PARAM = "param"
const val ATTRS_SENSITIVE_PARAM_MONITOR_PATH = "path"

/**
 * A javascript: URL template for String.format with nine %s slots, filled in the order shown. The
 * first becomes a bare JS expression and the other eight go inside single quotes. Each run
 * replaces window.FKMetrics with a new object.
 */
const val UPLOAD_JS = "javascript:(function () { \n" +
        "                             window.FKMetrics={}; \n" +
        "                              window.FKMetrics.webviewLoadTime = %s;\n" +
        "                               window.FKMetrics.url='%s'; \n" +
        "                               window.FKMetrics.behavior_id='%s'; \n" +
        "                               window.FKMetrics.launch_state='%s'; \n" +
        "                               window.FKMetrics.net_state='%s'; \n" +
        "                               window.FKMetrics.brand='%s'; \n" +
        "                               window.FKMetrics.async_load='%s'; \n" +
        "                               window.FKMetrics.login_state='%s'; \n" +
        "                               window.FKMetrics.prior_start_web='%s'; \n" +
        "                              })();"
