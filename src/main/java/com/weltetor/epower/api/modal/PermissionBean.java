/*
 * Holds a permission string with its display name, its description and an allowed flag; the one
 * constructor sets all four public fields, which stay writable afterwards.
 */
package com.weltetor.epower.api.modal;

public class PermissionBean {
    public String name;
    public String desc;
    public String permission;
    public boolean isAllow;

    public PermissionBean(String name, String desc, String permission, boolean isAllow) {
        this.name = name;
        this.desc = desc;
        this.permission = permission;
        this.isAllow = isAllow;
    }
}
