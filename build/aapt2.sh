#!/bin/sh
# Unzips the AARs' classes (main ones into target/classes), compiles src/main/res with Debian's aapt2 into R classes and a resource APK, and hands the APK and the
# manifest to Robolectric (with the tests' assets laid over the app's). The ids that the committed R.java files hold are kept (--stable-ids).
set -e
out=target
for a in $out/aar/*.aar $out/aar-test/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -o -q $a classes.jar -d $d
done
for a in $out/aar/*.aar; do unzip -o -q ${a%.aar}/classes.jar -x 'META-INF/*' -d $out/classes; done
mkdir -p $out/res $out/generated-sources/r $out/test-classes/com/android/tools
awk '/class [a-z_]+/ { for (i = 1; i <= NF; i++) if ($i == "class") { t = $(i + 1); sub(/\{/, "", t) } }
     /static final int [A-Za-z0-9_]+ *= *[0-9]+;/ { n = $0; sub(/.*static final int /, "", n); split(n, a, / *= */)
       v = a[2]; sub(/;.*/, "", v); if (FILENAME ~ /menu\.java$/) t = "menu"
       printf "com.netease.h75na:%s/%s = 0x%08x\n", t, a[1], v }' \
  $(grep -rlE '^public final class (R|menu)\b' src/main/java) | sort -u > $out/res/stable-ids.txt
aapt2 compile --dir src/main/res -o $out/res/res.zip
# the AARs' own resources, linked with the app's, and an R for each AAR's package (their code reads its R)
aars= pkgs=
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf $d/res; unzip -o -q $a 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true
  [ -d $d/res ] || continue
  # framework-res.apk is older than android:lStar (API 31), which core's colour state lists name
  sed -i '/android:lStar/d' $d/res/values/values.xml 2>/dev/null || true
  aapt2 compile --dir $d/res -o $d/res.zip
  aars="$aars -R $d/res.zip"; pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
link() {
  aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --stable-ids $out/res/stable-ids.txt --auto-add-overlay "$@" $aars $out/res/res.zip
}
link -o $out/res/app.ap_ --java $out/generated-sources/r -A src/main/assets \
  --extra-packages com.netease.messiah:com.netease.sdk.notificationkit:com.netease.mpay.oversea:com.netease.ntunisdk.modules.ngwebviewgeneral:com.netease.unisdk.gmbridgelib$pkgs
# the committed com/netease/h75na/Manifest.java holds the manifest's permissions
rm -f $out/generated-sources/r/com/netease/h75na/Manifest.java
# the tests' APK: the same resources, with src/test/assets laid over src/main/assets
rm -rf $out/test-assets && mkdir -p $out/test-assets && cp -r src/main/assets/. $out/test-assets/
[ ! -d src/test/assets ] || cp -r src/test/assets/. $out/test-assets/
link -o $out/res/test.ap_ -A $out/test-assets
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$out/res/test.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $out/test-classes/com/android/tools/test_config.properties
