package com.didi.onehybrid.container;

/**
 * Marks a host that bridge modules may take as their constructor's first parameter.
 */
public interface IWebContainer {
}
