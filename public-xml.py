#!/usr/bin/env python3
"""Writes RES/values/public.xml pinning every id that the checked-in R.java names and RES holds,
so that aapt gives the resources the same ids as R.java.  usage: public-xml.py R.java RES"""
import glob, os, re, sys
from xml.sax.saxutils import quoteattr
rjava, res = sys.argv[1], sys.argv[2]
VALUE_TAGS = {'string': 'string', 'color': 'color', 'string-array': 'array', 'array': 'array', 'integer-array': 'array',
              'style': 'style', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer', 'plurals': 'plurals'}
names = {}  # type -> {field name: resource name}
def add(t, n):
    names.setdefault(t, {})[re.sub(r'[.:-]', '_', n)] = n
for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
    for tag, n in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', open(f, encoding='utf-8').read()):
        if tag in VALUE_TAGS:
            add(VALUE_TAGS[tag], n)
for d in glob.glob(os.path.join(res, '*')):
    t = os.path.basename(d).split('-')[0]
    if t != 'values':
        for f in os.listdir(d):
            add(t, f.split('.')[0])
out, kind = [], None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static (?:final )?int (\w+) = (-?\w+);', line)
    if m and kind in names and m.group(1) in names[kind]:
        out.append('  <public type="%s" name=%s id="0x%08x"/>' % (kind, quoteattr(names[kind][m.group(1)]), int(m.group(2), 0)))
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(out) + '\n</resources>\n')
print('public.xml: %d ids pinned from R.java' % len(out))
