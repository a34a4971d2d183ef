package com.didichuxing.doraemonkit.kit;

import android.content.Context;

/**
 * Stand-in for the debug panel's tool (stubs/, see README): one entry of the panel, shown with
 * its icon and name; onAppInit runs once when the panel is built, onClick when it is tapped.
 */
public abstract class AbstractKit {

    public abstract void onAppInit(Context context);

    public abstract void onClick(Context context);

    /** Drawable or mipmap resource of the entry's icon. */
    public abstract int getIcon();

    /** String resource of the entry's name. */
    public abstract int getName();
}
