package com.garmetro.garvilix.hybrid.module;

/**
 * Request codes of bridge modules: a module registers with its container a code that carries its
 * own request code in the low 8 bits, so that modules of one page do not take each other's results.
 */
public final class RequestCodeGenerator {

    private RequestCodeGenerator() {
    }

    /** The module's own request code within a code it registered with its container. */
    public static int getOriginCode(AbstractHybridModule module, int requestCode) {
        return requestCode & 0xff;
    }
}
