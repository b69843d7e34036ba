#!/bin/bash
# Unpacks the AAR dependencies into the class output (test ones beside it, for surefire's class path) and makes R and the resource package with aapt.
set -e
T=${1:-$PWD/target}
mkdir -p $T/classes $T/test-classes $T/aar-test-classes $T/generated-sources/r $T/aar-x
RES_ARGS=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/aar-test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    x=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    fi
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ $kind = main ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && RES_ARGS+=(-S "$x/res")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages com.school.spot.reading:com.talnorio.android.framework:android.support.v7.recyclerview \
  -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=lannelix.en.jj3q.three.down
PROPS
