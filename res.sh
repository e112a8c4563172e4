#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars, puts their classes into TARGET/classes and
# compiles the app's and the AARs' resources with aapt into TARGET/resources.ap_ and the R classes.
# Usage: res.sh TARGET FRAMEWORK_RES_APK
set -e
target=$1
framework=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
packages=com.renvotro.renvotroCamera:com.xiaopo.flying.sticker
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" -A src/main/assets -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$packages"
