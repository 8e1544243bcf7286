#!/bin/bash
# Unpacks the classes of each AAR into target/classes and compiles the resources of the app and its AARs.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-resources/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in $T/aar/*.aar; do
  a=$T/aar/$(basename "$f" .aar); mkdir -p "$a"; unzip -qo "$f" -d "$a"
  if [ -f "$a/classes.jar" ]; then unzip -qo "$a/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then
    res+=(-S "$a/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1))
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages $extra} -F $T/resources.ap_
cat > $T/generated-resources/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.melvolin.smarrt
P
