#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars: their classes go onto the class path (target/classes),
# their resources and assets are compiled with the app's by Debian's aapt, which writes R for the app and for each
# library package, and the resource file that Robolectric loads (test_config.properties).
set -euo pipefail
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$TARGET/aar" "$TARGET/aar-classes" "$TARGET/classes" "$TARGET/assets" "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools"
RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=(com.michaelflisar.dialogs com.michaelflisar.backupmanager com.heinrichreimersoftware.materialintro)
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$TARGET/assets/"
for aar in $(ls "$TARGET"/aars/*.aar | sort); do
    dir="$TARGET/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$TARGET/aar-classes" && rm -rf "$TARGET/aar-classes/META-INF"
    fi
    # the recurrence picker's layout needs a switch library that no registry serves; the app uses no recurrence picker
    rm -f "$dir/res/layout/recurrencepicker.xml"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$TARGET/assets/"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
cp -r -u "$TARGET/aar-classes/." "$TARGET/classes/"
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -A "$TARGET/assets" \
    -I "$FRAMEWORK" -J "$TARGET/generated-sources/r" \
    --custom-package com.michaelflisar.cosy --extra-packages "$EXTRA" \
    -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$TARGET/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.michaelflisar.cosy
PROPS
