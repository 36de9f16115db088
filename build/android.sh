#!/bin/bash
# Android build steps that Maven has no plug-in for: unpacks the AARs that the
# dependency plug-in copied to target/aars, puts their classes on the class path,
# makes R and resources.ap_ with Debian's aapt, and makes the test server's
# self-signed certificate.  Called by pom.xml at generate-sources.
set -euo pipefail
target="$1"
password="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/aapt"
res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  classes="$target/classes"
  case "$name" in androidx.test.*) classes="$target/test-classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/aapt" \
  -F "$target/aapt/resources.ap_" \
  --extra-packages "$extra"
cp "$base/src/main/AndroidManifest.xml" "$target/aapt/AndroidManifest.xml"

# The replacement server's certificate for 127.0.0.1, trusted by the test JVM.
tls="$target/tls"
if [ ! -f "$tls/truststore.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=127.0.0.1 -ext SAN=IP:127.0.0.1,DNS:localhost \
    -keystore "$tls/server.p12" -storetype PKCS12 -storepass "$password" -keypass "$password" >/dev/null 2>&1
  keytool -exportcert -alias server -keystore "$tls/server.p12" -storetype PKCS12 \
    -storepass "$password" -file "$tls/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$tls/server.cer" \
    -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass "$password" >/dev/null 2>&1
fi
