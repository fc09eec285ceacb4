#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) pinning every resource res/ defines to the id the
committed R.java files give it. Run from the project root."""
import os, re, glob
ids = {}
for r in glob.glob('src/main/java/**/R.java', recursive=True):
    t = None
    for line in open(r, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m: t = m.group(1); continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and t != 'styleable':
            ids.setdefault(t, {})[m.group(1)] = m.group(2)
res = 'src/main/res'
found = {}
layout_ids = set()
for d in sorted(os.listdir(res)):
    t = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        p = os.path.join(res, d, f)
        if t == 'values':
            if f in ('public.xml', 'ids.xml'): continue
            s = open(p, encoding='utf-8').read()
            for m in re.finditer(r'<(string|color|dimen|style|attr|bool|integer|array|string-array|integer-array|item|declare-styleable)\b([^>]*)>', s):
                tag, attrs = m.group(1), m.group(2)
                nm = re.search(r'name="([^"]+)"', attrs)
                if not nm: continue
                if tag == 'declare-styleable': continue
                if tag == 'item':
                    ty = re.search(r'type="(\w+)"', attrs)
                    if not ty: continue
                    tag = ty.group(1)
                tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                name = nm.group(1)
                if name.startswith('android:'): continue
                found.setdefault(tag, set()).add(name)
        else:
            found.setdefault(t, set()).add(os.path.splitext(os.path.splitext(f)[0])[0])
            if f.endswith('.xml'):
                for m in re.finditer(r'@\+id/(\w+)', open(p, encoding='utf-8').read()):
                    layout_ids.add(m.group(1))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Generated: pins each resource to the id the committed R classes give it. -->', '<resources>']
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for name in sorted(layout_ids - found.get('id', set())):
    if name in ids.get('id', {}):
        idx.append('    <item type="id" name="%s"/>' % name)
        found.setdefault('id', set()).add(name)
for t in sorted(found):
    for name in sorted(found[t]):
        v = ids.get(t, {}).get(name.replace('.', '_'))
        if v: out.append('    <public type="%s" name="%s" id="%s"/>' % (t, name, v))
        else: print('not in R:', t, name)
out.append('</resources>'); idx.append('</resources>')
os.makedirs(res + '/values', exist_ok=True)
open(res + '/values/public.xml', 'w').write('\n'.join(out) + '\n')
open(res + '/values/ids.xml', 'w').write('\n'.join(idx) + '\n')
