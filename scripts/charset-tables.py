#!/usr/bin/env python3
"""Writes the single-byte conversion tables that TPlTableCharset loads as resources
(obnorix/Base/Charsets/<first alias>.<class>.bin) from Python's codecs: a leading 1, the highest
byte that maps to its own code point, one page for the bytes above it (UTF-16 codes, U+FFFD where
a byte is undefined), no high bytes, no prefixes. Run from the repository root."""
import codecs, glob, os, re, struct

OUT = 'src/main/resources/obnorix/Base/Charsets'
os.makedirs(OUT, exist_ok=True)
for path in sorted(glob.glob('src/main/java/obnorix/Base/TPl*.java')):
    src = open(path, encoding='utf-8').read()
    if not re.search(r'extends TPl(ASCII|TableCharset)\b', src):
        continue
    m = re.search(r'getAliases\(\)\s*\{\s*return "([^"]+)"', src)
    if not m:
        continue
    cls, name = os.path.basename(path)[:-5], m.group(1).split(',')[0]
    codec = None
    for alias in m.group(1).split(','):
        try:
            codecs.lookup(alias)
            codec = alias
            break
        except LookupError:
            pass
    if codec is None:
        print('no codec for', cls, name)
        continue
    chars = []
    for b in range(256):
        try:
            u = bytes([b]).decode(codec)
            chars.append(ord(u) if len(u) == 1 and ord(u) < 0x10000 else 0xFFFD)
        except UnicodeDecodeError:
            chars.append(0xFFFD)
    direct = -1
    while direct < 255 and chars[direct + 1] == direct + 1:
        direct += 1
    data = struct.pack('<Biii', 1, direct, 0 if direct == 255 else 1, 0)
    if direct < 255:
        page = chars[direct + 1:]
        data += struct.pack('<i', len(page)) + struct.pack('<%dH' % len(page), *page)
        data += struct.pack('<iB', 0, 0) + bytes([direct + 1, 255, 0, 0])
    open(os.path.join(OUT, '%s.%s.bin' % (name, cls)), 'wb').write(data)
