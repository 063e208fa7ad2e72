#!/usr/bin/env bash
# Build step (run by exec-maven-plugin): unpacks each AAR dependency once, puts its classes into
# target/classes, and runs Debian's aapt over the own and the AARs' resources to make R and
# target/resources.ap_.  Arguments: AAR paths (":"-separated), own R packages, framework-res.apk.
set -euo pipefail
aars=$1 packages=$2 framework=$3
mkdir -p target/aar target/classes target/generated-sources/r
res=()
IFS=: read -ra list <<< "$aars"
for aar in "${list[@]}"; do
    dir=target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qq -o "$aar" -x 'jni/*' -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/MANIFEST.MF' -d target/classes
        done
        # aapt v1 reads neither these newer forms nor attributes newer than its framework.
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
            -e 's/"@id\//"@+id\//g' \
            -e 's/<attr name="android:lStar" *\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    fi
    # The support libraries' resources clash with their androidx twins; their classes still work.
    case "$aar" in */com/android/support/*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J target/generated-sources/r --extra-packages "$packages" -F target/resources.ap_
