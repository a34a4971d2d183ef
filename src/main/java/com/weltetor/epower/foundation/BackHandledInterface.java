package com.weltetor.epower.foundation;

//后退键点击事件处理接口
public interface BackHandledInterface {
    //设置选中的 Fragment
    public abstract void setSelectedFragment(BaseFragment selectedFragment);
}
