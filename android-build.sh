#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every AAR to target/aar/{main,test}/<artifactId>-<version>.aar.
#   0. unzips each AAR into target/aar/{main,test}/<artifactId>-<version>/;
#   1. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#      target/classes (main) or target/test-classes (test-only AARs);
#   2. compiles app + library resources with aapt (v1) into target/android/resources.ap_,
#      generating R.java for the app package and for every library package;
#   3. writes com/android/tools/test_config.properties so Robolectric loads that apk.
# usage: android-build.sh BASEDIR TARGETDIR
set -euo pipefail
base=$1
target=$2
aar=$target/aar
gen=$target/generated-sources/aapt-libs
out=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$gen" "$out"
mkdir -p "$gen" "$out" "$target/classes" "$target/test-classes/com/android/tools"

# 0. unpack
for f in "$aar"/main/*.aar "$aar"/test/*.aar; do
  [ -f "$f" ] || continue
  rm -rf "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
  # aapt v1 knows no <id name="x"/> shorthand (aapt2 does): write it as <item type="id">
  if [ -d "${f%.aar}/res" ]; then
    find "${f%.aar}/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # framework-res.apk is API 29: drop references to android attrs it lacks (android:lStar is API 31)
    find "${f%.aar}/res" -name '*.xml' -exec sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d; s# android:lStar="[^"]*"##g' {} +
  fi
done

# 1. classes
for scope in main test; do
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for d in "$aar/$scope"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
  done
done

# 2. resources: app first (wins over libraries), then each AAR's res/.
# The app's res/ is copied with a public.xml made from the checked-in R.java, so every id it names keeps its value.
rm -rf "$out/res" && cp -r "$base/src/main/res" "$out/res"
python3 "$base/public-xml.py" "$base/src/main/java/com/tordabex/R.java" "$out/res"
res_args=(-S "$out/res")
pkgs=()
for d in "$aar"/main/*/ "$aar"/test/*/; do
  [ -d "$d" ] || continue
  [ -d "${d}res" ] && res_args+=(-S "${d}res")
  if [ -s "${d}R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -A "$base/src/main/assets" \
  -F "$out/resources.ap_"
# the checked-in R.java is the app's: keep only the libraries' R classes
rm -f "$gen/com/tordabex/R.java"

# 3. Robolectric config (read from the test class path)
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
echo "android-build: $(ls "$aar"/main/*.aar | wc -l) main + $(ls "$aar"/test/*.aar 2>/dev/null | wc -l) test AARs; R for $pkg and ${#pkgs[@]} library packages"
