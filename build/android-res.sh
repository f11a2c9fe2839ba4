#!/usr/bin/env bash
# Runs in the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes into target/classes, and runs aapt once over our resources and
# theirs, which makes the R classes and the resource package that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

mkdir -p "$target/classes" "$target/aar-x" "$target/generated-sources/r" "$target/aapt"
res_args=()
packages=(com.pn.sdk com.example.launchlibrary com.qk.game)
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-x/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # Old aapt rejects android:lStar (a local attr keeps R's field) and <id name=".."/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
            -e 's/android:lStar"/android_lStar"/g' \
            -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

rm -rf "$target/assets" && mkdir -p "$target/assets"
cp -r "$base/src/main/assets/." "$target/assets/" 2>/dev/null || true

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
