package com.garmetro.garvilix.hybrid.framework;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 业务方扩展Provider
 */
public interface HybridProvider extends IProvider {


    /**
     * webview 内加载 url
     *
     * @param url String
     * @return 是否拦截
     */
    boolean shouldOverrideUrlLoading(String url);
}
