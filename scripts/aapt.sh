#!/usr/bin/env bash
# Unpacks the AAR libraries Maven copied into <target>/aar, puts their classes on the class path, and runs aapt (v1)
# once over the app's and the libraries' resources: it generates both R classes of the app and every library's R, the
# resource table Robolectric reads, and Robolectric's test_config.properties.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
root=$(pwd)
classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$gen"
res_args=(); packages=(com.renretia.apps.footballgeneral)
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      # aapt2-only forms that aapt v1 rejects
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$classes/com/android/tools"
{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  [ -d src/main/assets ] && echo "android_merged_assets=$root/src/main/assets"
} > "$classes/com/android/tools/test_config.properties"
