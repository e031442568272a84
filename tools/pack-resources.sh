#!/bin/sh
# Unpacks the support libraries' AARs and packs src/main/res with Debian's aapt so that every
# resource gets the id that the committed src/main/java/com/velmerex/R.java names.
set -eu
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/aapt"

# 1. AARs: classes into the class path, res and manifest package for aapt.
res_dirs=""; pkgs=""
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); d="$t/aar/$name"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then
      case "$name" in androidx.test.*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
      (cd "$out" && jar xf "$d/classes.jar" && rm -rf META-INF)
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res_dirs="$res_dirs -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="${pkgs:+$pkgs:}$p"
  fi
done

# 2. Pass 1: the names that res/ defines.
rm -rf "$t/aapt/names" "$t/aapt/pinned" "$t/generated-sources/aapt"
mkdir -p "$t/aapt/names" "$t/aapt/pinned/values" "$t/generated-sources/aapt"
aapt package -f -m -J "$t/aapt/names" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  $res_dirs --auto-add-overlay -I "$fw"

# 3. Pin each defined name to the id that the committed R.java gives it.
awk '
  function typeline(line) { if (match(line, /class [a-z]+/)) return substr(line, RSTART + 6, RLENGTH - 6); return "" }
  FNR == 1 { file++ }
  /static final class/ { type = typeline($0); next }
  type == "" || type == "styleable" { next }
  /static final int / {
    line = $0; gsub(/[ \t;]/, "", line); sub(/.*staticfinalint/, "", line)
    split(line, kv, "="); v = kv[2]; gsub(/_/, "", v)
    if (file == 1) defined[type "/" kv[1]] = 1
    else if ((type "/" kv[1]) in defined && !((type "/" kv[1]) in done)) {
      done[type "/" kv[1]] = 1
      if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", kv[1]
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, kv[1], v
    }
  }
  BEGIN { print "<resources>" } END { print "</resources>" }
' "$t/aapt/names/com/velmerex/R.java" "$base/src/main/java/com/velmerex/R.java" > "$t/aapt/pinned/values/public.xml"

# 4. Pass 2: the packed table, yb.lib.R and the libraries' R classes.
aapt package -f -m -J "$t/generated-sources/aapt" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$t/aapt/pinned" $res_dirs --auto-add-overlay -I "$fw" \
  --custom-package yb.lib ${pkgs:+--extra-packages $pkgs} -A "$base/src/main/assets" -F "$t/aapt/resources.ap_"

# 5. Robolectric finds the packed resources through this file.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/aapt/resources.ap_
android_custom_package=com.velmerex
PROPS
