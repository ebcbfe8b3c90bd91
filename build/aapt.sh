#!/usr/bin/env bash
# Explodes the AARs, makes R.java for the app and each library package with aapt, writes Robolectric's
# test_config.properties, and makes the certificate of the school server replacement (stubs/).
# Usage: aapt.sh <project dir> <app package>
set -euo pipefail
base=$1 pkg=$2 t=$1/target
explode() { # $1 aar folder, $2 output folder
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    d=$2/$(basename "$f" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; (cd "$d" && jar xf "$f"); }
  done
}
explode "$t/aar-files/main" "$t/aars"
explode "$t/aar-files/test" "$t/test-aars"
zip -q -d "$t/kotlin-plugins/android-all-nokotlinmodule.jar" 'META-INF/*.kotlin_module' >/dev/null 2>&1 || true

args=() pkgs=()
for d in "$t"/aars/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && args+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -S "$base/src/main/res" "${args[@]}"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
EOF

# The certificate of the school server replacement, for every host name in stubs/hosts.
if [ ! -f "$t/stubs-cert.p12" ] && [ -f "$base/stubs/hosts" ]; then
  san=$(awk '/^127/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (i > 2 ? "," : ""), $i}' "$base/stubs/hosts")
  keytool -genkeypair -alias school -keyalg RSA -keysize 2048 -validity 3650 -dname CN=school.example \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$t/stubs-cert.p12" -storepass changeit -keypass changeit >/dev/null
fi
