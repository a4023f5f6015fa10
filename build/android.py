#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Copies each library AAR's res/ into target/lib-res/<aar>, rewritten for Debian's aapt 1 (API 29 era).
2. Runs aapt on src/main/res (first, so the app's resources win) and the libraries' res: makes
   target/resources.ap_ (read by Robolectric) and the app's R with final ids, compiled into target/classes.
3. Writes one R class per library package with the same ids, from the library's R.txt.
4. Unpacks each AAR (listed by dependency:build-classpath) and its classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes).
5. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = sys.argv[1]
android_jar = sys.argv[2]
target = os.path.join(base, "target")
app_res = os.path.join(base, "src/main/res")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "ru.lormera.sos112ru.wrtc"


def aars(folder):
    # the AARs that dependency:build-classpath listed in target/<folder>.txt, each unpacked to target/<folder>/<name>
    listing = os.path.join(target, folder + ".txt")
    paths = open(listing).read().strip().split(os.pathsep) if os.path.exists(listing) else []
    out = []
    for path in filter(None, paths):
        d = os.path.join(target, folder, os.path.basename(path)[:-4])
        if not os.path.isdir(d):
            with zipfile.ZipFile(path) as z:
                z.extractall(d)
        out.append(d)
    return sorted(out)


def rewrite_values(text):
    # aapt2-era syntax that aapt 1 refuses
    text = re.sub(r"<id name=(\"[^\"]+\")\s*/>", r'<item type="id" name=\1/>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            tag = a.group(0)
            name = re.search(r'name="([^"]+)"', tag).group(1)
            if name.startswith("android:"):
                tag = re.sub(r'\s+format="[^"]*"', "", tag)
            if tag.endswith("/>"):
                if name in seen:
                    return ""
                seen.add(name)
            return tag
        return re.sub(r"<attr\b[^>]*>", attr, m.group(0))
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)

    def several(m):
        if len(re.findall(r"%[sd]", m.group(2))) > 1 and "formatted=" not in m.group(1):
            return m.group(1) + ' formatted="false">' + m.group(2)
        return m.group(0)
    text = re.sub(r"(<string [^>]*?)>(.*?)(?=</string>)", several, text, flags=re.S)
    return text


def inline_drawables(path, text, out):
    # <aapt:attr name="android:drawable"><vector .../></aapt:attr> -> a sibling file named in the attribute
    stem = os.path.splitext(os.path.basename(path))[0]
    pattern = re.compile(r'>\s*<aapt:attr name="([^"]+)">\s*(.*?)\s*</aapt:attr>', re.S)
    n = 0
    while True:
        m = pattern.search(text)
        if not m:
            return text
        n += 1
        attr, inner = m.group(1), m.group(2)
        kind = "animator" if re.match(r"<(objectAnimator|set|animator)", inner) else "drawable"
        name = "%s__inline_%d" % (stem, n)
        if "xmlns:android" not in inner.split(">", 1)[0]:
            inner = re.sub(r"^<([\w-]+)", r'<\1 xmlns:android="http://schemas.android.com/apk/res/android"', inner)
        folder = os.path.join(out, kind)
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name + ".xml"), "w", encoding="utf-8") as f:
            f.write(inner)
        text = text[:m.start()] + ' %s="@%s/%s">' % (attr, kind, name) + text[m.end():]


def copy_res(aar, out):
    ids = set()
    for src in glob.glob(os.path.join(aar, "res", "*", "*")):
        kind = os.path.basename(os.path.dirname(src))
        dst = os.path.join(out, kind, os.path.basename(src))
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        if not src.endswith(".xml"):
            shutil.copyfile(src, dst)
            continue
        text = open(src, encoding="utf-8").read()
        if kind.startswith("values"):
            text = rewrite_values(text)
        if "aapt:attr" in text:
            text = inline_drawables(src, text, out)
        ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
        with open(dst, "w", encoding="utf-8") as f:
            f.write(text)
    return ids


def manifest_package(aar):
    m = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read())
    return m.group(1)


def write_r(package, symbols, wanted, out_dir):
    classes = {}
    for kind, typ, name in wanted:
        if (typ, name) in symbols:
            classes.setdefault(typ, []).append((kind, name, symbols[(typ, name)]))
    lines = ["package %s;" % package, "", "public final class R {"]
    for typ in sorted(classes):
        lines.append("    public static final class %s {" % typ)
        for kind, name, value in classes[typ]:
            if kind == "int[]":
                lines.append("        public static final int[] %s = %s;" % (name, value))
            else:
                lines.append("        public static final int %s = %s;" % (name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(out_dir, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")
    return path


def read_symbols(path):
    rows = []
    for line in open(path, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            rows.append(parts)
    return rows


def unzip_classes(aar, dest):
    jars = [os.path.join(aar, "classes.jar")] + glob.glob(os.path.join(aar, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith(".class") and not member.startswith("META-INF/"):
                        z.extract(member, dest)


def main():
    libs = aars("aars")
    lib_res_root = os.path.join(target, "lib-res")
    shutil.rmtree(lib_res_root, ignore_errors=True)
    res_dirs, ids = [], set()
    for aar in libs:
        if os.path.isdir(os.path.join(aar, "res")):
            out = os.path.join(lib_res_root, os.path.basename(aar))
            ids |= copy_res(aar, out)
            res_dirs.append(out)
    ids_dir = os.path.join(lib_res_root, "_ids", "values")
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")
    res_dirs.append(os.path.dirname(ids_dir))

    # aapt wants the manifest named AndroidManifest.xml, with nothing newer than API 29
    aapt_dir = os.path.join(target, "aapt")
    shutil.rmtree(aapt_dir, ignore_errors=True)
    os.makedirs(aapt_dir)
    aapt_manifest = os.path.join(aapt_dir, "AndroidManifest.xml")
    text = open(manifest, encoding="utf-8").read()
    text = re.sub(r'\s+android:(dataExtractionRules|foregroundServiceType|requestLegacyExternalStorage|usesCleartextTraffic)="[^"]*"', "", text)
    with open(aapt_manifest, "w", encoding="utf-8") as f:
        f.write(text)

    gen = os.path.join(target, "generated-r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "--no-crunch", "--auto-add-overlay", "-M", aapt_manifest, "-I", FRAMEWORK,
           "-F", apk, "-J", gen, "--output-text-symbols", aapt_dir, "-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(base, "src/main/assets")):
        cmd += ["-A", os.path.join(base, "src/main/assets")]
    subprocess.run(cmd, check=True)

    symbols = {}
    for kind, typ, name, value in read_symbols(os.path.join(aapt_dir, "R.txt")):
        symbols[(typ, name)] = value.replace("{ ", "{ ").strip()
    sources = [os.path.join(gen, "R.java")]  # aapt 1 writes the app's R at the top of -J
    for aar in libs:
        r_txt = os.path.join(aar, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            pkg = manifest_package(aar)
            if pkg != PACKAGE:
                wanted = [(k, t, n) for k, t, n, _ in read_symbols(r_txt)]
                path = os.path.join(gen, pkg.replace(".", "/"), "R.java")
                if not os.path.exists(path):
                    sources.append(write_r(pkg, symbols, wanted, gen))
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    subprocess.run(["javac", "-nowarn", "--release", "17", "-encoding", "UTF-8", "-d", classes] + sources, check=True)

    for aar in libs:
        unzip_classes(aar, classes)
    test_classes = os.path.join(target, "test-classes")
    for aar in aars("test-aars"):
        unzip_classes(aar, test_classes)
    props = os.path.join(test_classes, "com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, PACKAGE))


main()
