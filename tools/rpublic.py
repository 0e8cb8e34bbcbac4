#!/usr/bin/env python3
"""Writes a values file that pins aapt's resource ids to the ones the R classes give.

Usage: rpublic.py PROJECT_DIR OUT_RES_DIR
Every R.id is declared and pinned; any other resource is pinned only when src/main/res holds it.
"""
import os, re, sys
import xml.etree.ElementTree as ET

project, out = sys.argv[1], sys.argv[2]
java = os.path.join(project, 'src/main/java')
R_FILES = ['jd/dd/waiter/R.java', 'app/renveza/kit/R.java', 'app/renveza/push/R.java',
           'me/evvedor/navigationbar/R.java']

ids = {}
for rel in R_FILES:
    kind = None
    for line in open(os.path.join(java, rel), encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        for m in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', line):
            ids.setdefault((kind, m.group(1)), int(m.group(2), 16))

# the resources present: files by folder, values by element
present = {}
res = os.path.join(project, 'src/main/res')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
              'bool': 'bool', 'attr': 'attr', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'plurals': 'plurals', 'drawable': 'drawable'}
for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    kind = folder.split('-')[0]
    path = os.path.join(res, folder)
    if kind != 'values':
        for f in os.listdir(path):
            name = f.split('.')[0]
            present[(kind, name)] = name
        continue
    for f in os.listdir(path):
        if not f.endswith('.xml'):
            continue
        for el in ET.parse(os.path.join(path, f)).getroot().iter():
            tag = el.tag
            if tag == 'item' and el.get('type'):
                tag = el.get('type')
            kind = VALUE_TAGS.get(tag)
            if kind and el.get('name') and not el.get('name').startswith('android:'):
                present[(kind, el.get('name').replace('.', '_'))] = el.get('name')

os.makedirs(os.path.join(out, 'values'), exist_ok=True)
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (kind, name), value in sorted(ids.items()):
    if kind == 'id':
        lines.append('    <item type="id" name="%s"/>' % name)
        lines.append('    <public type="id" name="%s" id="0x%08x"/>' % (name, value))
    elif (kind, name) in present:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, present[(kind, name)], value))
lines.append('</resources>')
open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
