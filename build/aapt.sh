#!/bin/sh
# Generates R for the app, the packages its files import R from and every unpacked AAR, and packs
# the resources, manifest and assets into target/resources.ap_ for Robolectric's binary mode.
set -e
cd "$(dirname "$0")/.."
pkgs=com.zenbefen.android.lib_base:com.zenbefen.android.lib_architecture:com.zenbefen.android.lib_hogeview:com.zenbefen.android.mod_home:com.zenbefen.android.comp_scan
res=""
for d in target/aar/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$pkgs"
