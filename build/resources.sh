#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes into target/classes, res for aapt), runs Debian's aapt 1
# to make R and the resource apk, and writes the Robolectric test config that points at them.
set -euo pipefail
aars=$1 target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked gen=$target/generated-r classes=$target/classes
rm -rf "$work" "$gen" && mkdir -p "$work" "$gen" "$classes" "$target/test-config/com/android/tools"
resdirs=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir=$work/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' -d "$classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects a few newer forms: format on android: attrs, <id name>, and forward "@id/" refs
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.photo.translation | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package com.photo.translation --extra-packages "$extra" -F "$target/resources.ap_"
find "$gen" -name R.java > "$target/r-sources.txt"
javac -nowarn -d "$classes" @"$target/r-sources.txt"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.photo.translation
PROPS
