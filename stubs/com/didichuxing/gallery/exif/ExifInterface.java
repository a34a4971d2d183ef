package com.didichuxing.gallery.exif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the gallery library's EXIF reader and writer (stubs/, see README). readExif
 * collects the tags of a JPEG's EXIF block (IFD0, IFD1, the EXIF, GPS and interoperability IFDs;
 * the pointers between them are left out); writeExif writes a JPEG again with an EXIF block that
 * holds the tags set with setExif. A tag id is the IFD number in the high 16 bits over the tag
 * number.
 */
public class ExifInterface {

    private static final int IFD_0 = 0;
    private static final int IFD_1 = 1;
    private static final int IFD_EXIF = 2;
    private static final int IFD_INTEROP = 3;
    private static final int IFD_GPS = 4;

    private static final int POINTER_EXIF = 0x8769;
    private static final int POINTER_GPS = 0x8825;
    private static final int POINTER_INTEROP = 0xA005;

    public static final int TAG_USER_COMMENT = (IFD_EXIF << 16) | 0x9286;

    private static final byte[] EXIF_HEADER = {'E', 'x', 'i', 'f', 0, 0};
    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_APP0 = 0xE0;
    private static final int MARKER_APP1 = 0xE1;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;

    private final List<ExifTag> mTags = new ArrayList<>();

    /** Reads the EXIF tags of a JPEG, replacing those held. A JPEG without EXIF has none. */
    public void readExif(InputStream in) throws IOException {
        mTags.clear();
        byte[] jpeg = readAll(in);
        int pos = checkSoi(jpeg);
        while (pos + 4 <= jpeg.length) {
            int marker = segmentMarker(jpeg, pos);
            if (marker == MARKER_SOS || marker == MARKER_EOI) {
                return;
            }
            int length = u16(jpeg, pos + 2);
            int start = pos + 4;
            int end = pos + 2 + length;
            if (length < 2 || end > jpeg.length) {
                throw new IOException("truncated JPEG segment");
            }
            if (marker == MARKER_APP1 && startsWith(jpeg, start, EXIF_HEADER)) {
                int tiff = start + EXIF_HEADER.length;
                parseTiff(ByteBuffer.wrap(jpeg, tiff, end - tiff).slice());
                return;
            }
            pos = end;
        }
    }

    /** The tags held, or null when there are none. */
    public List<ExifTag> getAllTags() {
        return mTags.isEmpty() ? null : new ArrayList<>(mTags);
    }

    /**
     * A tag for the id (see TAG_USER_COMMENT) in the given IFD, of the type that fits the value:
     * String as ASCII, byte[] as UNDEFINED, numbers as LONG, Rational as RATIONAL; null for any
     * other value.
     */
    public ExifTag buildTag(int tagId, int ifdId, Object val) {
        // This stub picks the tag's type from the Java class of the value and takes any tag id in
        // any IFD. The library's ExifInterface instead takes the type and count from its table of
        // defined tags. It returns null when the tag is not defined, not allowed in that IFD, or
        // given a value that does not fit.
        int tag = tagId & 0xFFFF;
        if (val instanceof String) {
            byte[] text = ((String) val).getBytes(StandardCharsets.US_ASCII);
            byte[] bytes = new byte[text.length + 1];
            System.arraycopy(text, 0, bytes, 0, text.length);
            return new ExifTag(tag, ifdId, ExifTag.TYPE_ASCII, bytes.length, bytes);
        }
        if (val instanceof byte[]) {
            return new ExifTag(tag, ifdId, ExifTag.TYPE_UNDEFINED, ((byte[]) val).length, val);
        }
        if (val instanceof Long || val instanceof Integer) {
            return new ExifTag(tag, ifdId, ExifTag.TYPE_LONG, 1, new long[]{((Number) val).longValue()});
        }
        if (val instanceof long[]) {
            return new ExifTag(tag, ifdId, ExifTag.TYPE_LONG, ((long[]) val).length, val);
        }
        if (val instanceof Rational) {
            return new ExifTag(tag, ifdId, ExifTag.TYPE_RATIONAL, 1, new Rational[]{(Rational) val});
        }
        if (val instanceof Rational[]) {
            return new ExifTag(tag, ifdId, ExifTag.TYPE_RATIONAL, ((Rational[]) val).length, val);
        }
        return null;
    }

    /** Holds exactly these tags from now on. */
    public void setExif(Collection<ExifTag> tags) {
        mTags.clear();
        mTags.addAll(tags);
    }

    /**
     * Writes the JPEG with an EXIF block of the tags held (those of IFD0 and the EXIF, GPS and
     * interoperability IFDs) in place of any EXIF block it had.
     */
    public void writeExif(byte[] jpeg, OutputStream out) throws IOException {
        int pos = checkSoi(jpeg);
        ByteArrayOutputStream result = new ByteArrayOutputStream(jpeg.length + 1024);
        result.write(0xFF);
        result.write(MARKER_SOI);
        boolean written = false;
        while (pos + 4 <= jpeg.length) {
            int marker = segmentMarker(jpeg, pos);
            if (marker != MARKER_APP0 && !written) {
                writeApp1(result);
                written = true;
            }
            if (marker == MARKER_SOS || marker == MARKER_EOI) {
                break;
            }
            int length = u16(jpeg, pos + 2);
            int end = pos + 2 + length;
            if (length < 2 || end > jpeg.length) {
                throw new IOException("truncated JPEG segment");
            }
            if (!(marker == MARKER_APP1 && startsWith(jpeg, pos + 4, EXIF_HEADER))) {
                result.write(jpeg, pos, end - pos);
            }
            pos = end;
        }
        if (!written) {
            writeApp1(result);
        }
        result.write(jpeg, pos, jpeg.length - pos);
        out.write(result.toByteArray());
    }

    // ---- reading ----

    private void parseTiff(ByteBuffer tiff) throws IOException {
        if (tiff.remaining() < 8) {
            throw new IOException("truncated TIFF header");
        }
        if (tiff.get(0) == 'I' && tiff.get(1) == 'I') {
            tiff.order(ByteOrder.LITTLE_ENDIAN);
        } else if (tiff.get(0) == 'M' && tiff.get(1) == 'M') {
            tiff.order(ByteOrder.BIG_ENDIAN);
        } else {
            throw new IOException("bad TIFF byte order");
        }
        Set<Integer> seen = new HashSet<>();
        int ifd1 = parseIfd(tiff, tiff.getInt(4), IFD_0, seen);
        if (ifd1 > 0) {
            try {
                parseIfd(tiff, ifd1, IFD_1, seen);
            } catch (IOException e) {
                // a broken thumbnail directory leaves the image's own tags as read
            }
        }
    }

    /** Reads one IFD (and those it points to); returns the offset of the next IFD, 0 for none. */
    private int parseIfd(ByteBuffer tiff, int offset, int ifd, Set<Integer> seen) throws IOException {
        if (offset < 8 || offset + 2 > tiff.limit() || !seen.add(offset)) {
            throw new IOException("bad IFD offset " + offset);
        }
        int count = tiff.getShort(offset) & 0xFFFF;
        int entries = offset + 2;
        if (entries + count * 12 + 4 > tiff.limit()) {
            throw new IOException("truncated IFD");
        }
        for (int i = 0; i < count; i++) {
            int entry = entries + i * 12;
            int tag = tiff.getShort(entry) & 0xFFFF;
            int type = tiff.getShort(entry + 2) & 0xFFFF;
            int components = tiff.getInt(entry + 4);
            if (tag == POINTER_EXIF || tag == POINTER_GPS || tag == POINTER_INTEROP) {
                int target = tiff.getInt(entry + 8);
                int targetIfd = tag == POINTER_EXIF ? IFD_EXIF : tag == POINTER_GPS ? IFD_GPS : IFD_INTEROP;
                try {
                    parseIfd(tiff, target, targetIfd, seen);
                } catch (IOException e) {
                    // a broken sub-directory is skipped; the other tags are kept
                }
                continue;
            }
            if (!isSupported(type) || components < 0) {
                continue;
            }
            long size = (long) components * ExifTag.unitSize(type);
            int data = size <= 4 ? entry + 8 : tiff.getInt(entry + 8);
            if (data < 0 || data + size > tiff.limit()) {
                continue;
            }
            mTags.add(new ExifTag(tag, ifd, type, components, readValue(tiff, type, components, data)));
        }
        return tiff.getInt(entries + count * 12);
    }

    private static Object readValue(ByteBuffer tiff, int type, int count, int at) {
        switch (type) {
            case ExifTag.TYPE_SHORT: {
                long[] v = new long[count];
                for (int i = 0; i < count; i++) {
                    v[i] = tiff.getShort(at + 2 * i) & 0xFFFF;
                }
                return v;
            }
            case ExifTag.TYPE_LONG: {
                long[] v = new long[count];
                for (int i = 0; i < count; i++) {
                    v[i] = tiff.getInt(at + 4 * i) & 0xFFFFFFFFL;
                }
                return v;
            }
            case ExifTag.TYPE_SLONG: {
                int[] v = new int[count];
                for (int i = 0; i < count; i++) {
                    v[i] = tiff.getInt(at + 4 * i);
                }
                return v;
            }
            case ExifTag.TYPE_RATIONAL:
            case ExifTag.TYPE_SRATIONAL: {
                Rational[] v = new Rational[count];
                for (int i = 0; i < count; i++) {
                    int n = tiff.getInt(at + 8 * i);
                    int d = tiff.getInt(at + 8 * i + 4);
                    v[i] = type == ExifTag.TYPE_RATIONAL
                            ? new Rational(n & 0xFFFFFFFFL, d & 0xFFFFFFFFL) : new Rational(n, d);
                }
                return v;
            }
            default: {
                byte[] v = new byte[count];
                for (int i = 0; i < count; i++) {
                    v[i] = tiff.get(at + i);
                }
                return v;
            }
        }
    }

    private static boolean isSupported(int type) {
        switch (type) {
            case ExifTag.TYPE_BYTE:
            case ExifTag.TYPE_ASCII:
            case ExifTag.TYPE_SHORT:
            case ExifTag.TYPE_LONG:
            case ExifTag.TYPE_RATIONAL:
            case ExifTag.TYPE_UNDEFINED:
            case ExifTag.TYPE_SLONG:
            case ExifTag.TYPE_SRATIONAL:
                return true;
            default:
                return false;
        }
    }

    // ---- writing ----

    private void writeApp1(ByteArrayOutputStream out) throws IOException {
        byte[] tiff = buildTiff();
        if (tiff == null) {
            return;
        }
        int length = 2 + EXIF_HEADER.length + tiff.length;
        if (length > 0xFFFF) {
            throw new IOException("EXIF block too large: " + length + " bytes");
        }
        out.write(0xFF);
        out.write(MARKER_APP1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(EXIF_HEADER);
        out.write(tiff);
    }

    /** A big-endian TIFF block of the tags held, or null when none is to be written. */
    private byte[] buildTiff() {
        List<ExifTag> ifd0 = tagsOf(IFD_0);
        List<ExifTag> exif = tagsOf(IFD_EXIF);
        List<ExifTag> gps = tagsOf(IFD_GPS);
        List<ExifTag> interop = tagsOf(IFD_INTEROP);
        if (ifd0.isEmpty() && exif.isEmpty() && gps.isEmpty() && interop.isEmpty()) {
            return null;
        }
        boolean hasExif = !exif.isEmpty() || !interop.isEmpty();
        int pointers0 = (hasExif ? 1 : 0) + (gps.isEmpty() ? 0 : 1);
        int pointersExif = interop.isEmpty() ? 0 : 1;

        int offset0 = 8;
        int offsetExif = offset0 + ifdSize(ifd0, pointers0);
        int offsetGps = offsetExif + (hasExif ? ifdSize(exif, pointersExif) : 0);
        int offsetInterop = offsetGps + (gps.isEmpty() ? 0 : ifdSize(gps, 0));
        int total = offsetInterop + (interop.isEmpty() ? 0 : ifdSize(interop, 0));

        ByteBuffer buf = ByteBuffer.allocate(total).order(ByteOrder.BIG_ENDIAN);
        buf.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(offset0);
        List<int[]> links0 = new ArrayList<>();
        if (hasExif) {
            links0.add(new int[]{POINTER_EXIF, offsetExif});
        }
        if (!gps.isEmpty()) {
            links0.add(new int[]{POINTER_GPS, offsetGps});
        }
        writeIfd(buf, offset0, ifd0, links0);
        if (hasExif) {
            List<int[]> linksExif = new ArrayList<>();
            if (!interop.isEmpty()) {
                linksExif.add(new int[]{POINTER_INTEROP, offsetInterop});
            }
            writeIfd(buf, offsetExif, exif, linksExif);
        }
        if (!gps.isEmpty()) {
            writeIfd(buf, offsetGps, gps, new ArrayList<>());
        }
        if (!interop.isEmpty()) {
            writeIfd(buf, offsetInterop, interop, new ArrayList<>());
        }
        return buf.array();
    }

    private List<ExifTag> tagsOf(int ifd) {
        List<ExifTag> tags = new ArrayList<>();
        for (ExifTag tag : mTags) {
            if (tag.getIfd() == ifd) {
                tags.add(tag);
            }
        }
        tags.sort((a, b) -> Integer.compare(a.getTagId() & 0xFFFF, b.getTagId() & 0xFFFF));
        return tags;
    }

    private static int ifdSize(List<ExifTag> tags, int pointers) {
        int size = 2 + 12 * (tags.size() + pointers) + 4;
        for (ExifTag tag : tags) {
            int bytes = dataSize(tag);
            if (bytes > 4) {
                size += bytes + (bytes & 1);
            }
        }
        return size;
    }

    private static int dataSize(ExifTag tag) {
        return tag.getComponentCount() * ExifTag.unitSize(tag.getDataType());
    }

    /** Writes an IFD at offset: the entries by tag number (pointer entries among them), then the values that do not fit an entry. */
    private static void writeIfd(ByteBuffer buf, int offset, List<ExifTag> tags, List<int[]> links) {
        int count = tags.size() + links.size();
        int data = offset + 2 + 12 * count + 4;
        List<Object> entries = new ArrayList<>(tags);
        entries.addAll(links);
        entries.sort((a, b) -> Integer.compare(tagNumber(a), tagNumber(b)));
        buf.putShort(offset, (short) count);
        int entry = offset + 2;
        for (Object e : entries) {
            if (e instanceof int[]) {
                int[] link = (int[]) e;
                buf.putShort(entry, (short) link[0]).putShort(entry + 2, (short) ExifTag.TYPE_LONG)
                        .putInt(entry + 4, 1).putInt(entry + 8, link[1]);
            } else {
                ExifTag tag = (ExifTag) e;
                int bytes = dataSize(tag);
                buf.putShort(entry, (short) tag.getTagId()).putShort(entry + 2, (short) tag.getDataType())
                        .putInt(entry + 4, tag.getComponentCount());
                if (bytes <= 4) {
                    writeValue(buf, entry + 8, tag);
                } else {
                    buf.putInt(entry + 8, data);
                    writeValue(buf, data, tag);
                    data += bytes + (bytes & 1);
                }
            }
            entry += 12;
        }
        buf.putInt(entry, 0);
    }

    private static int tagNumber(Object entry) {
        return entry instanceof int[] ? ((int[]) entry)[0] : ((ExifTag) entry).getTagId() & 0xFFFF;
    }

    private static void writeValue(ByteBuffer buf, int at, ExifTag tag) {
        Object value = tag.getValue();
        int count = tag.getComponentCount();
        switch (tag.getDataType()) {
            case ExifTag.TYPE_SHORT:
                for (int i = 0; i < count; i++) {
                    buf.putShort(at + 2 * i, (short) ((long[]) value)[i]);
                }
                break;
            case ExifTag.TYPE_LONG:
                for (int i = 0; i < count; i++) {
                    buf.putInt(at + 4 * i, (int) ((long[]) value)[i]);
                }
                break;
            case ExifTag.TYPE_SLONG:
                for (int i = 0; i < count; i++) {
                    buf.putInt(at + 4 * i, ((int[]) value)[i]);
                }
                break;
            case ExifTag.TYPE_RATIONAL:
            case ExifTag.TYPE_SRATIONAL:
                for (int i = 0; i < count; i++) {
                    Rational r = ((Rational[]) value)[i];
                    buf.putInt(at + 8 * i, (int) r.getNumerator()).putInt(at + 8 * i + 4, (int) r.getDenominator());
                }
                break;
            default:
                byte[] bytes = (byte[]) value;
                for (int i = 0; i < count; i++) {
                    buf.put(at + i, bytes[i]);
                }
        }
    }

    // ---- JPEG helpers ----

    private static int checkSoi(byte[] jpeg) throws IOException {
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != MARKER_SOI) {
            throw new IOException("not a JPEG");
        }
        return 2;
    }

    private static int segmentMarker(byte[] jpeg, int pos) throws IOException {
        if ((jpeg[pos] & 0xFF) != 0xFF) {
            throw new IOException("bad JPEG marker at " + pos);
        }
        return jpeg[pos + 1] & 0xFF;
    }

    private static int u16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static boolean startsWith(byte[] b, int at, byte[] prefix) {
        if (at + prefix.length > b.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (b[at + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
