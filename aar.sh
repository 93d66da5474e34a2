#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (no AAR goes on a class path) and makes R and the resource apk with aapt.
# Arguments: target folder, local repository, the main AARs, the test AARs.
set -e
out=$1 repo=$2
res="" packages=""
unpack() {
    for aar in $1; do
        dir=$out/aar/$(dirname "$(realpath --relative-to="$repo" "$aar")")
        mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    done
}
unpack "$4" "$out/test-classes"
res="" packages="" # the test AARs bring only classes, not resources for the app
unpack "$3" "$out/classes"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "${packages#:}" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evtavo.shop
END
