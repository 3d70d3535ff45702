#!/usr/bin/env bash
# Called by Maven (generate-sources): puts each AAR's classes on the class paths (Maven itself
# leaves AARs off) and runs Debian's aapt to make R for the app and for each library with
# resources, the resource package (.ap_) and the file by which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=in.cylatia.socialize
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    case $name in
        monitor-*|espresso-*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && [ ! -f "$jar.done" ] && unzip -q -o "$jar" -d $dest && touch "$jar.done"
    done
    if [ $dest = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --min-sdk-version 15 --target-sdk-version 22 \
    --custom-package $PKG --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/socialize.ap_
# The app keeps its own Manifest class (the C2D_MESSAGE permission name): drop aapt's copy.
rm -f $T/generated-sources/r/in/cylatia/socialize/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/socialize.ap_
android_custom_package=$PKG
PROPS
