#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies put the AARs in target/aar/{main,test}.
# 1. classes.jar of each AAR -> target/classes (main) or target/test-classes (test).
# 2. aapt: app res + AAR res -> target/app.ap_ (binary resources for Robolectric) and R.java for the app
#    and for every AAR with a non-empty R.txt.
# 3. com/android/tools/test_config.properties tells Robolectric where the .ap_ is.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp"
RES=""; PKGS=""
for scope in main test; do
  [ $scope = main ] && OUT=$T/classes || OUT=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$OUT"; fi
    [ $scope = main ] || continue
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  done
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" ${PKGS:+--extra-packages ${PKGS#:}} \
  -F "$T/app.ap_"
echo "android_resource_apk=$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
