#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt, each resource pinned to the id R.java gives it (R.java stays as it is),
# and tells Robolectric where the manifest and the resource package are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/res
rm -rf "$out" && mkdir -p target && cp -r src/main/res "$out"

# name type pairs that res/ defines: files (layout/foo.xml -> layout foo) and values entries
defined=$( { for f in "$out"/*/*; do d=$(basename "$(dirname "$f")"); [ "${d%%-*}" = values ] && continue
               n=$(basename "$f"); echo "${d%%-*} ${n%%.*}"; done
             sed -n 's/.*<\(string\|drawable\|style\|color\|dimen\|array\|string-array\|integer-array\) name="\([^"]*\)".*/\1 \2/p;
                     s/.*<item name="\([^"]*\)" type="\([^"]*\)".*/\2 \1/p; s/.*<item type="\([^"]*\)" name="\([^"]*\)".*/\1 \2/p' \
               "$out"/values*/*.xml | sed 's/^\(string\|integer\)-array /array /'; } | sort -u)

awk -v defined="$defined" '
  BEGIN { n = split(defined, d, "\n"); for (i = 1; i <= n; i++) have[d[i]] = 1
          print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  /public static final class/ { type = $5 }
  /public static final int/ { split($5, kv, "="); name = kv[1]; id = kv[2]; sub(/;.*/, "", id)
    if (type == "id" && !have["id " name]) print "    <item type=\"id\" name=\"" name "\"/>"
    if (type == "id" || have[type " " name]) print "    <public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>" }
  END { print "</resources>" }' src/main/java/com/Android/elecfeeinfosystem/R.java > "$out/values/public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$out" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.Android.elecfeeinfosystem
PROPS
