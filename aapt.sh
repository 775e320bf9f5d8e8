#!/bin/sh
# Unpacks the AARs that Maven copied to target/dependency, then links the resources with aapt.
set -e
cd target
mkdir -p r classes
res= pkgs=
for a in dependency/*.aar; do
    d=${a%.aar}
    unzip -qo $a -d $d
    unzip -qo $d/classes.jar -d classes
    [ -d $d/res ] && res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -A ../src/main/assets --extra-packages "${pkgs#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
