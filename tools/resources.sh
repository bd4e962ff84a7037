#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): Maven puts no AAR on a class path, so this unpacks
# each AAR copied to $1, puts its classes.jar on the class path (the test AARs of $1/test on the test
# class path), runs Debian's aapt on the app's and the AARs' resources and assets to make every R and the
# resources file $3, and tells Robolectric where that file lies.
set -euo pipefail
aar=$1 out=$2 apk=$3
res=() pkgs=()
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/assets"
for f in "$aar"/*.aar "$aar"/test/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  case $d in "$aar"/test/*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
  # unzip exits 11 on a classes.jar that holds nothing but META-INF (support-v4's).
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$d/res" ] && [ "$dest" = "$out/classes" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# The app's assets, with the Roboto fonts from Debian's fonts-roboto-unhinted under the names util/Roboto builds.
cp -r src/main/assets/. "$out/assets/"
cp /usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto*.ttf /usr/share/fonts/truetype/roboto/unhinted/Roboto*.ttf "$out/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$out/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$apk"
echo "android_resource_apk=$apk" > "$out/test-classes/com/android/tools/test_config.properties"
