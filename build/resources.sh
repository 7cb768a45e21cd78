#!/bin/sh
# Makes R and the resource package with Debian's aapt, and the test_config.properties that tells
# Robolectric where they are. $1: the build directory.
set -e
d=$1
mkdir -p "$d/generated-sources/r" "$d/test-config/com/android/tools"
aapt package -f -m -J "$d/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$d/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ixtenix.tomsmessengerfree\n' \
  "$d/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > "$d/test-config/com/android/tools/test_config.properties"
