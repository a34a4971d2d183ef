/*
 * Callback for a rotation by some degrees about a focal point.
 */
package com.weltetor.epower.ui.photoview;

interface OnRotateListener {

    void onRotate(float degree,float focalX,float focalY);
}
