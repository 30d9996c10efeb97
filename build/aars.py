"""Unpacks each AAR that `mvn -Paars initialize` copied to target/aar: its res and manifest go to
target/aar/<name>/ for aapt, and the classes.jar of all of them merge into target/aar/classes.jar.
Debian's aapt is aapt1: values written for aapt2 get <item type="id"> for <id> and lose attributes
that a styleable lists twice or retypes from android:, and layouts may name an id before it is made."""


def styleable(match):
    seen, out = set(), []
    for line in match.group(0).split("\n"):
        attr = re.search(r'<attr name="([^"]+)"', line)
        if attr and attr.group(1) in seen and line.rstrip().endswith("/>"):
            continue
        if attr:
            seen.add(attr.group(1))
        out.append(line)
    return "\n".join(out)


def aapt1(path):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


import glob, io, os, re, zipfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
seen = set()
with zipfile.ZipFile("target/aar/classes.jar", "w", zipfile.ZIP_DEFLATED) as merged:
    for aar in sorted(glob.glob("target/aar/*.aar")):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            z.extractall("target/aar/" + name, [n for n in z.namelist() if n.startswith("res/") or n == "AndroidManifest.xml"])
            for values in glob.glob("target/aar/" + name + "/res/*/*.xml"):
                aapt1(values)
            if "classes.jar" not in z.namelist():
                continue
            with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as classes:
                for entry in classes.namelist():
                    if entry.endswith(".class") and entry not in seen:
                        seen.add(entry)
                        merged.writestr(entry, classes.read(entry))
