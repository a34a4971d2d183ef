/*
 * An abstract sink for event parameter maps; omgOther is an optional no-op hook, and NONE discards
 * everything.
 */
package com.didiglobal.rabbit.bridge;

import java.util.HashMap;

public abstract class OmegaSender {
    public abstract void omgNp(HashMap<String, Object> params);

    public void omgOther(String mode, HashMap<String, Object> params) {}

    public static OmegaSender NONE = new OmegaSender() {
        @Override
        public void omgNp(HashMap<String, Object> params) {

        }
    };
}
