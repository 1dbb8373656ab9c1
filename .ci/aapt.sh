#!/bin/sh
# Makes R and target/resources.ap_ with Debian's aapt, and unpacks the aar libraries:
# their classes into the build, their resources into aapt. Run by Maven in generate-sources.
set -e
aar=$1; gen=$2; target=$3
classes=$target/classes; tests=$target/test-classes
mkdir -p "$gen" "$classes" "$tests/com/android/tools"
for name in abs sv4 crouton monitor; do
  rm -rf "$aar/$name" && mkdir -p "$aar/$name" && unzip -oq "$aar/$name.aar" -d "$aar/$name"
done
assets=; [ -d src/main/assets ] && assets='-A src/main/assets'
if ! aapt package -f -m --auto-add-overlay --extra-packages com.actionbarsherlock \
  -J "$gen" -F "$target/resources.ap_" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$aar/abs/res" $assets \
  -I /usr/share/android-framework-res/framework-res.apk >"$target/aapt.log" 2>&1; then
  cat "$target/aapt.log"; exit 1
fi
grep -v "libpng warning" "$target/aapt.log" || true
for jar in abs/classes.jar sv4/classes.jar sv4/libs/internal_impl-22.2.0.jar crouton/classes.jar; do
  unzip -oq "$aar/$jar" -d "$classes"
done
unzip -oq "$aar/monitor/classes.jar" -d "$tests"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.velvadex.android\n' \
  "$target/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > "$tests/com/android/tools/test_config.properties"
