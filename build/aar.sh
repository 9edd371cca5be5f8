#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes, then compiles the app's and the AARs' resources with aapt
# into target/app.apk and their R classes, and points Robolectric at them.
set -e
cd target
mkdir -p classes test-classes/com/android/tools gen
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  dest=classes; case $aar in *monitor*) dest=test-classes;; esac
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
  [ -d "$dir/res" ] || continue
  rm -rf "$dir"/res/*-v3?
  find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#;
    s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' {} +
  res+=(-S "$dir/res")
  [ ! -s "$dir/R.txt" ] || packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F app.apk
rm gen/biz/qualerix/lte/R.java
javac -nowarn -d classes $(find gen -name R.java)
printf '%s\n' "android_merged_manifest=$PWD/../src/main/AndroidManifest.xml" "android_merged_assets=$PWD/../src/main/assets" \
  "android_resource_apk=$PWD/app.apk" android_custom_package=biz.qualerix.lte > test-classes/com/android/tools/test_config.properties
