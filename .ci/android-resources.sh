#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR dependencies that Maven lists in target/aars-*.txt,
# puts their classes on the class path, and runs aapt over the app's and the AARs' resources to
# make R (target/generated-sources/r) and the resources apk Robolectric reads (target/resources.ap_).
set -euo pipefail
framework=$1
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
packages=(com.zalletra.guestassistant com.zalletra.checkinbguest com.xtourmaker.zalletra)

unpack() { # $1: the AAR, $2: where its classes go; prints the folder it was unpacked in
    local d="$t/aar/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$1" -d "$d"
        # aapt 1 does not read aapt2's <id name="x"/> shorthand
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$d"
}

main_aars=$(tr ':' '\n' < "$t/aars-main.txt")
for aar in $main_aars; do
    d=$(unpack "$aar" "$t/classes")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$t/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/resources.ap_"
