/*
 * Answers an origin's geolocation prompt; retain keeps the choice beyond this page.
 */
package com.didi.onehybrid.api.wrapper;

public interface IGeolocationPermissionsCallback extends IOrigin {
    void invoke(String origin, boolean allow, boolean retain);
}
