#!/usr/bin/env bash
# Builds the Android side of the app without the Android Gradle plugin: joins the unpacked AARs'
# classes into the class output, and has Debian's aapt make R.java and the resource package that
# Robolectric reads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
base=$1
out=$2
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/assets"
res=(-S "$base/src/main/res")
pkgs=()
for file in "$out"/aar-files/*.aar; do
  aar="$out/aars/$(basename "$file" .aar)"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
  for lib in "$aar"/libs/*.jar; do
    [ -f "$lib" ] && unzip -qo "$lib" -d "$out/classes"
  done
  rm -rf "$out/classes/META-INF"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
