#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts none on a class path): their classes go into the
# build's classes folder, their res/ folders into one aapt run that makes net.aircave.R, the R of
# every AAR package with resources, and the resource apk that Robolectric reads.
# Arguments: AAR folder, classes folder, generated sources folder, resource apk.
set -eu
aars=$1 classes=$2 gen=$3 apk=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$gen"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk"
