#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar
# (and the test-only ones in target/aar-test), puts their classes.jar on the class path, and makes
# R.java and the resource APK with Debian's aapt from src/main/res plus every AAR's res.
set -e
cd "$(dirname "$0")"
T=target
RES=""
PACKAGES=""
mkdir -p $T/unpacked $T/classes $T/test-classes $T/generated-sources/r
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  dir=$T/unpacked/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  out=$T/classes
  case "$aar" in $T/aar-test/*) out=$T/test-classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out; fi
  if [ -d "$dir/res" ] && [ $out = $T/classes ]; then
    # aapt v1 reads ids only as <item type="id" .../>.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    RES="$RES -S $dir/res"
    PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $RES -A src/main/assets --extra-packages "${PACKAGES#:}" \
  -m -J $T/generated-sources/r -F $T/resources.apk
