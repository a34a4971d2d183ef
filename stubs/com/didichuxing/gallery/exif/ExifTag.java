package com.didichuxing.gallery.exif;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the gallery library's EXIF tag (stubs/, see README): one entry of an image file
 * directory (IFD): its 16-bit tag number, the IFD it sits in (ExifInterface's IFD_* numbers),
 * its EXIF data type and component count, and its value: byte[] for BYTE, ASCII and UNDEFINED,
 * long[] for SHORT and LONG, int[] for SLONG, Rational[] for RATIONAL and SRATIONAL.
 */
public class ExifTag {

    static final int TYPE_BYTE = 1;
    static final int TYPE_ASCII = 2;
    static final int TYPE_SHORT = 3;
    static final int TYPE_LONG = 4;
    static final int TYPE_RATIONAL = 5;
    static final int TYPE_UNDEFINED = 7;
    static final int TYPE_SLONG = 9;
    static final int TYPE_SRATIONAL = 10;

    private final int mTagId;
    private final int mIfd;
    private final int mDataType;
    private final int mComponentCount;
    private final Object mValue;

    ExifTag(int tagId, int ifd, int dataType, int componentCount, Object value) {
        mTagId = tagId;
        mIfd = ifd;
        mDataType = dataType;
        mComponentCount = componentCount;
        mValue = value;
    }

    public int getTagId() {
        return mTagId;
    }

    public int getIfd() {
        return mIfd;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getComponentCount() {
        return mComponentCount;
    }

    public Object getValue() {
        return mValue;
    }

    /** The value as text: bytes as ASCII up to the first NUL, numbers as written. */
    public String getValueAsString() {
        if (mValue instanceof byte[]) {
            byte[] bytes = (byte[]) mValue;
            int end = 0;
            while (end < bytes.length && (mDataType != TYPE_ASCII || bytes[end] != 0)) {
                end++;
            }
            return new String(bytes, 0, end, StandardCharsets.US_ASCII);
        }
        if (mValue instanceof long[]) {
            long[] v = (long[]) mValue;
            return v.length == 1 ? String.valueOf(v[0]) : Arrays.toString(v);
        }
        if (mValue instanceof int[]) {
            int[] v = (int[]) mValue;
            return v.length == 1 ? String.valueOf(v[0]) : Arrays.toString(v);
        }
        if (mValue instanceof Rational[]) {
            Rational[] v = (Rational[]) mValue;
            return v.length == 1 ? v[0].toString() : Arrays.toString(v);
        }
        return String.valueOf(mValue);
    }

    /** The index-th rational of a RATIONAL or SRATIONAL tag, else null. */
    public Rational getValueAsRational(int index) {
        if (mValue instanceof Rational[] && index < ((Rational[]) mValue).length) {
            return ((Rational[]) mValue)[index];
        }
        return null;
    }

    /** Bytes one component takes in the file. */
    static int unitSize(int dataType) {
        switch (dataType) {
            case TYPE_SHORT:
                return 2;
            case TYPE_LONG:
            case TYPE_SLONG:
                return 4;
            case TYPE_RATIONAL:
            case TYPE_SRATIONAL:
                return 8;
            default:
                return 1;
        }
    }
}
