#!/usr/bin/env python3
# Writes src/main/res/values/ids.xml (every R.id of R.java) and public.xml (every resource
# that src/main/res defines, with the id that the committed R.java gives it).
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/dornelio/android/fasttao/R.java'), encoding='utf-8').read()
ids, cur = {}, None
for line in rjava.splitlines():
    m = re.search(r'static final class (\w+)', line)
    if m:
        cur = m.group(1)
        continue
    m = re.search(r'int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})', line)
    if m and cur != 'styleable':
        ids[(cur, m.group(1))] = m.group(2)
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(k for k in ids if k[0] == 'id'):
        f.write('\t<item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
defined = set()
for path in glob.glob(os.path.join(res, '*/*')):
    folder, name = os.path.basename(os.path.dirname(path)), os.path.basename(path)
    kind = folder.split('-')[0]
    if kind != 'values':
        defined.add((kind, name.split('.')[0]))
        continue
    if name == 'public.xml':
        continue
    text = open(path, encoding='utf-8').read()
    for tag, typ, n in re.findall(r'<(\w+-?\w*)(?:\s+type="(\w+)")?\s+name="([\w.]+)"', text):
        t = typ or {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
        if t:
            defined.add((t, n))
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for key in sorted(k for k in defined if k in ids):
        f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (key[0], key[1].replace('.', '_'), ids[key]))
    f.write('</resources>\n')
