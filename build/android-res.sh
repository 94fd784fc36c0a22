#!/usr/bin/env bash
# Build step run by Maven. Maven puts no .aar on a classpath, so this unpacks each AAR that Maven
# copied to target/aar and puts its classes.jar on the classpath by unpacking it into target/classes
# (target/aar-test into target/test-classes for the "test" step); then aapt writes R.java for the app
# and for each library package, and the resources package that Robolectric loads.
set -euo pipefail
target="$1"; base="$2"; step="${3:-main}"
if [ "$step" = test ]; then aars="$target/aar-test"; classes="$target/test-classes"; else aars="$target/aar"; classes="$target/classes"; fi
mkdir -p "$classes"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  [ -f "$aar" ] || continue
  dir="${aar%.aar}"; rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
  if [ "$step" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 reads neither <id name=""/> nor a format on an android: attr
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s{(<attr\b[^>]*>)}{my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
[ "$step" = test ] && exit 0
gen="$target/generated-sources/r"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra"
