#!/bin/bash
# Builds the resource table and the R classes with Debian's aapt (BUILD-NOTES 5 to 8). Maven runs it in
# generate-sources, after it has copied the AARs to target/aars.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aars/*.aar; do
  unzip -q -o "$f" -d "$T/aar/$(basename "$f" .aar)"
done
# aapt v1 does not read aapt2's <id name="x"/>.
find $T/aar -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' {} +
# framework-res.apk is API 29: a package that declares android:attr/lStar (API 31) for core's colours.
aapt package -f -x -M aapt-compat/AndroidManifest.xml -S aapt-compat/res -I $FW -F $T/lstar.apk
res=()
packages=()
for d in $T/aar/*; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I $FW -I $T/lstar.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# The app's own R class is the committed src/main/java/com/ralmelin/level/R.java.
rm $T/generated-sources/r/com/ralmelin/level/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralmelin.level
PROPS
