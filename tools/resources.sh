#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class paths,
# copies the jQuery asset, makes R and the resource APK with aapt, and writes Robolectric's test config.
set -euo pipefail
B=$1
cd "$(dirname "$0")/.."
res=(-S src/main/res)
pkgs=()
for a in "$B"/aars/*/*.aar; do
  [ "$a" -ot "${a%.aar}" ] || { rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; }
done
for d in "$B"/aars/main/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for d in "$B"/aars/test/*/; do
  [ -d "$B/aars/main/$(basename "$d")" ] || [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$B/test-classes"
done
mkdir -p "$B/assets/real_library" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
cp "$B/jquery/META-INF/resources/webjars/jquery/3.4.1/jquery.min.js" "$B/assets/real_library/jquery-3.4.1.min.js"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$B/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_resource_apk=$B/resources.ap_
android_custom_package=com.tellelia.doctruyentranhonline
PROPS
