package com.didichuxing.foundation.util;

/** Stand-in (stubs/) for the DiDi foundation: converts one type into another. */
public interface Converter {
}
