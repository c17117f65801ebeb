#!/usr/bin/env bash
# Run by Maven in generate-sources, after maven-dependency-plugin has copied the AARs into
# target/aar/main and target/aar/test. Maven puts no AAR on a class path, so this unpacks them:
# the main AARs' classes go to target/classes, the test-only ones' to target/test-classes. Then
# Debian's aapt builds R (into the folder given as $1) and target/resources.ap_ from the app's and
# the libraries' resources, and test_config.properties tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=$1
mkdir -p "$gen" target/classes target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in target/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar/unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    classes=target/test-classes
    if [ -e "target/aar/main/$name.aar" ]; then
        classes=target/classes
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
        fi
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
    "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.telberio.fingers.draw
PROPERTIES
