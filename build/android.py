#!/usr/bin/env python3
"""Source set and Android part of the Maven build (run by exec-maven-plugin in generate-sources).

0. The build set: target/build-src holds a symlink to each file under src/main/java that
   build-excluded.txt does not name (one path a line, relative to src/main/java; blank lines and
   lines starting with # are skipped). Compiler messages name target/build-src/<path>: the file
   is src/main/java/<path>.
1. Unpacks each AAR that maven-dependency-plugin copied to target/aar/{main,test}/: its classes.jar
   (and libs/*.jar) into target/classes (main) or target/test-classes (test), its res/ and manifest
   into target/aar/main/<name>/; support-library names in its classes and layouts become AndroidX ones (jetify).
2. Mends the copied AAR resources so that Debian's aapt (API 29) takes them: aapt2-only forms are
   rewritten (<id>, <macro>, fraction <dimen>, format on android: attrs, forward @id refs in layouts);
   android: attributes that API 29 lacks (android:lStar) are dropped, and in a <declare-styleable>
   replaced by a plain attr android_<name>, so the library's R.styleable field still exists.
   Resource dirs above -v29 are left out by aapt itself (--max-res-version 29).
3. Runs aapt over src/main/res, the AARs' res/, src/main/assets and src/main/AndroidManifest.xml:
   target/android/resources.ap_ (for Robolectric) and R.java for com.lorrotor.ralnolix (constant ids)
   in target/generated-sources/r. Each AAR package gets an R whose nested classes extend the app's,
   so library code reads the same ids.
4. Writes com/android/tools/test_config.properties (Robolectric's binary resources) to test-classes.
"""
import os, pathlib, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP = 'com.lorrotor.ralnolix'
base = pathlib.Path(sys.argv[1]).resolve()
target = base / 'target'
aar_dir, r_dir, out = target / 'aar', target / 'generated-sources' / 'r', target / 'android'
manifest, res, assets = base / 'src/main/AndroidManifest.xml', base / 'src/main/res', base / 'src/main/assets'


def sync_sources():
    listed = [l.strip() for l in (base / 'build-excluded.txt').read_text(encoding='utf-8').splitlines()]
    excluded = {l for l in listed if l and not l.startswith('#')}
    link_tree([base / 'src/main/java'], target / 'build-src', excluded)
    # Test-scope files are named by their path from the project root (src/test/java/..., stubs/server/...).
    link_tree([base / 'src/test/java', base / 'stubs/server'], target / 'build-test-src', excluded, base)


def link_tree(roots, dst, excluded, named_from=None):
    wanted = set()
    for src in roots:
      for f in (src.rglob('*') if src.is_dir() else []):
        rel = f.relative_to(src).as_posix()
        if named_from is not None and f.relative_to(named_from).as_posix() in excluded:
            continue
        if f.is_file() and rel not in excluded:
            wanted.add(rel)
            link = dst / rel
            if not link.is_symlink() or os.readlink(link) != str(f):
                link.parent.mkdir(parents=True, exist_ok=True)
                if link.is_symlink() or link.exists():
                    link.unlink()
                link.symlink_to(f)
    dst.mkdir(parents=True, exist_ok=True)
    for link in sorted(dst.rglob('*'), reverse=True):
        if (link.is_symlink() or link.is_file()) and link.relative_to(dst).as_posix() not in wanted:
            link.unlink()
        elif link.is_dir() and not link.is_symlink() and not any(link.iterdir()):
            link.rmdir()
    for rel in sorted(excluded):
        if named_from is None and not (roots[0] / rel).is_file() and not (base / rel).is_file():
            print(f'build-excluded.txt names no file: {rel}')


def unpack(aar, classes, stamp):
    dest = aar.with_suffix('')
    if stamp.exists() and stamp.stat().st_mtime >= aar.stat().st_mtime and dest.exists():
        return False
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest, [n for n in z.namelist() if n == 'AndroidManifest.xml' or n.startswith('res/')])
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                with z.open(n) as jar, zipfile.ZipFile(jar) as j:
                    for e in j.namelist():
                        if not e.endswith('/') and e != 'META-INF/MANIFEST.MF':
                            (classes / e).parent.mkdir(parents=True, exist_ok=True)
                            (classes / e).write_bytes(jetify(j.read(e)) if e.endswith('.class') else j.read(e))
    return True


# Support-library names an AAR built before AndroidX uses, as AndroidX names them (uCrop 2.2.0, the
# newest uCrop the registry serves, is built on the support library).
SUPPORT = [('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'), ('android/support/v7/app/', 'androidx/appcompat/app/'),
           ('android/support/v7/widget/', 'androidx/appcompat/widget/'), ('android/support/v4/content/', 'androidx/core/content/'),
           ('android/support/annotation/', 'androidx/annotation/')]


def jetify(data):
    """The class file with its support-library names (class, descriptor and signature strings) renamed."""
    if b'android/support/' not in data:
        return data
    out, i, n, k = bytearray(data[:10]), 10, int.from_bytes(data[8:10], 'big'), 1
    while k < n:
        tag = data[i]
        if tag == 1:
            size = int.from_bytes(data[i + 1:i + 3], 'big')
            text = data[i + 3:i + 3 + size]
            for old, new in SUPPORT:
                text = text.replace(old.encode(), new.encode())
            out += bytes([1]) + len(text).to_bytes(2, 'big') + text
            i += 3 + size
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 15: 3, 16: 2, 19: 2, 20: 2}.get(tag, 4)
            out += data[i:i + 1 + size]
            i += 1 + size
            k += 1 if tag in (5, 6) else 0
        k += 1
    return bytes(out + data[i:])


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', dump))


def mend(res_dir, known):
    files = list(res_dir.rglob('*.xml'))
    texts = {f: f.read_text(encoding='utf-8') for f in files}
    macros = {m[0]: m[1].strip() for t in texts.values() for m in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t)}
    for f, t in texts.items():
        o = t
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
        t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m[1]], t)
        t = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', t)
        t = re.sub(r'<attr name="(android:\w+)" format="[^"]*"', r'<attr name="\1"', t)
        t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        if f.parent.name.startswith('layout'):
            t = t.replace('"@id/', '"@+id/')
            for old_name, new_name in SUPPORT:
                t = t.replace('<' + old_name.replace('/', '.'), '<' + new_name.replace('/', '.')).replace('</' + old_name.replace('/', '.'), '</' + new_name.replace('/', '.'))
        for a in sorted(set(re.findall(r'android:(\w+)', t)) - known):
            if re.search(rf'<(attr|item)\s+name="android:{a}"|\sandroid:{a}=', t):
                t = re.sub(rf'\s*<item name="android:{a}">[^<]*</item>', '', t)
                t = re.sub(rf'\s+android:{a}="[^"]*"', '', t)
                if re.search(rf'<attr name="android:{a}"\s*/>', t):
                    t = re.sub(rf'<attr name="android:{a}"\s*/>', f'<attr name="android_{a}"/>', t)
                    t = t.replace('</resources>', f'  <attr name="android_{a}" format="reference|string|color|dimension|float|integer|boolean"/>\n</resources>', 1)
        if t != o:
            f.write_text(t, encoding='utf-8')


def newest(paths):
    m = 0.0
    for p in paths:
        if p.exists():
            m = max([m, p.stat().st_mtime] + [q.stat().st_mtime for q in p.rglob('*')])
    return m


def write(path, text):
    path.parent.mkdir(parents=True, exist_ok=True)
    if not path.exists() or path.read_text(encoding='utf-8') != text:
        path.write_text(text, encoding='utf-8')


def main():
    sync_sources()
    known = None
    for kind, classes in (('main', target / 'classes'), ('test', target / 'test-classes')):
        for aar in sorted((aar_dir / kind).glob('*.aar')):
            stamp = classes / 'META-INF' / 'aar' / aar.stem
            if unpack(aar, classes, stamp):
                if (aar.with_suffix('') / 'res').is_dir():
                    known = known or framework_attrs()
                    mend(aar.with_suffix('') / 'res', known)
                stamp.parent.mkdir(parents=True, exist_ok=True)
                stamp.touch()
    libs = sorted(p.parent for p in (aar_dir / 'main').glob('*/AndroidManifest.xml'))
    lib_res = [d / 'res' for d in libs if (d / 'res').is_dir()]
    apk = out / 'resources.ap_'
    app_r = r_dir / APP.replace('.', '/') / 'R.java'
    if not apk.exists() or not app_r.exists() or newest([manifest, res, assets] + lib_res) > apk.stat().st_mtime:
        raw = out / 'r'
        shutil.rmtree(raw, ignore_errors=True)
        raw.mkdir(parents=True)
        cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--max-res-version', '29',
               '-M', str(manifest), '-I', FRAMEWORK, '-J', str(raw), '-F', str(apk), '-S', str(res)]
        for d in lib_res:
            cmd += ['-S', str(d)]
        if assets.is_dir():
            cmd += ['-A', str(assets)]
        run = subprocess.run(cmd, capture_output=True, text=True)
        if run.returncode:
            sys.exit(re.sub(r'^max res \d+, skipping .*\n', '', run.stdout + run.stderr, flags=re.M) + 'aapt failed')
        text = (raw / APP.replace('.', '/') / 'R.java').read_text(encoding='utf-8')
        text = re.sub(r'/\*.*?\*/', '', text, flags=re.S)
        text = re.sub(r'\n\s*\n', '\n', text).replace('public static final class', 'public static class')
        write(app_r, text)
        kinds = re.findall(r'public static class (\w+) \{', text)
        for lib in libs:
            pkg = re.search(r'package="([^"]+)"', (lib / 'AndroidManifest.xml').read_text(encoding='utf-8'))[1]
            if pkg != APP:
                body = ''.join(f'    public static class {k} extends {APP}.R.{k} {{}}\n' for k in kinds)
                write(r_dir / pkg.replace('.', '/') / 'R.java',
                      f'/* Generated by build/android.py: ids of the merged resource table. */\npackage {pkg};\n\npublic final class R {{\n{body}}}\n')
        apk.touch()
    write(target / 'test-classes/com/android/tools/test_config.properties',
          f'android_merged_manifest={manifest}\nandroid_merged_resources={res}\nandroid_merged_assets={assets}\n'
          f'android_resource_apk={apk}\nandroid_custom_package={APP}\n')


main()
