#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied into target/aars and
# target/test-aars, puts their classes where javac and the tests find them, has Debian's aapt
# make R.java and the resources apk, and builds the MapKit JNI stand-in with gcc.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/native

unpack() { # aar, folder for its classes
    local dir=$T/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$dir"
}

RES=(-S src/main/res)
PACKAGES=()
for aar in $T/aars/*.aar; do
    dir=$(unpack "$aar" $T/classes)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES+=(-S "$dir/res"); fi
    PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done
for aar in $T/test-aars/*.aar; do
    unpack "$aar" $T/test-classes > /dev/null
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" "${ASSETS[@]}" \
    --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o $T/native/libmapkit.so stubs/mapkit/native/*.c
