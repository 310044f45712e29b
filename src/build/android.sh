#!/usr/bin/env bash
# Android's build steps that Maven has no plugin for, run by the pom in generate-sources:
# unpack the AARs, compile the AIDL files with Debian's aidl, and the app's resources with the
# support library's with Debian's aapt into R and a resources apk that Robolectric reads.
set -e
top=$(cd "$(dirname "$0")/../.." && pwd)
cd "$top"
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/generated-sources/aidl
for dir in main test; do
    for aar in $t/aar-$dir/*.aar; do
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d" && unzip -qo "$aar" -d "$d"
        classes=$t/classes; [ $dir = test ] && classes=$t/test-aar-classes
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $classes
    done
done
aidl --lang=java -I src/main/aidl -o $t/generated-sources/aidl $(find src/main/aidl -name '*.aidl')
lib=$t/aar/com.android.support
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res -S $lib.appcompat-v7-28.0.0/res -S $lib.support-compat-28.0.0/res \
    -S $lib.coordinatorlayout-28.0.0/res \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/app-res.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/$t/app-res.apk
android_custom_package=com.galtevik.app.chungjucall_apptaxi
END
