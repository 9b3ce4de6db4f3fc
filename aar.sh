#!/bin/sh
# Run by exec-maven-plugin in generate-sources, cwd = project basedir: puts the AARs on the class
# paths and makes R with aapt.
# Input: AARs copied by maven-dependency-plugin into target/aar/main and target/aar/test.
set -eu
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# 1. Explode each AAR; its classes.jar (+ libs/*.jar) goes into the matching class output dir,
#    which Maven already puts on the compile / test class paths.
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; unzip -q "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
  done
done

# 2. aapt: app res first (it wins), then every library's res as overlays; one R.java per package
#    (app + each library with resources) with identical ids; resources.ap_ for Robolectric.
S=""; P=""
for d in $T/aar/main/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  S="$S -S ${d}res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${P#:}" \
  -F $T/resources.ap_

# 3. Robolectric's build-system API: binary resources from the apk.
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
