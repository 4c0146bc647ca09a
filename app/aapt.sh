#!/bin/bash
# Links the app's resources with those of the AARs (unpacked by libs/unpack-aars.sh) against
# Debian's framework-res.apk: R.java for the app and for every AAR that has resources, the resource
# apk, and the test_config.properties through which Robolectric finds the manifest and that apk.
set -eu
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
out=$app/target
res=(-S "$root/src/main/res")
packages=()
for dir in "$root"/libs/target/aar-res/*; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.dorrovio.carmall
PROPERTIES
