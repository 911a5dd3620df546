#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes on the class paths, and has Debian's aapt make R and the
# resource package that Robolectric reads (its test_config.properties points at it).
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$t/aar/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    classes=$t/classes
    if [ "$scope" = test ]; then classes=$t/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ "$scope" = compile ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.taltanix.daijia.consumer.sxqytfclient
PROPS
