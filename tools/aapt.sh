#!/usr/bin/env bash
# Links the app's resources and assets with those of each AAR that Maven copied into
# <target>/aar, through Debian's aapt (packages aapt, android-framework-res): R for the app and
# for each AAR's package, and the resource apk that Robolectric reads. Each AAR's classes.jar goes
# onto the class path (target/classes), since Maven puts no AAR there.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
config=$target/test-classes/com/android/tools/test_config.properties
# Nothing to do while the resource apk is newer than everything it is made from.
if [ -f "$config" ] && [ -f "$target/resources.ap_" ] && [ -z "$(find "$root/src/main/res" "$root/src/main/assets" \
    "$root/src/main/AndroidManifest.xml" "$target/aar" "$0" -newer "$target/resources.ap_" -print -quit)" ]; then
  exit 0
fi
res=$target/aar-res
rm -rf "$gen" "$res" "$target/aar-unpacked"
mkdir -p "$gen" "$res" "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools"
args=()
packages=()
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  dir=$target/aar-unpacked/$name
  unzip -qo "$file" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$res/$name"
    # aapt 1 rejects <id name="x"/> inside values; it takes <item type="id" name="x"/>.
    find "$res/$name" -path '*/values*' -name '*.xml' \
      -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
    args+=(-S "$res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${args[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$config" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.torvalio.activity
PROPS
