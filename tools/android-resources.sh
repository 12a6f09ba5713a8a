#!/bin/sh
# Build step (Maven's generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes into target/classes, patches the two resource forms Debian's aapt 1 can't read,
# makes R for the app and every AAR package plus target/resources.ap_, and writes Robolectric's test_config.
set -e
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=""
for a in $T/aars/*.aar; do
  [ -e "$a" ] || continue
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' | while read f; do
        sed -i -e '/<attr name="android:lStar"/d' \
               -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' "$f"
      done
    fi
    touch "$d"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to the test classes.
for a in $T/aars-test/*.aar; do
  [ -e "$a" ] && [ ! -e "$T/aars/$(basename "$a")" ] || continue
  unzip -q -o -p "$a" classes.jar > $T/test-aar.jar && unzip -q -o $T/test-aar.jar -d $T/test-classes -x 'META-INF/*'
done
rm -f $T/test-aar.jar
PKGS=ru.pelraro.mrgservice.support$PKGS
aapt package -f -m --auto-add-overlay ${PKGS:+--extra-packages $PKGS} \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=ru.quarorel.chgkonline
EOP
