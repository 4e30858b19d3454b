#!/usr/bin/env bash
# Builds what Gradle would: unpacks the AARs, compiles the resources with Debian's aapt,
# and extracts OpenCV's native library for this machine's arch.
# Usage: build/resources.sh <target dir> <opencv jar>
set -euo pipefail
target=$1
opencv_jar=$2
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/r-gen"
mkdir -p "$target/aar" "$target/r-gen" "$target/classes" "$target/native" "$target/robolectric-deps" \
         "$target/test-classes/com/android/tools"

res_args=(-S src/main/res)
extra=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in
    monitor-*|espresso-idling-resource-*)
      # Robolectric's own AARs go on surefire's additional classpath, not into the classes.
      cp "$dir/classes.jar" "$target/robolectric-deps/$name.jar"
      continue ;;
  esac
  (cd "$target/classes" && unzip -q -o "../aar/$name/classes.jar" -x 'META-INF/*')
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && (cd "$target/classes" && unzip -q -o "$lib" -x 'META-INF/*')
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    extra+=("$pkg")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$target/r-gen" -F "$target/resources.ap_"
# The app's own R stays the hand-written one in src/main/java.
rm -f "$target/r-gen/com/milera/byketang/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.milera.byketang
PROPS

case "$(uname -m)" in
  aarch64|arm64) arch=ARMv8 ;;
  *) arch=x86_64 ;;
esac
unzip -p "$opencv_jar" "nu/pattern/opencv/linux/$arch/libopencv_java490.so" > "$target/native/libopencv_java.so"
