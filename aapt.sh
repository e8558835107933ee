#!/bin/bash
# Links the app resources with Debian aapt. Run by Maven (generate-sources, maven-antrun-plugin) after maven-dependency-plugin copied every resolved AAR
# to target/aars and API 31 framework resources (resources.arsc + manifest of android-all 12) to target/framework-res.
# 1. unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes, so javac and surefire see them;
# 2. links app + AAR resources once with Debian's aapt (v10) -> target/resources.ap_ and R.java for the app package
#    and every AAR package (--extra-packages), compiled into target/classes;
# 3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
set -euo pipefail
cd "$(dirname "$0")"
T=target res=(-S src/main/res) pkgs=() assets=()
rm -rf $T/aar $T/r $T/ids
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar)
  mkdir -p $d && unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
done
# aapt2-only syntax that aapt 10 rejects, rewritten to the aapt 10 form (same resources, same R fields):
# <id name=".."/> -> <item type="id" .../>;  format= on an android: attr inside a declare-styleable
find $T/aar -path '*/res/values*/*.xml' -exec sed -i -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
# aapt 10 rejects @id/x when the layout declares @+id/x further down: declare all AAR layout ids up front
mkdir -p $T/ids/values $T/r
{ echo '<resources>'; grep -rhoE '@\+id/\w+' $T/aar/*/res/layout* 2>/dev/null | sort -u \
  | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#' || true; echo '</resources>'; } > $T/ids/values/ids.xml
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -0 wav --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" -S $T/ids \
  "${assets[@]}" -I $T/framework-res -J $T/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d $T/classes $(find $T/r -name R.java)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.privivex.android
P
