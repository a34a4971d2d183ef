package com.taobao.weex.bridge;

/** Stand-in (stubs/, see README) for the Weex engine's callback into the page's script. */
public interface JSCallback {
    void invoke(Object data);
}
