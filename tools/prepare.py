#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unzips the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes.jar and
   libs/*.jar on the class path (unzipped into target/classes, META-INF/*.kotlin_module kept), and rewrites
   the three resource forms that Debian's aapt v1 rejects (same meaning).
2. Runs aapt: R.java for the app and every library package, and the binary resources for Robolectric.
3. Writes Robolectric's test_config.properties.
4. Lays out target/build-src: every source of src/main/java and stubs/android.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

T = os.path.abspath(sys.argv[1])
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PKG = 'com.pelronix.reilcrm'


def newest(paths):
    return max((os.path.getmtime(p) for p in paths), default=0)


def unpack_aars():
    aars = sorted(glob.glob(f'{T}/aar-files/*.aar'))
    stamp = f'{T}/classes/.aar-classes.stamp'
    fresh = not os.path.exists(stamp) or os.path.getmtime(stamp) < newest(aars)
    dirs = []
    for aar in aars:
        d = f'{T}/aar/{os.path.basename(aar)[:-4]}'
        dirs.append(d)
        if fresh or not os.path.isdir(d):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            fix_res(f'{d}/res')
    if fresh:
        os.makedirs(f'{T}/classes', exist_ok=True)
        for d in dirs:
            for jar in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for n in z.namelist():
                            if n.startswith('META-INF/') and not n.endswith('.kotlin_module'):
                                continue
                            z.extract(n, f'{T}/classes')
        open(stamp, 'w').close()
    return dirs


def fix_res(res):
    for f in glob.glob(f'{res}/values*/*.xml'):
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'<id\s+name=', '<item type="id" name=', s)
        t = re.sub(r'(<attr\s+[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"', r'\1', t)
        t = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")', r'\1\2', t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


def aapt(dirs):
    res_dirs = [d + '/res' for d in dirs if os.path.isdir(d + '/res')]
    app_res = f'{ROOT}/src/main/res'
    manifest = f'{ROOT}/src/main/AndroidManifest.xml'
    ids = set()
    for r in [app_res] + res_dirs:
        for f in glob.glob(f'{r}/layout*/*.xml') + glob.glob(f'{r}/menu*/*.xml'):
            ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', open(f, encoding='utf-8').read()))
    os.makedirs(f'{T}/aapt-ids/res/values', exist_ok=True)
    idxml = '<resources>\n' + ''.join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids)) + '</resources>\n'
    idfile = f'{T}/aapt-ids/res/values/ids.xml'
    if not os.path.exists(idfile) or open(idfile).read() != idxml:
        open(idfile, 'w').write(idxml)
    apk = f'{T}/resources.ap_'
    inputs = [manifest, idfile] + [p for p in glob.glob(f'{app_res}/**/*', recursive=True)]
    inputs += glob.glob(f'{ROOT}/src/main/assets/**/*', recursive=True)
    if os.path.exists(apk) and os.path.getmtime(apk) >= newest(inputs) and os.path.isdir(f'{T}/generated-sources/r'):
        return
    pkgs = []
    for d in dirs:
        m = f'{d}/AndroidManifest.xml'
        if os.path.exists(m):
            p = re.search(r'package="([^"]+)"', open(m, encoding='utf-8').read())
            if p and p.group(1) not in pkgs and p.group(1) != PKG:
                pkgs.append(p.group(1))
    shutil.rmtree(f'{T}/generated-sources/r', ignore_errors=True)
    os.makedirs(f'{T}/generated-sources/r')
    os.makedirs(f'{T}/assets', exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest]
    for r in ([app_res] if os.path.isdir(app_res) else []) + res_dirs + [f'{T}/aapt-ids/res']:
        cmd += ['-S', r]
    if os.path.isdir(f'{ROOT}/src/main/assets'):
        cmd += ['-A', f'{ROOT}/src/main/assets']
    cmd += ['-I', FRAMEWORK, '--custom-package', PKG, '--extra-packages', ':'.join(pkgs),
            '-J', f'{T}/generated-sources/r', '-F', apk]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        if os.path.exists(apk):
            os.remove(apk)
        sys.exit('aapt failed')


def robolectric_config():
    d = f'{T}/test-classes/com/android/tools'
    os.makedirs(d, exist_ok=True)
    assets = f'{ROOT}/src/main/assets' if os.path.isdir(f'{ROOT}/src/main/assets') else f'{T}/assets'
    open(f'{d}/test_config.properties', 'w').write(
        f'android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n'
        f'android_resource_apk={T}/resources.ap_\n'
        f'android_merged_assets={assets}\n'
        f'android_custom_package={PKG}\n')


def build_src():
    out = f'{T}/build-src'
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    for base in ('src/main/java', 'stubs/android'):
        for f in glob.glob(f'{ROOT}/{base}/**/*', recursive=True):
            if not f.endswith(('.kt', '.java')):
                continue
            dst = f'{out}/{os.path.relpath(f, f"{ROOT}/{base}")}'
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(f, dst)


aapt(unpack_aars())
robolectric_config()
build_src()
