#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (app) and target/aar-test (tests), puts their classes
# on the class paths, and links the app's res/ with theirs through Debian's aapt: final-int R classes for
# the app and each library package, and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-test-classes $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$d"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    case "$aar" in
        $T/aar-test/*) out=$T/aar-test-classes ;;
        *) out=$T/classes ;;
    esac
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out"; fi
    if [ "$out" = "$T/classes" ]; then
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
