#!/bin/bash
# Unpacks the AARs Maven copied to target/aars, makes R with Debian's aapt from src/main/res and
# the AARs' res, and makes the localhost key pair the stand-in server and the test JVM share.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r

unpack() { # aar, class output
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    true
}

RES=()
PKGS=()
for a in $T/aars/main/*.aar; do
    unpack "$a" $T/classes
    d=$T/aar/$(basename "$a" .aar)
    if [ -d "$d/res" ]; then
        # aapt 1 does not know aapt2's <id name="x"/> shorthand
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        RES+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.recyclerview ]; then PKGS+=("$pkg"); fi
done
for a in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-aar-classes
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$EXTRA" -F $T/resources.ap_

if [ ! -f $T/localhost.p12 ]; then
    keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
        -keystore $T/localhost.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
