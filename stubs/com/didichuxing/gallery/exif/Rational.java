package com.didichuxing.gallery.exif;

/**
 * Stand-in for the gallery library's EXIF rational (stubs/, see README): a numerator over a
 * denominator, as EXIF stores RATIONAL and SRATIONAL values.
 */
public class Rational {

    private final long mNumerator;
    private final long mDenominator;

    Rational(long numerator, long denominator) {
        mNumerator = numerator;
        mDenominator = denominator;
    }

    public long getNumerator() {
        return mNumerator;
    }

    public long getDenominator() {
        return mDenominator;
    }

    @Override
    public String toString() {
        return mNumerator + "/" + mDenominator;
    }
}
