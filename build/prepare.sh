#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AndroidX AARs onto the class paths, links the resources with
# Debian's aapt into R classes and a resources apk for Robolectric, and builds the native stand-in.
set -euo pipefail
target=$1; javahome=$2; base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/native" "$target/generated-sources/r"
res=(); pkgs=()
for aar in "$target"/aar-all/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/unpacked/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  if [ -f "$target/aar/$name.aar" ]; then out="$target/classes"; else out="$target/test-classes"; fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -f "$target/aar/$name.aar" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.cyneren
PROPS
gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" -o "$target/native/libDexReader.so" \
  "$base/stubs/native/dexreader.c" -lz
