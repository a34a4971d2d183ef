#!/usr/bin/env python3
"""Jetifier's part of an Android build: a served AAR built against the support library (ARouter 1.5.2)
calls support classes that an androidx app has under their androidx names. This rewrites those names
in the given class files' constant pools, as the Android build's Jetifier does.
"""
import re
import struct
import sys

# the support library names the AARs here use, and their androidx names (Jetifier's map)
NAMES = {
    'android/support/v4/app/ActivityCompat': 'androidx/core/app/ActivityCompat',
    'android/support/v4/app/ActivityOptionsCompat': 'androidx/core/app/ActivityOptionsCompat',
    'android/support/v4/app/Fragment': 'androidx/fragment/app/Fragment',
}
PATTERN = re.compile(rb'android/support/(?:annotation/\w+|v4/app/\w+)(?=[;$<]|$)')
# constant pool entry sizes by tag (UTF8, 1, has its own length)
SIZES = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}


def rename(match):
    name = match.group(0).decode()
    if name.startswith('android/support/annotation/'):
        return ('androidx/annotation/' + name[len('android/support/annotation/'):]).encode()
    return NAMES.get(name, name).encode()


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, i, n = bytearray(data[:10]), 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            size = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = PATTERN.sub(rename, data[i + 3:i + 3 + size])
            out += b'\x01' + struct.pack('>H', len(text)) + text
            i += 3 + size
        else:
            out += data[i:i + SIZES[tag]]
            i += SIZES[tag]
            n += 1 if tag in (5, 6) else 0
        n += 1
    return bytes(out + data[i:])


for path in sys.argv[1:]:
    with open(path, 'rb') as f:
        data = f.read()
    with open(path, 'wb') as f:
        f.write(jetify(data))
