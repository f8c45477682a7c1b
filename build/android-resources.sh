#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources.
#  1. unpacks each AAR copied by maven-dependency-plugin into its own folder;
#  2. extracts classes.jar and libs/*.jar of main AARs into target/classes and of test AARs
#     (androidx.test:monitor, brought by Robolectric) into target/test-classes: Maven puts no AAR on a class path;
#  3. links the app's resources over those of every main AAR with Debian's aapt, against Debian's
#     framework-res.apk (aapt can't read the android-all jar): R.java for the app package and for each
#     AAR's package (--extra-packages; AAR classes.jar have no R classes), and a binary resources apk
#     (resources.arsc + compiled XML + binary manifest) that Robolectric loads in its BINARY resources mode.
set -euo pipefail
: "${MANIFEST:?}" "${RES_DIR:?}" "${AAR_FILES:?}" "${AAR_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
: "${FRAMEWORK_RES:?}" "${GEN_DIR:?}" "${OUT_APK:?}"
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
command -v "$JAR" >/dev/null || JAR=jar

unpack_aars() { # $1 = scope (main|test), $2 = classes dest
  local scope=$1 dest=$2 aar name d j
  mkdir -p "$dest"
  [ -d "$AAR_FILES/$scope" ] || return 0
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d="$AAR_DIR/$scope/$name"
    if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$aar")
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        (cd "$dest" && "$JAR" xf "$j")
      done
      rm -rf "$dest/META-INF/MANIFEST.MF"
      touch "$d/.unpacked"
    fi
  done
}
# The local server's self-signed certificate for 127.0.0.1 (its key store is the app's trust store too)
if [ -n "${KEYSTORE:-}" ] && [ ! -f "$KEYSTORE" ]; then
  mkdir -p "$(dirname "$KEYSTORE")"
  keytool -genkeypair -keystore "$KEYSTORE" -storetype PKCS12 -storepass changeit -alias local -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=127.0.0.1 -ext san=ip:127.0.0.1,dns:localhost >/dev/null 2>&1
fi
unpack_aars main "$CLASSES_DIR"
unpack_aars test "$TEST_CLASSES_DIR"

# Resource dirs: the app's first (it wins), then each main AAR's non-empty res/ (sorted);
# the package of each such AAR gets its own R class (--extra-packages).
res_dirs=("$RES_DIR")
pkgs=()
if [ -d "$AAR_DIR/main" ]; then
  while IFS= read -r man; do
    d=$(dirname "$man")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$man" | head -n1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_dirs+=("$d/res")
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done < <(find "$AAR_DIR/main" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | LC_ALL=C sort)
fi
pkgs+=(${APP_EXTRA_PACKAGES:-})
extra=$(IFS=:; echo "${pkgs[*]:-}")
ASSETS_DIR=${ASSETS_DIR:-$(dirname "$MANIFEST")/assets}

rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR" "$(dirname "$OUT_APK")"
# aapt (v1): with several -S, the first one that has a resource wins
res_args=()
for d in "${res_dirs[@]}"; do res_args+=(-S "$d"); done
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$MANIFEST" "${res_args[@]}" -I "$FRAMEWORK_RES"
      -J "$GEN_DIR" -F "$OUT_APK")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
[ -d "$ASSETS_DIR" ] && args+=(-A "$ASSETS_DIR")
"$AAPT" "${args[@]}"
echo "aapt: linked ${#res_dirs[@]} res dirs; R.java for the manifest package and ${#pkgs[@]} AAR packages"
