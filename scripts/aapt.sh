#!/usr/bin/env bash
# Build step run by Maven at generate-sources (exec-maven-plugin):
# unpacks each AAR that copy-dependencies put in target/aar, puts its classes.jar on the class path
# (target/classes), runs Debian's aapt over src/main/res and the AARs' res, writes R for the app and
# for each library, the resources package, and Robolectric's test_config.properties.
# BUILD_DIR (default: target) lets a check run elsewhere.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${BUILD_DIR:-$base/target}
aars=$base/target/aar
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-unpacked"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar-unpacked/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"; done
  case "$name" in support-compat-*|recyclerview-v7-*) continue;; esac  # classes only: their attributes clash with androidx's
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$out/classes/META-INF"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.mitetor.weather.channel.accu.liveradarmaps.pro
PROPS
