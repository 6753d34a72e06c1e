#!/usr/bin/env bash
# Build step (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# <target>/aars, puts their classes in <target>/classes, and links src/main/res with their res/
# through Debian's aapt, giving R.java for the app, each AAR package and the packages the sources import.
set -euo pipefail
target=${1:-target}
aars="$target/aars"; out="$target/aar"; gen="$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-classes" "$gen"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Debian's aapt 1 rejects <id name="x"/> in newer values files
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' {} +
  fi
  classes="$target/classes"; case "$name" in monitor-*) classes="$target/test-classes";; esac  # test-only AAR
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
packages+=(com.kakao.sdk.friend com.igaworks.adpopcorn com.prilatec.adapter.fnc)
extra=$(IFS=:; echo "${packages[*]}")
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra" > "$target/aapt.log" 2>&1; then
  cat "$target/aapt.log" >&2; exit 1
fi
