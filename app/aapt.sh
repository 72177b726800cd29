#!/usr/bin/env bash
# Android build steps Maven lacks, run by maven-antrun-plugin in generate-sources:
#  1. aapt: R.java for the app and for every library package, and the binary resource apk
#     (resources.ap_), from src/main/res overlaid on the res/ of the AARs that the libs module unpacked;
#  2. Robolectric's com/android/tools/test_config.properties;
# Usage: aapt.sh <basedir> <build dir> <unpacked AARs dir>
set -euo pipefail
base=$1; out=$2; aars=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res=(-S "$base/src/main/res")   # first -S has priority; the libraries' res are overlays
pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
  -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"

cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.dranovik.app
CFG

