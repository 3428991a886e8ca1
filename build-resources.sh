#!/bin/sh
# Unpacks the support library's AARs (classes into target/classes) and makes the app's R, every
# library's R and the compiled resources (target/resources.ap_) in one call of Debian's aapt.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x
mkdir -p aar-x classes generated-sources/r
res=""
pkgs=""
for aar in aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "${pkgs#:}"
