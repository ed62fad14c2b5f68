#!/usr/bin/env bash
# Unpacks the support libraries' AARs: classes into target/classes, resources linked with the app's by aapt into R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")"
S=() P=
for a in target/aars/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "com.calnovo.baselibrary${P}" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
# src/main/java holds the app's Manifest.java (the JPush permission): drop the ones aapt writes.
find target/generated-sources/r -name Manifest.java -delete
# AARs that only the tests use (androidx.test:monitor, brought by Robolectric): classes into target/test-classes.
for a in target/test-aars/*.aar; do
  [ -e "target/aars/${a##*/}" ] && continue
  unzip -qo "$a" classes.jar -d "${a%.aar}"
  unzip -qo "${a%.aar}/classes.jar" -d target/test-classes
done
# The backend stand-in's TLS key pair and the trust store the JVM uses to reach it (made here, never committed).
if [ ! -f target/tls/trust.p12 ]; then
  mkdir -p target/tls
  keytool -genkeypair -alias s -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.ecgcloud.example \
    -ext SAN=dns:api.ecgcloud.example,dns:api.ecg-service.example,dns:api.vendor.example -keystore target/tls/server.p12 \
    -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias s -keystore target/tls/server.p12 -storepass changeit -rfc > target/tls/server.pem
  keytool -importcert -noprompt -alias s -file target/tls/server.pem -keystore target/tls/trust.p12 -storetype PKCS12 -storepass changeit
fi
