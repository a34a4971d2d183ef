package com.weltetor.epower.api.modal;

public class PermissionBean {
    public String name;
    public String desc;
    public String permissionDesc;
    public boolean isAllow;

    /**
     * All four fields are public and mutable; the constructor stores them unchanged.
     */
    public PermissionBean(String name, String desc, String permissionDesc, boolean isAllow) {
        this.name = name;
        this.desc = desc;
        this.permissionDesc = permissionDesc;
        this.isAllow = isAllow;
    }
}
