#!/usr/bin/env python3
"""The Android steps of the Maven build, which Maven has no plugin for here.

  unpack TARGET              (libs module) flattens the classes.jar (and libs/*.jar) of every AAR in
                             TARGET/aars into TARGET/classes; res, manifest and R.txt go to TARGET/aar-res.
  resources TARGET LIBS ROOT (app module) runs Debian's aapt once over the app's res and every AAR's
                             res, against framework-res.apk, writing every R.java into
                             TARGET/generated-sources/r, the resource APK TARGET/resources.ap_ and the
                             test_config.properties that Robolectric reads.

aapt v1 (API 29) rejects some things that newer tools accept; the copies it reads are filtered:
res/navigation is staged as res/xml (R.navigation.* is given back as aliases), `<id name=".."/>` is
written `<item type="id" ..>`, styleables drop the format of re-declared android: attrs, and
android:lStar (API 31) is dropped, then put back into R.styleable.ColorStateListItem.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
LSTAR = 0x01010647


def unpack(target):
    aars = os.path.join(target, "aars")
    classes = os.path.join(target, "classes")
    res_out = os.path.join(target, "aar-res")
    shutil.rmtree(res_out, ignore_errors=True)
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        stem = name[:-4]
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            jars = [n for n in aar.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for jar in jars:
                with aar.open(jar) as f, zipfile.ZipFile(f) as inner:
                    for entry in inner.namelist():
                        if entry.endswith("/") or entry in ("META-INF/MANIFEST.MF",) or entry.endswith("module-info.class"):
                            continue
                        if entry.startswith("META-INF/") and entry.endswith((".SF", ".RSA", ".DSA")):
                            continue
                        inner.extract(entry, classes)
            for entry in aar.namelist():
                if entry.startswith("res/") or entry in ("AndroidManifest.xml", "R.txt"):
                    if not entry.endswith("/"):
                        aar.extract(entry, os.path.join(res_out, stem))


def package_of(manifest):
    with open(manifest, encoding="utf-8") as f:
        m = re.search(r'\bpackage\s*=\s*"([^"]+)"', f.read())
    return m.group(1) if m else None


def filter_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', "", text)
    return text


def stage(src, dst, is_app):
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        folder = rel.split(os.sep)[0]
        if folder == "navigation":
            rel = "xml" + rel[len("navigation"):]
        for f in files:
            out_dir = os.path.join(dst, rel)
            os.makedirs(out_dir, exist_ok=True)
            path = os.path.join(dirpath, f)
            if not f.endswith(".xml"):
                shutil.copy(path, out_dir)
                continue
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            if folder.startswith("values"):
                text = filter_values(text)
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            if is_app:
                text = text.replace("@navigation/", "@xml/")
            with open(os.path.join(out_dir, f), "w", encoding="utf-8") as fh:
                fh.write(text)


def patch_r(path, navigation):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    m = re.search(r"public static (final )?int\[\] ColorStateListItem\s*=\s*\{([^}]*)\};", text)
    if m and "ColorStateListItem_android_lStar" not in text:
        ids = [int(x.strip(), 16) for x in m.group(2).split(",") if x.strip()]
        names = {}
        for fm in re.finditer(r"public static (?:final )?int (ColorStateListItem_\w+)\s*=\s*(\d+);", text):
            names[fm.group(1)] = ids[int(fm.group(2))]
        names["ColorStateListItem_android_lStar"] = LSTAR
        ids = sorted(ids + [LSTAR])
        array = ", ".join("0x%08x" % i for i in ids)
        text = text[:m.start()] + "public static int[] ColorStateListItem = { %s };" % array + text[m.end():]
        text = re.sub(r"\s*public static (?:final )?int ColorStateListItem_\w+\s*=\s*\d+;", "", text)
        fields = "".join("\n        public static int %s = %d;" % (n, ids.index(v)) for n, v in sorted(names.items()))
        text = text.replace("public static int[] ColorStateListItem = {", fields.lstrip("\n") + "\n        public static int[] ColorStateListItem = {", 1)
    if navigation:
        aliases = "".join("        public static int %s = xml.%s;\n" % (n, n) for n in navigation)
        text = text.rstrip().rstrip("}") + "    public static final class navigation {\n%s    }\n}\n" % aliases
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def resources(target, libs_target, root):
    app_res = os.path.join(root, "src", "main", "res")
    manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
    staging = os.path.join(target, "res-staging")
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(staging, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    dirs = []
    if os.path.isdir(app_res):
        stage(app_res, os.path.join(staging, "app"), True)
        dirs.append(os.path.join(staging, "app"))
    app_package = package_of(manifest)
    packages = []
    aar_res = os.path.join(libs_target, "aar-res")
    for stem in sorted(os.listdir(aar_res)):
        base = os.path.join(aar_res, stem)
        if os.path.isdir(os.path.join(base, "res")):
            stage(os.path.join(base, "res"), os.path.join(staging, stem), False)
            dirs.append(os.path.join(staging, stem))
        r_txt = os.path.join(base, "R.txt")
        pkg = package_of(os.path.join(base, "AndroidManifest.xml"))
        if pkg and pkg != app_package and os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0 and pkg not in packages:
            packages.append(pkg)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", manifest,
           "-I", FRAMEWORK, "-J", gen, "-F", apk]
    for d in dirs:
        cmd += ["-S", d]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    navigation = sorted(f[:-4] for f in os.listdir(os.path.join(app_res, "navigation"))) \
        if os.path.isdir(os.path.join(app_res, "navigation")) else []
    for dirpath, _, files in os.walk(gen):
        for f in files:
            if f == "R.java":
                is_app = os.path.relpath(dirpath, gen) == app_package.replace(".", os.sep)
                patch_r(os.path.join(dirpath, f), navigation if is_app else [])
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
        f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
        f.write("android_custom_package=%s\n" % app_package)


if __name__ == "__main__":
    if sys.argv[1] == "unpack":
        unpack(sys.argv[2])
    elif sys.argv[1] == "resources":
        resources(sys.argv[2], sys.argv[3], sys.argv[4])
    else:
        sys.exit("usage: android_build.py unpack TARGET | resources TARGET LIBS_TARGET ROOT")
