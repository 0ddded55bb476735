#!/usr/bin/env bash
# Puts the AARs' classes on the class path, then makes R and the resource package with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=()
packages=()
for scope in compile test; do
    for aar in target/dependency/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=target/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        out=target/classes
        [ "$scope" = test ] && out=target/test-classes
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        if [ "$scope" = compile ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
