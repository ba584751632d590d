#!/usr/bin/env bash
# Run by the Maven build (generate-sources): puts the classes of each unpacked aar on the
# classpaths, has Debian's aapt make every R and the packed resources, and writes the
# test_config.properties through which Robolectric finds them; and the key of the stand-in app
# server's https side, which the tests' JVM trusts (-Djavax.net.ssl.trustStore).
set -euo pipefail
out=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=()
for file in "$out"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar="$out/aars/$name/"
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  dest="$out/classes"
  case $name in monitor|tracing|espresso-*) dest="$out/test-classes" ;; esac   # test scope only
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$dest" && unzip -qo "$jar")
  done
  [ -d "${aar}res" ] && res_args+=(-S "${aar}res")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:com.yy.androidlib.widget:com.yy.vip.udb:com.andexert.library:com.melnykov.fab
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.yy.vip.app.photo
PROPS
tls="$out/stub-tls.p12"
# made anew when this script is newer (a key made before holds the names it gave then)
[ "$tls" -nt "$0" ] || { rm -f "$tls"; keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=m.vip.example -ext SAN=dns:m.vip.example,dns:api.photoapp.example,dns:api.example -storetype PKCS12 -keystore "$tls" \
  -storepass stubpass -keypass stubpass >/dev/null; }
