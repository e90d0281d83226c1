#!/bin/bash
# Run by exec-maven-plugin after dependency:copy-dependencies put the AARs in target/dependency:
# unpack them, put their classes in target/classes, compile all res/ with Debian's aapt into
# target/resources.ap_ plus R.java for the app and each library package, point Robolectric at it.
set -e
cd target
mkdir -p r test-classes/com/android/tools
for aar in dependency/*.aar; do
  unzip -qo $aar -d ${aar%.aar}
  unzip -qo ${aar%.aar}/classes.jar -d classes
done
# aapt2-only syntax that aapt v1 rejects: <id name=..>, format= on android: attrs, @id/ before @+id/
find dependency -name '*.xml' -exec sed -i -e 's/<id /<item type="id" /' \
  -e 's/format="[^"]*" name="android:/name="android:/g' -e 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  $(printf ' -S %s' dependency/*/res) -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' dependency/*/AndroidManifest.xml | paste -sd:) \
  -J r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
EOT
