/*
 * Contract for showing and hiding tips about camera access.
 */
package com.weltetor.epower.foundation;

public interface CameraPermissionHandler {
    void showCameraTips();
    void hideCameraTips();
}
