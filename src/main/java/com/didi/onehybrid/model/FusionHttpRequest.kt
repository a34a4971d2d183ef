package com.didi.onehybrid.model

/**
 * A GET the framework makes itself, with the headers the web view would have sent.
 */
class FusionHttpRequest(val url: String, val header: Map<String, String>?)
