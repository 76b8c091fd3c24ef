#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put into <build dir>/aars,
# puts their classes on the class path (androidx.test's apart, for surefire) and makes R and the resource
# APK that Robolectric loads with Debian's aapt.
set -euo pipefail
out=$1
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-aar-classes" "$out/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for a in "$out"/aars/*.aar; do
    n=$(basename "$a" .aar)
    d="$out/aar/$n"
    unzip -qo "$a" -d "$d"
    dest="$out/classes"
    case $n in androidx.test*) dest="$out/test-aar-classes" ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$dest" -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$out/generated-sources/r" -F "$out/app.ap_"
