#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts their classes
# on the class path (target/classes), and compiles the app's and the libraries' resources with aapt in one run:
# R.java for com.talmeto and each library package with resources, and the resource apk Robolectric loads.
set -euo pipefail
FRAMEWORK_RES="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
aars="$t/android/aars"; ex="$t/android/exploded"; libres="$t/android/libres"
rm -rf "$ex" "$libres" "$t/generated-sources/aapt"
mkdir -p "$ex" "$libres" "$t/classes" "$t/generated-sources/aapt"
res_args=(-S "$base/src/main/res"); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); d="$ex/$name"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    r="$libres/$name/res"; mkdir -p "$r"; cp -r "$d/res/." "$r"
    find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$r" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$r")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" -I "$FRAMEWORK_RES" --extra-packages "$extra" \
  -J "$t/generated-sources/aapt" -F "$t/android/resources.ap_"
